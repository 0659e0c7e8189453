package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.ArrayList;

/**
 * The card feed's list: the headline pager on top, the forum rows under it, and a loading row at
 * the bottom. Reaching the end asks for more; a row or headline opens its article.
 */
public class MainCardViewController {

	final ViewGroup viewParent;
	final ListView listView;
	final MainListHeadLine headLine;
	/**
	 * Hidden while there are no headlines, rather than the list's header itself: a list keeps a
	 * header's room.
	 */
	final View headLineHolder;
	final ForumListViewAdapter adapter;
	final View footer;
	CardLink cardLink;
	/**
	 * The row count at which more was last asked while at the end, or -1 once the end is left,
	 * so a layout at the end that changes no rows (a failed load hiding the footer) asks no more.
	 */
	int askedAt = -1;

	public MainCardViewController(MainFrameContext context, final IMainFrameEvent frameEvent,
			IMainFrameStatus frameStatus, ViewGroup viewParent) {
		this.viewParent = viewParent;
		int width = context.getDisplayMetrics().widthPixels;
		headLine = new MainListHeadLine(context.context, width, 5000, context.getImageFetcher(),
				new MainListHeadLine.Listerner() {

					@Override
					public void onPageScrollStateChanged(int state, int currentItem) {
					}

					@Override
					public void onPageClick(CardMetaAtom cardMetaAtom) {
						frameEvent.gotoArticle(cardMetaAtom);
					}
				});
		// The pager keeps one shape at any screen width: its height is the screen width times
		// MainListHeadLine.ratio.
		headLine.setPagerHeight((int) (width * MainListHeadLine.ratio));
		headLineHolder = headLine.getView().findViewById(R.id.headline);
		headLineHolder.setVisibility(View.GONE);
		listView = new ListView(context.context);
		// Header and footer go in before setAdapter, since older Android refuses them afterwards.
		listView.addHeaderView(headLine.getView());
		footer = new ProgressBar(context.context);
		footer.setVisibility(View.GONE);
		listView.addFooterView(footer);
		adapter = new ForumListViewAdapter(context, frameEvent);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header first: with one header, position 1 is adapter row 0.
				// The bounds check drops taps on the header and on the loading footer.
				int row = position - listView.getHeaderViewsCount();
				if (row >= 0 && row < adapter.getCount()) {
					CardMetaAtom atom = adapter.getCardMetaAtomByPosition(row);
					if (atom != null && atom.getArticle() != null) {
						frameEvent.gotoArticle(atom);
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Not at the end yet: forget the last ask so that the next arrival at the end asks
				// again.
				if (firstVisibleItem + visibleItemCount < totalItemCount) {
					askedAt = -1;
				} else if (cardLink != null && !cardLink.noMore() && totalItemCount != askedAt) {
					askedAt = totalItemCount;
					frameEvent.loadMore();
				}
			}
		});
		viewParent.addView(listView);
	}

	public void setData(CardLink cardLink) {
		this.cardLink = cardLink;
		// Split first: the holder's visibility and the pager both read getHeadLines after it.
		cardLink.splitHeadline();
		headLineHolder.setVisibility(cardLink.getHeadLines().isEmpty() ? View.GONE : View.VISIBLE);
		// A copy, so that headlines added by a later page differ from what the pager holds.
		headLine.setData(new ArrayList<HeadLine>(cardLink.getHeadLines()));
		adapter.setData(cardLink);
		adapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(CardLink cardLink, boolean isRefresh) {
		// Every change goes through setData, so headlines and rows are both set again.
		setData(cardLink);
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	public void onBeginLoading() {
		footer.setVisibility(View.VISIBLE);
	}

	public void onEndLoading() {
		footer.setVisibility(View.GONE);
	}

	/**
	 * Drops the feed; the list leaves the screen unless menuClick keeps it for the next clip.
	 */
	public void clear(boolean menuClick) {
		cardLink = null;
		headLine.setData(null);
		headLineHolder.setVisibility(View.GONE);
		adapter.clear();
		if (!menuClick) {
			// Only here does the list leave its parent; a kept list is filled again by setData.
			viewParent.removeView(listView);
		}
	}
}
