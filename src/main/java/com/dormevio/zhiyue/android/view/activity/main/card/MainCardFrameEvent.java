/*
 * Runs the loading of a card feed: load, refresh and loadMore each read the current query fields
 * from the shared MainMeta, pass them with the user id to CardLinkFetcher, and handle the result
 * in a CardLinkFetcher.Callback. Every result or cancel handler ends loading on both the
 * MainCardViewController and the frame context, hands a non-null CardLink to the controller on
 * success, shows a notice when an exception carries a message, and records each outcome,
 * cancellation included, through ZhiyueEventTrace. Because MainMeta is read at call time, a reset
 * of it changes what the next request asks for.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainCardFrameEvent extends IMainFrameEvent {

	static final String TAG = "MainCardFrameEvent";

	/**
	 * Set in the load-more beforeLoad and cleared in its handle and onCancelled, so loadMore does
	 * nothing while a load-more request is between those points.
	 */
	final AtomicBoolean loadingMore = new AtomicBoolean(false);
	private final CardLinkFetcher dataFetcher;

	private final MainMeta metaData;

	private final MainCardViewController mainCardViewController;

	private final MainFrameContext context;

	public MainCardFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData,
                              MainFrameContext context, ViewGroup viewParent,
                              IMainFrameStatus frameStatus) {
		super();
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		// The controller receives this object, the frame status and the parent view group; every
		// load path reports to it.
		mainCardViewController = new MainCardViewController(context, this,
				frameStatus, viewParent);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		// Forwards the card together with the shared MainMeta to the frame context.
		context.gotoArticle(cardMetaAtom, metaData);
	}

	@Override
	public void onArticleStatChanged() {
		// Redraws from the controller's current data without a new CardLink.
		mainCardViewController.notifyDataSetChanged();
	}

	@Override
	public void loadMore() {
		if (!loadingMore.get()) {
			Log.d(TAG, "card loadMore()");
			dataFetcher.loadMore(
					metaData.isPrivated(),
					metaData.getShowType(),
					metaData.getDataType(),
					metaData.getClipId(),
					metaData.getTag(),
					new CardLinkFetcher.Callback() {

						@Override
						public void beforeLoad(CardLinkFetcher.Query query) {
							// Here begin-loading on the context happens only once the fetcher
							// starts, whereas load and refresh call it before asking the fetcher.
							loadingMore.set(true);
							context.onBeginLoading();
							mainCardViewController.onBeginLoading();
						}

						@Override
						public void handle(CardLink cardLink, int newCount,
								Exception ex) {
							loadingMore.set(false);
							mainCardViewController.onEndLoading();
							context.onEndLoading();
							if (ex == null) {
								Log.d(TAG, "card get more, no exception");
								if (cardLink != null) {
									Log.d(TAG, "card get more, hasMore = "
											+ (!cardLink.noMore()));
									Log.d(TAG,
											"card get more, cardLink size = "
													+ cardLink.atomSize());
									// A page with no new items skips the redraw yet is still
									// traced as a success; the false flag differs from the true
									// passed by refresh.
									if (newCount > 0)
										mainCardViewController
												.notifyDataSetChanged(cardLink,
														false);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more success");
								} else {
									Log.d(TAG, "card get more, cardLink null");
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more unkwon error");
								}
							} else {
								Log.d(TAG, "card get more, got exception");
								// A blank message suppresses the user notice, leaving only the
								// trace entry.
								if (StringUtils.isNotBlank(ex.getMessage())) {
									Notice.noticeException(context.getContext(), ex);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more failed " + ex.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							// Clearing the flag here as well as in handle keeps a cancelled
							// request from blocking later loadMore calls.
							loadingMore.set(false);
							mainCardViewController.onEndLoading();
							context.onEndLoading();
							ZhiyueEventTrace.feedLoadStat(context.getContext(),
									"load more cancelled");
						}
					}, metaData.getUserId());
		}
	}

	@Override
	public void load(boolean menuClick, boolean menuRefresh) {
		// Begins loading on the context before the fetch, so the matching onEndLoading in handle
		// or onCancelled closes it; menuRefresh goes to the fetcher as its first argument.
		context.onBeginLoading();
		dataFetcher.loadNew(menuRefresh, metaData.isPrivated(),
				metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						mainCardViewController.onBeginLoading();
					}

					@Override
					public void handle(CardLink cardLink, int newCount,
							Exception ex) {
						Log.d(TAG, "card get new, " + metaData.getDataType());
						mainCardViewController.onEndLoading();
						context.onEndLoading();
						if (ex == null) {
							Log.d(TAG, "card get new, no exception");
							if (cardLink != null) {
								Log.d(TAG, "card get new, cardLink size = "
										+ cardLink.atomSize());
								// Clears the app badge for this clip only after a non-null result
								// arrives, so a failed or cancelled load leaves it in place.
								BadgeBroadcast.clearAppClip(context.context,
										metaData.getClipId());
								// setData replaces the list with the fresh result, unlike refresh
								// and loadMore, which go through notifyDataSetChanged.
								mainCardViewController.setData(cardLink);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "load success");
							} else {
								Log.d(TAG, "card get new, cardLink null");
								ZhiyueEventTrace
										.feedLoadStat(context.getContext(),
												"load unkwon error");
							}
						} else {
							Log.d(TAG, "card get new, got exception");
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(), ex);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						mainCardViewController.onEndLoading();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load cancelled");
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		context.onBeginLoading();
		// Unlike load, this always uses loadNewRemote, and the result goes to notifyDataSetChanged
		// with true rather than to setData.
		dataFetcher.loadNewRemote(metaData.isPrivated(),
				metaData.getShowType(), metaData.getDataType(),
				metaData.getClipId(), metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						Log.d(TAG, "before load new remote");
						mainCardViewController.onBeginLoading();
					}

					@Override
					public void handle(CardLink cardLink, int newCount,
							Exception ex) {
						mainCardViewController.onEndLoading();
						context.onEndLoading();
						Log.d(TAG, "load new remote finished");
						if (ex == null) {
							if (cardLink != null) {
								BadgeBroadcast.clearAppClip(context.context,
										metaData.getClipId());
								mainCardViewController.notifyDataSetChanged(
										cardLink, true);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "refresh success");
							} else {
								ZhiyueEventTrace
										.feedLoadStat(context.getContext(),
												"refresh unkown error");
							}
						} else {
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(), ex);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"refresh failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"refresh failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						mainCardViewController.onEndLoading();
						context.onEndLoading();
						Log.d(TAG, "load new remote cancelled");
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"refresh cancelled");
					}
				}, metaData.getUserId());
	}

	@Override
	public void destroy(boolean menuClick) {
		// Stops the controller's loading display first, then clears it, passing menuClick through.
		mainCardViewController.onEndLoading();
		mainCardViewController.clear(menuClick);
	}
}
