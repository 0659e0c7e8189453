/*
 * Drives the grid form of the main feed by asking the card-link fetcher for data and pushing each
 * result into a grid view controller built in the constructor. Three entry points start requests:
 * load for the first or replaced page, loadMore for the next page, and refresh for a remote
 * reload. Each uses the same query values from the meta: privacy, showType, dataType, clipId, tag
 * and userId. In every callback the controller's pending refresh or load-more state is finished
 * and the context's loading state is ended before the outcome is handled. Outcomes are shown to
 * the user only for exceptions with a non-blank message, and each is also recorded as a feed-load
 * trace stat. The isNoMoreToLoad flag is shared by all three paths: loadMore sets it, while
 * successful load and refresh calls clear it.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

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

public class MainGridFrameEvent extends IMainFrameEvent {

    private static final String TAG = "MainGridFrameEvent";

    /**
     * Becomes true only when loadMore gets a non-null link with newCount of zero or less. It goes
     * back to false after a load or refresh that returns a non-null link. While it is true,
     * loadMore returns early and never calls the fetcher.
     */
    private boolean isNoMoreToLoad = false;

    private final MainFrameContext context;

    private final MainGridViewController mainGridViewController;

    private final MainMeta metaData;
    private final CardLinkFetcher dataFetcher;

    public MainGridFrameEvent(CardLinkFetcher newCardLinkFetcher,
                              MainMeta metaData,
                              MainFrameContext context,
                              ViewGroup container,
                              IMainFrameStatus status,
                              boolean isNewVer) {

        this.dataFetcher = newCardLinkFetcher;
        this.metaData = metaData;
        this.context = context;
        // The controller is handed this instance, and every view update in the fetch callbacks
        // below goes through it.
        mainGridViewController = new MainGridViewController(context, this, status, container, isNewVer);
    }

    public boolean isNoMoreToLoad() {
        return isNoMoreToLoad;
    }

    @Override
    public void destroy(boolean sameShowType) {
        // Any refresh still running is ended first, so the controller leaves its refreshing state
        // before its contents are cleared.
        if (mainGridViewController.isRefreshing()) {
            mainGridViewController.onRefreshComplete();
        }

        mainGridViewController.clear(sameShowType);
    }

    @Override
    public void onArticleStatChanged() {

    }

    @Override
    public void gotoArticle(CardMetaAtom cardMetaAtom) {
        context.gotoArticle(cardMetaAtom, metaData);
    }

    @Override
    public void loadMore() {
        Log.d(TAG, "grid load more");
        // The early return still closes load-more and marks the end of the list, so the footer
        // stops waiting. It also ends loading on the context, even though onBeginLoading was not
        // called on this path.
        if (isNoMoreToLoad) {
            Log.d(TAG, "Already load all, NO MORE TO LOAD");
            mainGridViewController.onLoadMoreComplete();
            mainGridViewController.onNoMoreToLoad();
            context.onEndLoading();
            return;
        }

        context.onBeginLoading();
        // The userId goes after the callback, and the remaining query arguments come from the same
        // meta fields used by load and refresh.
        dataFetcher.loadMore(metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
            @Override
            public void beforeLoad(CardLinkFetcher.Query query) {

            }

            @Override
            public void handle(CardLink cardLink, int newCount, Exception e) {

                Log.d(TAG, "grid load more finished!");

                // This matches the onBeginLoading above, and it is reached on every outcome;
                // onCancelled ends loading the same way.
                context.onEndLoading();

                mainGridViewController.onLoadMoreComplete();

                if (e == null) {
                    if (cardLink != null) {
                        // New items are merged with false as the third flag, where load and
                        // refresh pass true. For example, a non-null link with newCount 0 sets the
                        // end flag, so the next loadMore returns at once. The success stat is
                        // recorded whether or not items were added.
                        if (newCount > 0)
                            mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, false);
                        else {
                            Log.d(TAG, "NO MORE TO LOAD");
                            isNoMoreToLoad = true;
                            mainGridViewController.onNoMoreToLoad();
                        }
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                    } else {
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                    }
                } else if (StringUtils.isNotBlank(e.getMessage())) {
                    Notice.noticeException(context.getContext(), e);
                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
                } else {
                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                }
            }

            @Override
            public void onCancelled() {
                mainGridViewController.onLoadMoreComplete();
                context.onEndLoading();
                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
            }
        }, metaData.getUserId());
    }

    @Override
    public void load(final boolean sameShowType, boolean remoteTag) {

        // The refreshing view is set before the request starts, and it is closed by
        // onRefreshComplete in both handle and onCancelled.
        mainGridViewController.setRefreshingView();

        context.onBeginLoading();
        // Unlike refresh, this passes remoteTag through to loadNew.
        dataFetcher.loadNew(remoteTag, metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
            @Override
            public void beforeLoad(CardLinkFetcher.Query query) {
            }

            @Override
            public void handle(CardLink cardLink, int newCount, Exception e) {
                Log.d(TAG, "grid get new, " + metaData.dataType);
                Log.d(TAG, "sameShowType = " + sameShowType);

                mainGridViewController.onRefreshComplete();

                context.onEndLoading();

                if (e == null) {
                    Log.d(TAG, "grid get new, no exception");

                    if (cardLink != null) {
                        // 清除这个应用下的红点提示
                        BadgeBroadcast.clearAppClip(context.context, metaData.clipId);

                        Log.d(TAG, "grid get new, cardLink size = " + cardLink.atomSize());
                        // With the same show type the new links are merged into the current data,
                        // using true as the third flag. When the show type has changed, setData
                        // replaces the data with the new show type.
                        if (sameShowType) {
                            mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
                        } else {
                            mainGridViewController.setData(cardLink, metaData.showType);
                        }
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                        // Clearing the flag lets loadMore fetch again after a successful reload.
                        isNoMoreToLoad = false;
                    } else {
                        // A null link without an exception leaves the grid and the end flag as
                        // they were.
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                        Log.d(TAG, "grid get new, cardLink null");
                    }
                } else {
                    Log.d(TAG, "grid get new, got exception");
                    if (StringUtils.isNotBlank(e.getMessage())) {
                        Notice.noticeException(context.getContext(), e);
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
                    } else {
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                    }
                }
            }

            @Override
            public void onCancelled() {
                mainGridViewController.onRefreshComplete();
                context.onEndLoading();
                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
            }
        }, metaData.getUserId());
    }

    @Override
    public void refresh(boolean menualRefresh) {
        Log.d(TAG, "grid refresh");
        context.onBeginLoading();
        // A manual refresh only puts the controller into its refreshing state, and no fetch is
        // started in this method.
        if (menualRefresh) {
            Log.d(TAG, "grid refresh : menualRefresh");
            mainGridViewController.setRefreshing();
        } else {
            Log.d(TAG, "grid refresh : not menualRefresh");
            // An automatic refresh calls loadNewRemote, which takes no remoteTag argument.
            dataFetcher.loadNewRemote(metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
                @Override
                public void beforeLoad(CardLinkFetcher.Query query) {

                }

                @Override
                public void handle(CardLink cardLink, int newCount, Exception e) {

                    mainGridViewController.onRefreshComplete();
                    context.onEndLoading();
                    Log.d(TAG, "grid refresh : refresh finish!");

                    if (e == null) {
                        if (cardLink != null) {
                            // 清除这个应用下的红点提示
                            BadgeBroadcast.clearAppClip(context.context, metaData.clipId);

                            // Refresh always merges with true as the third flag and never calls
                            // setData, whatever the show type.
                            mainGridViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                            // As in load, the end flag is cleared only when a non-null link
                            // arrives without an exception.
                            isNoMoreToLoad = false;
                        } else {
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                        }
                    } else if (StringUtils.isNotBlank(e.getMessage())) {
                        Notice.noticeException(context.getContext(), e);
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
                    } else {
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                    }
                }

                @Override
                public void onCancelled() {
                    // Cancelling still ends refreshing and loading, so neither indicator is left
                    // running.
                    mainGridViewController.onRefreshComplete();
                    context.onEndLoading();
                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
                }
            }, metaData.getUserId());
        }
    }
}
