/*
 * Each of the three public entry points builds a Query and starts a new Load task of one Kind; the
 * privated and dataType arguments are never read. The task calls beforeLoad on the UI thread, then
 * fetches through the ClipManager in the background. Any exception is stored instead of escaping,
 * so handle then gets a null feed together with that error.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

/**
 * Runs a clip feed's loads off the UI thread: beforeLoad before the load, then on the UI thread
 * either handle, with the feed, the number of cards added and any error, or onCancelled.
 */
public class CardLinkFetcher {

	final ClipManager clipManager;

	public CardLinkFetcher(ClipManager clipManager) {
		this.clipManager = clipManager;
	}

	public interface Callback {
		void beforeLoad(Query query);

		void handle(CardLink cardLink, int newCount, Exception ex);

		void onCancelled();
	}

	/**
	 * What a load asks for.
	 */
	public static class Query {
		final ShowType showType;
		final String clipId;
		final String tag;
		final String userId;

		Query(ShowType showType, String clipId, String tag, String userId) {
			this.showType = showType;
			this.clipId = clipId;
			this.tag = tag;
			this.userId = userId;
		}
	}

	private enum Kind {
		NEW, NEW_REMOTE, MORE
	}

	public void loadNew(boolean menuRefresh, boolean privated, ShowType showType,
			DataType dataType, String clipId, String tag, Callback callback, String userId) {
		// With menuRefresh set, this does the same as loadNewRemote.
		new Load(menuRefresh ? Kind.NEW_REMOTE : Kind.NEW, new Query(showType, clipId, tag, userId),
				callback).execute();
	}

	public void loadNewRemote(boolean privated, ShowType showType, DataType dataType,
			String clipId, String tag, Callback callback, String userId) {
		new Load(Kind.NEW_REMOTE, new Query(showType, clipId, tag, userId),
				callback).execute();
	}

	public void loadMore(boolean privated, ShowType showType, DataType dataType, String clipId,
			String tag, Callback callback, String userId) {
		new Load(Kind.MORE, new Query(showType, clipId, tag, userId),
				callback).execute();
	}

	private class Load extends AsyncTask<Void, Void, CardLink> {
		final Kind kind;
		final Query query;
		final Callback callback;
		/**
		 * Cards gained by this load: the size of the first page, or the count that getMore returns
		 * for MORE.
		 */
		int newCount;
		Exception exception;

		Load(Kind kind, Query query, Callback callback) {
			this.kind = kind;
			this.query = query;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			callback.beforeLoad(query);
		}

		@Override
		protected CardLink doInBackground(Void... params) {
			try {
				CardLink cardLink;
				if (kind == Kind.MORE) {
					// For MORE the manager returns only a count, so the whole feed is read back
					// afterwards with getData.
					newCount = clipManager.getMore(query.clipId, query.showType, query.tag);
					cardLink = clipManager.getData(query.clipId, query.tag);
				} else {
					cardLink = kind == Kind.NEW ? clipManager.getNew(query.userId, query.clipId,
							query.showType, query.tag) : clipManager.getNewRemote(query.userId,
							query.clipId, query.showType, query.tag);
					// For a first page every card is new, so a page of 20 cards gives newCount 20.
					newCount = cardLink.atomSize();
				}
				return cardLink;
			} catch (Exception e) {
				exception = e;
				// After a failure newCount keeps whatever was set before the throw, or 0 if
				// nothing was set.
				return null;
			}
		}

		@Override
		protected void onPostExecute(CardLink cardLink) {
			callback.handle(cardLink, newCount, exception);
		}

		@Override
		protected void onCancelled() {
			callback.onCancelled();
		}
	}
}
