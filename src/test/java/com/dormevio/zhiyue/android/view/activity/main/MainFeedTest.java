/*
 * Runs MainActivity end to end against the test server: the card list feed with paging, refresh,
 * opening an article and failure; the grid feed paging to its end; the headline pager's auto
 * advance; load-more failures; and a clip without headlines. launch() starts the server and the
 * activity, frame() finds the current feed view, and pick() switches clips through the options
 * menu. Some tests edit the server data in place to shape what the next request returns.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFeedTest {

	StubServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	void launch() throws Exception {
		server = TestServer.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	ViewGroup frame() {
		// The feed view is the first child of main_frame and changes with the clip, so it is
		// looked up afresh on each call.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_frame)).getChildAt(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void scrollToEnd(AbsListView list) {
		// Calling the scroll listener with first item 0 and every item visible makes the list look
		// scrolled to its end, which starts a load of the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
	}

	void pick(int clip) {
		// The menu item id is the clip index; the intent MainActivity starts for it is fed back to
		// the same activity as a new intent.
		activity.onOptionsItemSelected(new RoboMenuItem(clip));
		controller.newIntent(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cardFeedShowsRowsPagesRefreshesAndFails() throws Exception {
		launch();
		ListView list = (ListView) frame();
		ForumListViewAdapter rows = (ForumListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestServer.until(() -> rows.getCount() == 5);
		assertEquals("【公告】本站使用说明", text(rows.getView(1, null, list), R.id.text_title));
		View row = rows.getView(3, null, list);
		assertEquals("地铁新线路试运行", text(row, R.id.text_title));
		assertEquals("4张", text(row, R.id.text_images_count));
		// With four images the fourth image frame is shown, while row 4 has no images and hides
		// its image block.
		assertEquals(View.VISIBLE, row.findViewById(R.id.frame_image_3).getVisibility());
		assertEquals("小林", text(row, R.id.text_user_name));
		// The expected text is built with the same DateUtils.friendDate call, so the check follows
		// its wording.
		assertEquals(DateUtils.friendDate(1796000000000L - 4 * 3600000), text(row, R.id.text_date));
		assertEquals("7", text(row, R.id.text_comments_count));
		assertEquals(View.GONE, rows.getView(4, null, list).findViewById(R.id.lay_images).getVisibility());

		scrollToEnd(list);
		// The second page adds four rows, making nine.
		TestServer.until(() -> rows.getCount() == 9);
		View noCreator = rows.getView(6, null, list);
		assertEquals("美食节报名开始", text(noCreator, R.id.text_title));
		// An article with no creator falls back to a fixed author name.
		assertEquals("本站小编", text(noCreator, R.id.text_user_name));

		ArrayNode articles = (ArrayNode) server.data().path("articles");
		// A copy of article 5, renamed n1, is put first in the server data so the refresh has a
		// newer article; afterwards the adapter holds three rows with the new one first.
		articles.insert(0, ((ObjectNode) articles.get(5).deepCopy()).put("id", "n1").put("title", "刚刚发布"));
		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_REFRESH));
		TestServer.until(() -> rows.getCount() == 3);
		assertEquals("刚刚发布", rows.getCardMetaAtomByPosition(0).getArticleTitle());

		// Position 1 skips the list header at 0.
		list.performItemClick(list, 1, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		assertEquals("刚刚发布", text(article.getWindow().getDecorView(), R.id.article_title));

		server.stop();
		pick(1);
		TestServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// With the server stopped, the error toast names the local address the request was sent
		// to.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
		assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// After the failure, the first list child, the header, has zero height.
		assertEquals(0, frame().getChildAt(0).getHeight());
	}

	@Test
	public void gridFeedPagesToTheEndAndRefreshes() throws Exception {
		launch();
		pick(2);
		assertEquals("图片", activity.getTitle().toString());
		GridView grid = (GridView) frame().findViewById(R.id.grid);
		View noMore = frame().findViewById(R.id.grid_no_more);
		TestServer.until(() -> grid.getAdapter().getCount() > 0);
		scrollToEnd(grid);
		// Paging stops once grid_no_more shows, with seven items in all.
		TestServer.until(() -> noMore.getVisibility() == View.VISIBLE);
		assertEquals(7, grid.getAdapter().getCount());
		int requests = server.log().size();
		scrollToEnd(grid);
		// A further scroll to the end sends no request once the end was reached.
		assertEquals(requests, server.log().size());

		activity.onOptionsItemSelected(new RoboMenuItem(MainActivity.MENU_REFRESH));
		assertEquals(View.VISIBLE, frame().findViewById(R.id.grid_refreshing).getVisibility());
		// The refresh indicator shows while the refresh runs; the awaited request for clip c3
		// carries next=5, and the indicator is hidden after it.
		TestServer.until(() -> server.log().subList(requests, server.log().size())
				.contains("GET /api/clip/articles?clipId=c3&next=5"));
		assertEquals(View.GONE, frame().findViewById(R.id.grid_refreshing).getVisibility());
		grid.performItemClick(grid, 4, 4);
		assertEquals("24", shadowOf(activity).getNextStartedActivity().getStringExtra("articleId"));
	}

	@Test
	public void headlinePagerShowsSwipesAdvancesAndOpens() throws Exception {
		launch();
		ListView list = (ListView) frame();
		TestServer.until(() -> list.getAdapter().getCount() > 2);
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		ViewPager pager = (ViewPager) header.findViewById(R.id.headline_pager);
		LinearLayout nav = (LinearLayout) header.findViewById(R.id.headline_nav);
		TextView title = (TextView) header.findViewById(R.id.headline_title);
		assertEquals(2, nav.getChildCount());
		assertEquals("城市新地标今日开放", title.getText().toString());
		// Five seconds of idle time advance the pager one page, which moves the title and the
		// focused indicator to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("周末文化市集开幕", title.getText().toString());
		assertEquals(R.drawable.indicator_headline_pager_focus,
				shadowOf(nav.getChildAt(1).getBackground()).getCreatedFromResId());
		// A manual page change updates the title and the indicators the same way.
		pager.setCurrentItem(0);
		assertEquals("城市新地标今日开放", title.getText().toString());
		assertEquals(R.drawable.indicator_headline_pager_normal,
				shadowOf(nav.getChildAt(1).getBackground()).getCreatedFromResId());
		pager.getChildAt(0).performClick();
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("articleId"));
		controller.pause().stop().destroy();
		// Once the activity is destroyed the pager stops advancing, even over ten seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void articleShowsItsTextAndComments() throws Exception {
		launch();
		ListView list = (ListView) frame();
		TestServer.until(() -> list.getAdapter().getCount() > 4);
		list.performItemClick(list, list.getHeaderViewsCount() + 3, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, open).setup().get();
		assertEquals("地铁新线路试运行", article.getTitle().toString());
		assertTrue(text(article.getWindow().getDecorView(), R.id.article_text).contains("共 12 站"));
		ListView comments = (ListView) article.findViewById(R.id.article_comments);
		TestServer.until(() -> comments.getAdapter() != null);
		assertEquals(5, comments.getAdapter().getCount());
		assertEquals("老王: 评论 1", comments.getAdapter().getItem(0));
	}

	@Test
	public void headlineOnALaterPageRebuildsThePager() throws Exception {
		launch();
		((ObjectNode) server.data().path("articles").get(6)).put("headline", true);
		// Article 6 was marked as a headline after launch; the page fetched by the scroll below
		// brings it in, and the pager grows from two pages to three.
		ListView list = (ListView) frame();
		TestServer.until(() -> list.getAdapter().getCount() > 4);
		scrollToEnd(list);
		TestServer.until(() -> list.getAdapter().getCount() > 7);
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		ViewPager pager = (ViewPager) header.findViewById(R.id.headline_pager);
		LinearLayout nav = (LinearLayout) header.findViewById(R.id.headline_nav);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds advance the rebuilt pager two pages, to its third item, the new headline.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3, nav.getChildCount());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("美食节报名开始", ((TextView) header.findViewById(R.id.headline_title)).getText().toString());
	}

	@Test
	public void loadMoreFailsOncePerScrollToTheEnd() throws Exception {
		launch();
		ListView list = (ListView) frame();
		TestServer.until(() -> list.getAdapter().getCount() > 4);
		server.stop();
		// Selecting the last row with the server stopped triggers one load-more attempt and its
		// failure toast.
		list.setSelection(list.getCount() - 1);
		TestServer.until(() -> ShadowToast.shownToastCount() > 0);
		for (int i = 0; i < 5; i++) {
			list.requestLayout();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Repeated layouts at the end make no new attempt, so the toast count stays at one.
		assertEquals(1, ShadowToast.shownToastCount());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Leaving the end and coming back allows one more attempt and a second toast.
		list.setSelection(list.getCount() - 1);
		TestServer.until(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void clipWithoutHeadlinesHasNoHeaderBand() throws Exception {
		launch();
		pick(1);
		ListView list = (ListView) frame();
		TestServer.until(() -> list.getAdapter().getCount() > 3);
		shadowOf(Looper.getMainLooper()).idle();
		// A clip with no headlines leaves the header band at zero height.
		assertEquals(0, list.getChildAt(0).getHeight());
	}
}
