/*
 * Shows a horizontally paged banner of headlines with a title line and one indicator dot per page,
 * and advances it on a timer. setData compares the new list with the stored one, recycles old
 * images, filters the list through loadAllAd, hands it to HeadLineAdapter and rebuilds the dots
 * with resetIndicator. A Handler chain started in the constructor moves to the next page every
 * interval. It skips a tick while a finger is down or after a manual swipe, and does not move the
 * pager while paused. Page clicks and scroll-state changes go to the Listerner given at
 * construction.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页头头条新闻控件
 */
public class MainListHeadLine {

	static final String TAG = "MainListHeadLine";
	final Context context;
	final LayoutInflater inflater;
	final ViewPager pager;
	final TextView title;
	View footer;
	final LinearLayout nav;
	final Listerner listerner;
	final RelativeLayout holder;
	private final int width;
	private int height;
	/**
	 * Page index the timer last moved to or saw; it is compared with the pager's own position to
	 * notice manual swipes.
	 */
	private int currentItem = 0;
	/**
	 * Set by onPause and onResume; while true the timer still counts pages but does not move the
	 * pager.
	 */
	private boolean paused = false;
	/**
	 * True between a down event and an up, cancel or outside event on the holder or on any page
	 * item.
	 */
	private boolean touched = false;
	/**
	 * Banner height over width, 9 to 16: a width of 1080 gives a height of (int) 607.5 = 607.
	 */
	public final static float ratio = 0.5625f;
	ImageView[] navImageViews;

	List<HeadLine> headLinesAll;
	
	ViewGroup rootView;

	final ZhiyueScopedImageFetcher imageFetcher;
	
	HeadLineAdapter headLineAdapter;

