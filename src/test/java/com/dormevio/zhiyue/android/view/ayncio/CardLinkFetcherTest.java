/*
 * Checks CardLinkFetcher against the server from TestServer. The callback logs each call as text,
 * and handle also asserts that it runs on the main looper, so each load must finish elsewhere and
 * post its answer back. A first page, the next page and a failed remote load after the server
 * stops are checked in turn.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static org.junit.Assert.*;

import android.os.Looper;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardLinkFetcherTest {

	/**
	 * Each entry is "before <clipId>", "<atom count or null> <new count> <exception>" or
	 * "cancelled".
	 */
	List<String> calls = new ArrayList<>();

	CardLinkFetcher.Callback callback = new CardLinkFetcher.Callback() {

		@Override
		public void beforeLoad(CardLinkFetcher.Query query) {
			calls.add("before " + query.clipId);
		}

		@Override
		public void handle(CardLink cardLink, int newCount, Exception ex) {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			calls.add((cardLink == null ? "null" : cardLink.atomSize()) + " " + newCount + " " + ex);
		}

		@Override
		public void onCancelled() {
			calls.add("cancelled");
		}
	};

	@Test
	public void loadsOffTheUiThreadAndAnswersOnIt() throws Exception {
		StubServer server = TestServer.start();
		CardLinkFetcher fetcher = new CardLinkFetcher(((ZhiyueApplication) RuntimeEnvironment
				.getApplication()).getZhiyueModel().getClipManager());
		fetcher.loadNew(false, false, CardLink.ShowType.list, DataType.CLIP_FEED, "c1", null, callback, "u1");
		// beforeLoad runs inside loadNew itself, before any answer comes.
		assertEquals("[before c1]", calls.toString());
		TestServer.until(() -> calls.size() == 2);
		fetcher.loadMore(false, CardLink.ShowType.list, DataType.CLIP_FEED, "c1", null, callback, "u1");
		TestServer.until(() -> calls.size() == 4);
		// The first page brings 5 atoms, the server's page size when its data sets none. loadMore
		// adds the next page, so the card link then holds 9 atoms, of which 4 are new.
		assertEquals("[before c1, 5 5 null, before c1, 9 4 null]", calls.toString());
		server.stop();
		// With the server stopped, the remote load must reach handle with no card link, a count of
		// 0 and a NetworkUnusableException. The entry itself serves as the assert message.
		fetcher.loadNewRemote(false, CardLink.ShowType.grid, DataType.CLIP_FEED, "c3", null, callback, "u1");
		TestServer.until(() -> calls.size() == 6);
		assertTrue(calls.get(5), calls.get(5).startsWith("null 0 com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException"));
	}
}
