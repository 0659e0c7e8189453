/*
 * Drives ChattingMessageManager against the StubServer's sample chat data. It covers startup
 * loading that merges the stored copy with newer server messages, and paging older and newer
 * messages through the prev and next cursors. It also covers storage per user through flush,
 * sending each kind of message, and ChattingMessageUserManager's cache of managers. Managers are
 * reached through users.getManagers(userId).get(taskId). Stopping the server forces the paths that
 * can only read stored data.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingMessageManagerTest {

	/**
	 * The Robolectric application is the app's own class, so its model supplies the real managers.
	 */
	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	ChattingMessageUserManager users = app.getZhiyueModel().getChattingMessageUserManager();

	@Test
	public void startupShowsStoredThenServerMessages() throws Exception {
		StubServer server = TestServer.start();
		ChattingMessageManager chat = users.getManagers("u1").get("task1");
		// queryStartup returns how many messages it added; here all three come from the server.
		assertEquals(3, chat.queryStartup(3, "u1", null));
		assertEquals("[订单已确认, 谢谢, p1]", texts(chat));
		// The system message is also exposed on its own through getSystemMessages.
		assertEquals("订单已确认", chat.getSystemMessages().getMessage());
		// flush stores u1's list for this task, and the offline calls below read that stored copy
		// back.
		chat.flush("u1");
		// The next cursor is saved before sending so that the following startup asks only for what
		// came after it, which is the one sent message.
		String next = chat.getChattingMessages().getNext();
		chat.uploadMpText("还在吗");
		assertEquals(1, chat.queryStartup(3, "u1", next));
		assertEquals("[订单已确认, 谢谢, p1, 还在吗]", texts(chat));

		server.stop();
		// Offline, startup adds nothing and shows the list as flushed, without the message sent
		// later. It keeps the stored next cursor rather than the "8" passed in.
		assertEquals(0, chat.queryStartup(3, "u1", "8"));
		assertEquals("[订单已确认, 谢谢, p1]", texts(chat));
		assertEquals(next, chat.getChattingMessages().getNext());
		// This task was never flushed, so offline startup gives an empty list that takes the
		// passed cursor "5" as next and has no system messages.
		ChattingMessageManager unstored = users.getManagers("u1").get("task2");
		assertEquals(0, unstored.queryStartup(3, "u1", "5"));
		assertEquals("[]", texts(unstored));
		assertEquals("5", unstored.getChattingMessages().getNext());
		assertNull(unstored.getSystemMessages());
	}

	@Test
	public void pagesOlderBeforeNewerAfterAndStoresPerUser() throws Exception {
		TestServer.start();
		ChattingMessageManager chat = users.getManagers("u1").get("task1");
		// Loading after cursor "2" with page size 2 gives two messages and sets prev to "2", the
		// cursor for the older side.
		assertEquals(2, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, null, "2", 2, "u1"));
		assertEquals("2", chat.getChattingMessages().getPrev());
		// Loading before "2" gives the two oldest messages, and prev becomes the empty string.
		assertEquals(2, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, "2", null, 2, "u1"));
		assertEquals("", chat.getChattingMessages().getPrev());
		// Asking before the empty prev returns nothing.
		assertEquals(0, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, "", null, 2, "u1"));
		assertEquals("4", chat.getChattingMessages().getNext());
		// Loading after "4" appends two more and moves next to "6"; older pages went in front, so
		// the six messages read in time order.
		assertEquals(2, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, null, "4", 2, "u1"));
		assertEquals("6", chat.getChattingMessages().getNext());
		assertEquals("[对话已开始, 你好，请问还有货吗？, 有的，今天就能发货, s1, 订单已确认, 谢谢]", texts(chat));
		chat.flush("u1");

		// Another user has no stored list for the same task, so LOCAL returns 0 and leaves the
		// list null.
		ChattingMessageManager other = users.getManagers("u2").get("task1");
		assertEquals(0, other.queryChattingMessageList(ExcuteType.LOCAL, null, null, 2, "u2"));
		assertNull(other.getChattingMessages());
		// Asking for u2 replaced the cached managers, so u1 now gets a fresh manager that must
		// read everything from storage.
		ChattingMessageManager again = users.getManagers("u1").get("task1");
		assertNotSame(chat, again);
		// LOCAL returns the whole stored list of six despite the page size of 2, with both cursors
		// as they were flushed.
		assertEquals(6, again.queryChattingMessageList(ExcuteType.LOCAL, null, null, 2, "u1"));
		assertEquals(texts(chat), texts(again));
		assertEquals("6", again.getChattingMessages().getNext());
		assertEquals("", again.getChattingMessages().getPrev());
	}

	@Test
	public void sendsTextStickerImageAndAudio() throws Exception {
		StubServer server = TestServer.start();
		ChattingMessageManager chat = users.getManagers("u1").get("task2");
		// Startup comes first so the manager has a list and a next cursor; the sticker POST below
		// carries next=1.
		chat.queryStartup(5, "u1", null);
		assertEquals("好的", chat.uploadMpText("好的").getMessage());
		assertEquals("s2", chat.uploadMpSticker(new Sticker("s2")).getMessage());
		assertTrue(server.log().contains("POST /api/mp/sticker?taskId=task2&next=1&sticker=s2"));

		// An unrotated image upload also writes the picked bytes into the app image directory
		// under the hashed disk key of its served URL, and the server returns the same bytes at
		// that URL.
		byte[] picture = "picture bytes".getBytes("UTF-8");
		File file = new File(app.getCacheDir(), "picked.jpg");
		Files.write(file.toPath(), picture);
		ChattingMessage image = chat.uploadMpImage(file.getPath(), 0);
		String url = ZhiyueUrl.genImageUrl0(image.getMessage());
		File cached = new File(app.getSystemManager().getAppImageDir(), ImageCache.hashKeyForDisk(url) + ".jpg");
		assertArrayEquals(picture, Files.readAllBytes(cached.toPath()));
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(picture, served.readAllBytes());
		}
		// With a rotation of 90, no copy is written under the new image's key.
		ChattingMessage rotated = chat.uploadMpImage(file.getPath(), 90);
		assertFalse(new File(app.getSystemManager().getAppImageDir(),
				ImageCache.hashKeyForDisk(ZhiyueUrl.genImageUrl0(rotated.getMessage())) + ".jpg").exists());

		byte[] voice = "voice bytes".getBytes("UTF-8");
		File recorded = new File(app.getCacheDir(), "recorded.amr");
		Files.write(recorded.toPath(), voice);
		// Audio is copied into files/audio under the name the message carries, which differs from
		// the recorded file's name.
		ChattingMessage audio = chat.uploadMpAudio(recorded.getPath(), 4);
		assertNotEquals("recorded.amr", audio.getMessage());
		File stored = new File(new File(app.getFilesDir(), "audio"), audio.getMessage());
		assertArrayEquals(voice, Files.readAllBytes(stored.toPath()));

		// Five messages follow cursor 1, one for each send above.
		assertEquals(5, chat.queryChattingMessageList(ExcuteType.REMOTE_ONLY, null, "1", 10, "u1"));
	}

	/**
	 * The managers are kept for the last user asked only. Repeated calls for one user share one
	 * ChattingMessageManagers and one manager per task. A different user replaces them, and a null
	 * user gets none.
	 */
	@Test
	public void managersAreKeptForOneUserAtATime() {
		ChattingMessageManagers first = users.getManagers("u1");
		assertSame(first, users.getManagers("u1"));
		assertSame(first.get("task1"), first.get("task1"));
		assertNotSame(first.get("task1"), first.get("task2"));
		assertNotSame(first, users.getManagers("u2"));
		assertNotSame(first, users.getManagers("u1"));
		assertNull(users.getManagers(null));
	}

	/**
	 * Lists the loaded messages' text in order so that whole lists compare in one assertion; it
	 * fails if the manager holds no list.
	 */
	static String texts(ChattingMessageManager chat) {
		List<String> texts = new ArrayList<>();
		for (ChattingMessage message : chat.getChattingMessages().getMessages()) {
			texts.add(message.getMessage());
		}
		return texts.toString();
	}
}