	Map<String, View> loadingAd;
	/**
	 * Runs the auto-advance; its task is cleared when the view leaves its window.
	 */
	final Handler handler = new Handler();
	public MainListHeadLine(Context context, int width, final int pagerChangeDurationMs,
			ZhiyueScopedImageFetcher imageFetcher, Listerner listerner) {
		this.listerner = listerner;
		this.context = context;
		this.imageFetcher = imageFetcher;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.height = (int) (width * ratio);
		rootView = (ViewGroup) inflater.inflate(R.layout.headline, null);
		holder = (RelativeLayout) rootView.findViewById(R.id.headline);
		
		pager = (ViewPager) rootView.findViewById(R.id.headline_pager);
	    // Keeps two pages on each side of the current one built, so a short swipe back does not
	    // call instantiateItem and request the image again.
	    pager.setOffscreenPageLimit(2);
	    
		title = (TextView) rootView.findViewById(R.id.headline_title);
		footer = rootView.findViewById(R.id.headline_footer);
		nav = (LinearLayout) rootView.findViewById(R.id.headline_nav);

		// Returns false so the pager still receives the events; only the touched flag is updated.
		holder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touched = true;

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					touched = false;
				}
				return false;
			}
		});

		pager.setOnPageChangeListener(new HeadLineChangeListener());
		headLineAdapter = new HeadLineAdapter();
		pager.setAdapter(this.headLineAdapter);

		runScheduleTask(pagerChangeDurationMs);
		// The auto-advance stops when the view leaves its window (the screen or the feed closes)
		// and starts again when it comes back.
		rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				// Clears any pending tick first, so the chain from the constructor or from a
				// previous attach is not doubled.
				handler.removeCallbacksAndMessages(null);
				runScheduleTask(pagerChangeDurationMs);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacksAndMessages(null);
			}
		});
	}

	/**
	 * Changes both the pager's layout height and the height passed to the image fetcher for pages
	 * built from now on.
	 */
	public void setPagerHeight(int height) {
		this.height = height;
		pager.getLayoutParams().height = height;
	}
	
	/**
	 * Returns true when the lists differ. Both null gives false, exactly one null gives true, and
	 * different sizes give true. Equal sizes are compared position by position with equals.
	 */
	private boolean diff(List<HeadLine> newHeadLines, List<HeadLine> oldHeadLines) {
		if (newHeadLines == null || oldHeadLines == null) {
			return newHeadLines != null || oldHeadLines != null;
		}

		if (newHeadLines.size() == oldHeadLines.size()) {
			for (int i = 0; i < newHeadLines.size(); ++i) {
				HeadLine headLine1 = newHeadLines.get(i);
				HeadLine headLine2 = oldHeadLines.get(i);
				if (!headLine1.equals(headLine2)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public void setData(final List<HeadLine> headLinesAll) {		
		boolean needRefresh = diff(headLinesAll, this.headLinesAll);
		Log.d(TAG, "needRefresh = " + needRefresh);
		if (needRefresh) {
			// Images are recycled only when the adapter held pages. The stored list is the
			// unfiltered one, so diff compares raw lists, not the filtered result.
			List<HeadLine> oldData = this.headLineAdapter.getHeadLines();
			if (oldData != null && oldData.size() > 0) {
				destoryAllImage();				
			}

			if (headLinesAll == null) {			
				pager.removeAllViews();
			}

			this.headLinesAll = headLinesAll;
			// When loadAllAd does not filter, the adapter receives this very list object, so
			// removeHeadLine then also removes from headLinesAll.
			List<HeadLine> result = loadAllAd();
			headLineAdapter.setHeadLines(result);
			notifyDataSetChanged();
			resetIndicator();
		}
	}
	
	public void notifyDataSetChanged() {
		headLineAdapter.notifyDataSetChanged();
	}

	private void destoryAllImage() {
		Log.d(TAG, "ViewUtils.recycleImageViewChilds(pager)");					
		ImageWorker.recycleImageViewChilds(pager);

		if (navImageViews != null) {
			for (int i = 0; i < navImageViews.length; i++) {
				if (navImageViews[i] != null) {
					ImageWorker.recycleImageViewChilds(navImageViews[i]);				
				}
			}
		}
	}

	public ViewGroup getView() {
		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void resetIndicator() {

		// One LayoutParams object is shared by all dots, and each dot gets a left margin of
		// indicatorEdge.
		final int indicatorSize = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_size);
		final int indicatorEdge = context.getResources().getDimensionPixelSize(R.dimen.headline_pager_indicator_edge);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
		lp.setMargins(indicatorEdge, 0, 0, 0);

		nav.removeAllViews();
		if (headLineAdapter.getCount() > 0) {
			navImageViews = new ImageView[headLineAdapter.getCount()];
			for (int i = 0; i < headLineAdapter.getCount(); i++) {
				ImageView indicator = new ImageView(context);
				indicator.setLayoutParams(lp);
				navImageViews[i] = indicator;
				if (i == 0) {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_focus);  
				} else {
					navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);  
				}
				nav.addView(navImageViews[i]);
			}
			// Returns to page 0 without touching currentItem. If currentItem was not 0, the next
			// tick sees a different position and takes it over instead of advancing.
			pager.setCurrentItem(0);
			title.setText(headLineAdapter.getHeadLines().get(0).getTitle());
			nav.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	/**
	 * Reposts itself every pagerChangeDurationMs until the view leaves its window. A value of 0 or
	 * less disables auto-advance.
	 */
	private void runScheduleTask(final int pagerChangeDurationMs) {
		// Example with 3 pages: with currentItem 2, the pager on 2 and no touch, currentItem
		// becomes 0 and the pager moves to page 0. If paused, the move is skipped, so on the next
		// tick the pager is still on 2, differs from 0, and currentItem is reset to 2 rather than
		// drifting. A swipe by the user likewise makes the positions differ and costs one interval
		// before the next advance.
		if (pagerChangeDurationMs > 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (headLineAdapter.getCount() > 0) {
						int current = pager.getCurrentItem();
						if (current == currentItem && !touched) {
							currentItem = (currentItem + 1) % headLineAdapter.getCount();
							if (!paused) {
								pager.setCurrentItem(currentItem);
							}
						} else {
							currentItem = current;
						}
					}

					runScheduleTask(pagerChangeDurationMs);
				}
			}, pagerChangeDurationMs);
		}
	}
	
	public List<HeadLine> loadAllAd() {
		List<HeadLine> activeHeadLine = new ArrayList<HeadLine>();
		
		ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
		
		boolean showAd = app.showAd();
		
		// With ads shown and the ad type BAIDU, a new list is built holding only non-null
		// headlines that carry an atom. In every other case the stored list itself is returned,
		// which may be null.
		if (showAd && app.getAdType().equals(AppParams.AdType.BAIDU) && headLinesAll != null) {
			for(HeadLine headLine : headLinesAll) {
				if (headLine != null && headLine.getAtom() != null) {
					activeHeadLine.add(headLine);
				}
			}
		} else {
			activeHeadLine = this.headLinesAll;
		}
	
		return activeHeadLine;
	}

	public interface Listerner {
		public void onPageScrollStateChanged(int state, int currentItem);
		public void onPageClick(CardMetaAtom cardMetaAtom);
	}

	private class HeadLineChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			listerner.onPageScrollStateChanged(state, pager.getCurrentItem());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int currentItem) {
			title.setText(headLineAdapter.getHeadLines().get(currentItem).getTitle());
			
			// Sets the selected dot to focus and every other dot to normal; navImageViews must
			// have been built by resetIndicator for the current adapter count.
			for (int i = 0; i < navImageViews.length; i++) {  
				navImageViews[currentItem].setBackgroundResource(R.drawable.indicator_headline_pager_focus);
                if (currentItem != i) {  
                	navImageViews[i].setBackgroundResource(R.drawable.indicator_headline_pager_normal);  
                }  
            }  
			
			nav.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}

	}

	
	private class HeadLineAdapter extends PagerAdapter {
		List<HeadLine> headLines;

		private HeadLineAdapter() {
			loadingAd = new HashMap<String, View>();
		}
		
		public List<HeadLine> getHeadLines() {
			return headLines;
		}
		
		public void setHeadLines(List<HeadLine> headLines) {
			this.headLines = headLines;
		}

		/**
		 * Only a successful removal refreshes pages and dots, so removing a headline that is not
		 * in the list changes nothing.
		 */
		private void removeHeadLine(HeadLine adView) {
			if (headLines != null) {
				if (headLines.remove(adView)) {
					notifyDataSetChanged();
					resetIndicator();
				}
			}
		}
		
		/**
		 * A null link is ignored; otherwise the link splits its headlines first and the adapter
		 * takes its list.
		 */
		public void setCardLink(final CardLink cardLink) {
			if (cardLink != null) {					
				cardLink.splitHeadline();
				this.headLines = cardLink.getHeadLines();
			}
		}

		@Override
		public int getCount() {
			return headLines == null ? 0 : headLines.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = inflater.inflate(R.layout.headline_item, null);
			ImageView img = (ImageView) item.findViewById(R.id.img);
			imageFetcher.loadImage(headLines.get(position).getImageId(), width, height, img);
			container.addView(item);

			final CardMetaAtom atom = headLines.get(position).getAtom();
			// Only headlines with an atom are clickable; the listener is cleared otherwise,
			// because the view could carry an earlier one.
			if (atom != null) {
				item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listerner.onPageClick(atom);
					}
					
				});
			} else {
				item.setOnClickListener(null);
			}
			// Consumes every long press, so it has no further effect.
			item.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// Mirrors the holder's listener so a finger on a page also holds the timer; returning
			// false keeps clicks and swipes working.
			item.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touched = true;

					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						touched = false;
					}
					return false;
				}
			});
			
			return item;
		}
		
		private boolean createAd(final HeadLine headLineadView, RelativeLayout myAdContainer) {
			boolean result = false;
			
			// 创建广告
			final Ad adBean = headLineadView != null && headLineadView.getAtom() != null
					&& headLineadView.getAtom().getArticle() != null ? headLineadView.getAtom().getArticle().getAd() : null;
			// Returns true only when the headline's atom has an article whose ad has a non-blank
			// Android slot id, after handing that id to loadAd.
			if (adBean != null && StringUtils.isNotBlank(adBean.getAndroid())) {
				loadAd(headLineadView, adBean.getAndroid(), myAdContainer);
				result = true;
			}
			
			return result;
		}

		public void loadAd(final HeadLine headLineadView, final String adSlotId, RelativeLayout myAdContainer) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Image bitmaps are recycled before the view is detached, and its children are removed
			// afterwards.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
			// delete data
			if (object instanceof ViewGroup) {
				((ViewGroup)object).removeAllViews();	
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page on
			// notifyDataSetChanged, so a new list with the same count still shows new content.
			return POSITION_NONE;
		}
	}
}
