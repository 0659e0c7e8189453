package com.dormevio.zhiyue.android.view.activity.main.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;

/**
 * The grid feed: a cell per card with its first image and title, a refreshing line on top and a
 * no-more line at the end. Reaching the end asks for more; a cell opens its article.
 */
public class MainGridViewController {

	final MainFrameContext context;
	final IMainFrameEvent frameEvent;
	final ViewGroup viewParent;
	final View root;
	final View refreshingView;
	final View noMoreView;
	final GridAdapter adapter = new GridAdapter();
	final int cellSize;
	CardLink cardLink;

	public MainGridViewController(MainFrameContext context, IMainFrameEvent frameEvent,
			IMainFrameStatus status, ViewGroup viewParent, boolean isNewVer) {
		this.context = context;
		this.frameEvent = frameEvent;
		this.viewParent = viewParent;
		// Cell images load square at half the screen width, e.g. 540 by 540 on a 1080-pixel-wide
		// screen.
		cellSize = context.getDisplayMetrics().widthPixels / 2;
		// Inflated without attaching; the constructor adds it to the parent once, at its end.
		root = context.getInflater().inflate(R.layout.main_grid, viewParent, false);
		refreshingView = root.findViewById(R.id.grid_refreshing);
		noMoreView = root.findViewById(R.id.grid_no_more);
		GridView grid = (GridView) root.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position maps straight to an atom because the grid has no header rows.
				MainGridViewController.this.frameEvent.gotoArticle(cardLink.getAtom(position));
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Asks for more whenever the last cell is on screen and no refresh line shows; an
				// empty grid asks nothing.
				if (totalItemCount > 0 && !isRefreshing()
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					MainGridViewController.this.frameEvent.loadMore();
				}
			}
		});
		viewParent.addView(root);
	}

	/**
	 * The refreshing line's visibility is the only refresh state kept here.
	 */
	public boolean isRefreshing() {
		return refreshingView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the refreshing line without loading.
	 */
	public void setRefreshingView() {
		refreshingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the refreshing line and refreshes the feed from the server.
	 */
	public void setRefreshing() {
		setRefreshingView();
		frameEvent.refresh(false);
	}

	public void onRefreshComplete() {
		refreshingView.setVisibility(View.GONE);
	}

	/**
	 * Nothing to close: while more loads, the screen's loading indicator shows.
	 */
	public void onLoadMoreComplete() {
	}

	public void onNoMoreToLoad() {
		noMoreView.setVisibility(View.VISIBLE);
	}

	public void setData(CardLink cardLink, CardLink.ShowType showType) {
		this.cardLink = cardLink;
		// A new feed hides the no-more line, since the old feed's end says nothing of this one.
		noMoreView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * With replace the feed is a new first page, so the end is no longer reached.
	 */
	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean replace) {
		this.cardLink = cardLink;
		if (replace) {
			noMoreView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Drops the feed; the grid leaves the screen unless sameShowType keeps it for the next clip.
	 */
	public void clear(boolean sameShowType) {
		cardLink = null;
		noMoreView.setVisibility(View.GONE);
		// The count is now zero, so the grid empties even when it stays on screen.
		adapter.notifyDataSetChanged();
		if (!sameShowType) {
			// Images are recycled only when the grid leaves the screen; a kept grid reuses its
			// cells.
			ImageWorker.recycleImageViewChilds(root);
			viewParent.removeView(root);
		}
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing feed is an empty grid, so getItem and getView, which expect a feed, are
			// not reached.
			return cardLink == null ? 0 : cardLink.atomSize();
		}

		@Override
		public Object getItem(int position) {
			return cardLink.getAtom(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : context.getInflater().inflate(
					R.layout.grid_item, parent, false);
			CardMetaAtom atom = cardLink.getAtom(position);
			((TextView) view.findViewById(R.id.grid_item_title)).setText(atom.getArticleTitle());
			ImageView image = (ImageView) view.findViewById(R.id.grid_item_image);
			// The reused cell's old image is recycled first, so a card without images does not
			// show another card's picture.
			ImageWorker.recycleImageViewChilds(image);
			if (!atom.getImages().isEmpty()) {
				// Only the first image is shown.
				context.getImageFetcher().loadImage(atom.getImages().get(0).getImageId(), cellSize,
						cellSize, image);
			}
			return view;
		}
	}
}
