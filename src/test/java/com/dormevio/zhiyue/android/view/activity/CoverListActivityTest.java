/*
 * Runs CoverListActivity under Robolectric against the local test server and checks three
 * outcomes: a loaded list of covers, where picking one closes the screen; a failure toast when the
 * server is down; and no adapter at all when the cover list is empty.
 */
package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoverListActivityTest {

	CoverListActivity open() throws Exception {
		CoverListActivity activity = Robolectric.buildActivity(CoverListActivity.class).setup().get();
		// The loading view hides whichever way the load ends, so this one helper serves both the
		// success and the failure tests.
		TestServer.until(() -> activity.findViewById(R.id.loading_field).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTheCoversAndClosesOnAPick() throws Exception {
		TestServer.start();
		CoverListActivity activity = open();
		assertEquals("往期封面", activity.getTitle().toString());
		ListView list = (ListView) activity.findViewById(R.id.cover_list);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.cover_item_id)).getText().toString());
		assertEquals("2026年第2期", ((TextView) row.findViewById(R.id.cover_item_title)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.cover_item_img);
		TestServer.until(() -> image.getDrawable() != null);
		list.performItemClick(row, 1, 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noServerSaysSoAndNoCoversShowNothing() throws Exception {
		// Starting and then stopping the server leaves nothing listening, so the load fails.
		TestServer.start().stop();
		open();
		assertEquals("获取数据失败，请检查网络是否正常", ShadowToast.getTextOfLatestToast());

		TestServer.start("{\"covers\":[]}");
		CoverListActivity activity = open();
		// An empty covers array leaves the adapter unset rather than setting an empty one.
		assertNull(((ListView) activity.findViewById(R.id.cover_list)).getAdapter());
	}
}
