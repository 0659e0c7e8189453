/*
 * Serves clip data by clip id and tag id, routing each call to a ClipItemManager held in
 * ClipItemManagers. getClip and getData look the manager up with get and return null when there is
 * none. getNew, getNewRemote, getMore and removeStoredClip look it up with grab and call the
 * manager it returns. invalidData removes the manager for a clip and tag pair. Comments are not
 * routed this way: each call builds a new CommentManager from the api and article manager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;

import org.apache.http.HttpException;

public class ClipManager {
	final ZhiyueApi api;	
	final AppCountsManager appCountsManager;
	final ArticleManager articleManager;
	final UserManager userManager;
	/**
	 * Built with 10 as its first argument, the shared article, user and count managers, the card
	 * builder and the api.
	 */
	ClipItemManagers clipItemManagers;
	/**
	 * Given this ClipManager along with the article and app clip managers, the abstract transform,
	 * the HTML parser and maxPic.
	 */
	CardMetaBuilder cardMetaBuilder;

	public ClipManager(ZhiyueApi api, ArticleManager articleManager,
					   UserManager userManager, AppCountsManager appCountsManager,
					   AppClipManager appClipManager, ArticleAbstractTransform articleAbstractTransform,
					   HtmlParserImpl htmlParser, int maxPic) {
		this.api = api;
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.appCountsManager = appCountsManager;
		// cardMetaBuilder must exist before clipItemManagers, which takes it as an argument.
		cardMetaBuilder = new CardMetaBuilder(articleManager, appClipManager,
				this, articleAbstractTransform, htmlParser, maxPic);
		clipItemManagers = new ClipItemManagers(10, articleManager, userManager,
				appCountsManager, cardMetaBuilder, api);

	}

	/**
	 * Returns null when ClipItemManagers has no manager for the clip and tag pair.
	 */
	public Clip getClip(String clipId, String tagId) {
		ClipItemManager clipItemManager = clipItemManagers.get(clipId, tagId);
		return clipItemManager == null ? null : clipItemManager.getClip();
	}

	/**
	 * The CommentManager is made per call and not kept, so this class caches nothing about
	 * comments.
	 */
	public ArticleComments getArticleComment(String articleId, String lastId, int sourceFilter, String author, int sort) throws DataParserException, HttpException {
		CommentManager commentManager = new CommentManager(api, articleManager);
		return commentManager.getArticleComment(articleId, lastId, sourceFilter, author, sort);
	}

	public void invalidData(String clipId, String tagId) {
		clipItemManagers.remove(clipId, tagId);
	}

	public CardLink getData(String clipId, String tagId) {
		ClipItemManager clipItemManager = clipItemManagers.get(clipId, tagId);
		return clipItemManager == null ? null : clipItemManager.getCardLink();
	}

	/**
	 * Uses grab rather than get; tagId goes both to the lookup and to the manager's getNew.
	 */
	public CardLink getNew(String userId, String clipId, ShowType showType, String tagId) throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		ClipItemManager clipItemManager = clipItemManagers.grab(clipId, tagId);

		return clipItemManager.getNew(userId, showType, tagId);
	}

	public CardLink getNewRemote(String userId, String clipId, ShowType showType, String tagId) throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		ClipItemManager clipItemManager = clipItemManagers.grab(clipId, tagId);
		return clipItemManager.getNewRemote(userId, showType, tagId);
	}

	public int getMore(String clipId, ShowType showType, String tagId) throws GetClipFailedException, HttpException, DataParserException, NetworkUnusableException, IOException {
		ClipItemManager clipItemManager = clipItemManagers.grab(clipId, tagId);
		return clipItemManager.getMore(showType, tagId);
	}

	/**
	 * Looks the manager up with grab, then passes clipId and tagId again to its removeStoredClip.
	 */
	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		ClipItemManager clipItemManager = clipItemManagers.grab(clipId, tagId);
		clipItemManager.removeStoredClip(userId, clipId, tagId);
	}
}
