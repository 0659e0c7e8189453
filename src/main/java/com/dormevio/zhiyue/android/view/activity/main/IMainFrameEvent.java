package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * What a feed frame on the main screen does: load, page, refresh and open articles.
 */
public abstract class IMainFrameEvent {

	public abstract void gotoArticle(CardMetaAtom cardMetaAtom);

	public abstract void onArticleStatChanged();

	public abstract void loadMore();

	/**
	 * Loads the first page; sameFrame when the frame shows the feed before it again, remote when
	 * the server must give it.
	 */
	public abstract void load(boolean sameFrame, boolean remote);

	public abstract void refresh(boolean menualRefresh);

	/**
	 * Ends the frame's loading and clears it; with true its views stay for the next load.
	 */
	public abstract void destroy(boolean keepViews);
}
