package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The feed of one clip and tag: its first page, from the stored copy or the server, and the
 * pages after it.
 */
public class ClipItemManager {

	final ZhiyueApi api;
	final CardMetaBuilder cardMetaBuilder;
	final String clipId;
	/**
	 * Volatile because the getters take no lock; they see what load and getMore last wrote.
	 */
	volatile Clip clip;
	volatile CardLink cardLink;

	public ClipItemManager(ZhiyueApi api, CardMetaBuilder cardMetaBuilder, String clipId) {
		this.api = api;
		this.cardMetaBuilder = cardMetaBuilder;
		this.clipId = clipId;
	}

	public Clip getClip() {
		return clip;
	}

	public CardLink getCardLink() {
		return cardLink;
	}

	/**
	 * The first page: the stored copy when there is one, else the server's.
	 */
	public CardLink getNew(String userId, ShowType showType, String tagId)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return load(ExcuteType.LOCAL_FIRST, userId, tagId);
	}

	/**
	 * The first page from the server, stored.
	 */
	public CardLink getNewRemote(String userId, ShowType showType, String tagId)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		return load(ExcuteType.REMOTE_FIRST, userId, tagId);
	}

	/**
	 * Both first-page loads go through here. Synchronized together with getMore, so a next page is
	 * never added while the cards are being replaced.
	 */
	private synchronized CardLink load(ExcuteType type, String userId, String tagId)
			throws GetClipFailedException, HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// The cursor argument is null, which asks for the first page.
		Clip page = api.getClip(type, userId, clipId, tagId, null);
		if (page == null) {
			// Throws before any field changes, so the clip and cards held before stay.
			throw new GetClipFailedException("no feed for clip " + clipId);
		}
		clip = page;
		// The next cursor comes from this page; a blank one makes getMore return 0 without a
		// request.
		cardLink = new CardLink(cardMetaBuilder.build(page), page.getNext());
		return cardLink;
	}

	/**
	 * Adds the page after the last one loaded and gives the number of cards it added; 0 at the
	 * end of the feed.
	 */
	public synchronized int getMore(ShowType showType, String tagId) throws GetClipFailedException,
			HttpException, DataParserException, NetworkUnusableException, IOException {
		// Nothing loaded yet, or the feed has ended: no request is made.
		if (cardLink == null || cardLink.noMore()) {
			return 0;
		}
		// Later pages always come from the server, and no userId is sent.
		Clip page = api.getClip(ExcuteType.REMOTE_ONLY, null, clipId, tagId, cardLink.getNext());
		if (page == null) {
			throw new GetClipFailedException("no more feed for clip " + clipId);
		}
		List<CardMetaAtom> more = cardMetaBuilder.build(page);
		// clip is set whenever cardLink is, so it is not null here. The new articles are appended
		// to the first page's list, so clip grows with every page.
		if (page.getArticles() != null && clip.getArticles() != null) {
			clip.getArticles().addAll(page.getArticles());
		}
		// The cards go after those held and the cursor is replaced; 20 cards plus a page of 10
		// give 30.
		cardLink.addMore(more, page.getNext());
		return more.size();
	}

	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		api.removeStoredClip(userId, clipId, tagId);
	}
}
