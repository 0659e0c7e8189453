/*
 * Keeps one task's chat message list in memory, filled page by page from the API and guarded by a
 * read-write lock. queryStartup resets the list, loads the locally cached page, then fetches
 * remote messages after a given cursor. query merges each fetched page into the shared
 * ChattingMessages, or creates it if there is none. The upload methods send text, stickers, images
 * or audio with the list's next cursor and wrap the server's reply as a ChattingMessage, copying
 * sent image and audio files into the local directories. flush writes the current list back
 * through the API for a user.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.image.ChatImageUploader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class ChattingMessageManager {

	static final String TAG = "ChattingMessageManager";
	final ZhiyueApi api;
	final String audioDir;
	final String imgDir;
	/**
	 * Identifies the conversation; every list, store and upload call in this class passes it to
	 * the API.
	 */
	final String taskId;
	/**
	 * Guards chattingMessages: readers share the read lock, while query and queryStartup take the
	 * write lock to replace or extend the list.
	 */
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	/**
	 * Null until the first page arrives or a failed startup sets an empty list; addList merges
	 * later pages into it.
	 */
	ChattingMessages chattingMessages;

	public ChattingMessageManager(ZhiyueApi api, String audioDir, String imgDir, String taskId) {
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.taskId = taskId;
	}

	/**
	 * Hands back the shared list object itself, so callers see pages merged into it later.
	 */
	public ChattingMessages getChattingMessages() {
		try {
			rwLocker.readLock().lock();
			return chattingMessages;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * 读取聊天的系统消息
	 */
	public ChattingMessage getSystemMessages() {
		try {
			rwLocker.readLock().lock();
			return chattingMessages == null ? null : chattingMessages
					.getLastSystemMessage();
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Does nothing when no list has loaded; otherwise converts the list with toBvo and stores it
	 * under taskId for the user, holding the read lock so no merge runs meanwhile.
	 */
	public void flush(String userId) throws IOException, JsonFormaterException {
		try {
			rwLocker.readLock().lock();
			if (chattingMessages != null)
				api.storeMpList(taskId, chattingMessages.toBvo(), userId);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Returns the number of remote messages fetched, or 0 when the remote fetch fails; a failed
	 * local read is only printed and does not stop the remote fetch.
	 */
	public int queryStartup(int pageSize, String userId,String localNext) throws NetworkUnusableException, IOException, HttpException,DataParserException {
		rwLocker.writeLock().lock();
		// Clearing first makes the local page below create a fresh list instead of merging into
		// one left from an earlier session.
		chattingMessages = null;
		rwLocker.writeLock().unlock();
		//先读取本地缓存的消息
		try {
			query(ExcuteType.LOCAL, null, null, pageSize, userId);
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The remote fetch passes localNext as the next cursor and no prev, so addList gets
			// false and merges it as a forward page.
			return query(ExcuteType.REMOTE_ONLY, null, localNext, pageSize, userId);
		}catch (Exception e) {
			e.printStackTrace();
			// On remote failure the locally loaded list is kept; if there was none, an empty list
			// is made holding localNext, so getNext still has a cursor for later uploads.
			rwLocker.writeLock().lock();
			if (chattingMessages == null) {
				chattingMessages = new ChattingMessages(null);
				chattingMessages.setNext(localNext);
			}
			rwLocker.writeLock().unlock();
		}
		return 0;
	}

	public int queryChattingMessageList(ExcuteType type, String prev,String next, int pageSize, String userId) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return query(type, prev, next, pageSize, userId);
	}

	/**
	 * Cursor of the loaded list, or null before any list exists; every upload method sends it
	 * along.
	 */
	private String getNext() {
		return chattingMessages == null ? null : chattingMessages.getNext();
	}

	/**
	 * The network fetch runs outside the lock and only the merge holds the write lock. Returns the
	 * size of the fetched page's message list, or 0 when the reply or its list is null.
	 */
	private int query(ExcuteType type, String prev, String next, int pageSize,
			String userId) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		MpMessageListBvo mpMessageListBvo = api.getMpList(type, prev, next,
				pageSize, userId, taskId);

		try {
			rwLocker.writeLock().lock();
			if (mpMessageListBvo == null) {
				return 0;
			} else {
				if (chattingMessages != null) {
					// The flag is true when paging with a prev cursor, false otherwise.
					chattingMessages.addList(mpMessageListBvo, prev != null);
				} else {
					chattingMessages = new ChattingMessages(mpMessageListBvo);
				}
				return mpMessageListBvo.getMessages() == null ? 0
						: mpMessageListBvo.getMessages().size();
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * Returns null when the API gives no message; the sent message is not added to
	 * chattingMessages here.
	 */
	public ChattingMessage uploadMpText(String text)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		MpMessageBvo mpMessageBvo = api.uploadMpText(text, getNext(),
				taskId);
		return mpMessageBvo == null ? null : new ChattingMessage(
				mpMessageBvo);
	}

	public ChattingMessage uploadMpSticker(Sticker sticker) throws HttpException, NetworkUnusableException, DataParserException, IOException {
		MpMessageBvo mpMessageBvo = api.uploadMpSticker(getNext(), taskId, sticker);
		return mpMessageBvo == null ? null : new ChattingMessage(mpMessageBvo);
	}

	/**
	 * The file goes through SyncImageUploader, whose ChatImageUploader carries the current cursor
	 * and taskId; the reply is read from the uploader's result.
	 */
	public ChattingMessage uploadMpImage(String fileName, final int rotation)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		SyncImageUploader syncImageUploader = new SyncImageUploader(imgDir,
				new ChatImageUploader(api, getNext(), taskId));
		SyncImageUploader.Result result = syncImageUploader
				.execute(new ImageDraftImpl(fileName, rotation, true, 0, 0));
		MpMessageBvo mpMessageBvo = (MpMessageBvo) result.returned;
		if (mpMessageBvo != null) {
			ChattingMessage message = new ChattingMessage(mpMessageBvo);
			// Only unrotated images are copied into imgDir, named by ImageCache.hashKeyForDisk of
			// the URL built from the message text, with .jpg added.
			if (StringUtils.isNotBlank(message.getMessage()) && rotation == 0) {
				String url = ZhiyueUrl
						.genImageUrl0(message.getMessage());
				String shortUrlKey = ImageCache.hashKeyForDisk(url);
				FileUtils.copyFile(
						new File(fileName),
						new File(imgDir, File.separator
								+ shortUrlKey + ".jpg"));
			}
			return message;
		} else {
			return null;
		}
	}

	/**
	 * When the reply's message text is not blank, the recorded file is copied into audioDir using
	 * that text as the file name.
	 */
	public ChattingMessage uploadMpAudio(String fileName, int audioLen)
			throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		MpMessageBvo mpMessageBvo = api.uploadMpAudio(fileName, audioLen,getNext(), taskId);
		if (mpMessageBvo != null) {
			ChattingMessage message = new ChattingMessage(mpMessageBvo);
			if (StringUtils.isNotBlank(message.getMessage()))
				FileUtils.copyFile(
						new File(fileName),
						new File(audioDir + File.separator + message.getMessage()));
			return message;
		} else {
			return null;
		}
	}
}
