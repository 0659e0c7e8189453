/*
 * Checks three main-screen pieces without a server: how ForumListViewAdapter lays out pinned rows,
 * when MainListHeadLine rebuilds its indicator views, and how MainMeta clones, resets and names
 * its last-update key. cards() turns article JSON strings into the CardLink that the adapter test
 * feeds in.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.forum.ForumListViewAdapter;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFeedRulesTest {

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ZhiyueScopedImageFetcher fetcher = new ZhiyueScopedImageFetcher(activity.getCacheDir());

	static CardLink cards(String... articles) throws Exception {
		List<CardMetaAtom> atoms = new ArrayList<>();
		// Arrays.toString wraps the strings in brackets with ", " between them, so two objects a
		// and b become [a, b], a valid JSON array.
		for (Article article : JsonParser.getArrayEx(Arrays.toString(articles), Article.class)) {
			atoms.add(new CardMetaAtom(article, "", Collections.emptyList()));
		}
		return new CardLink(atoms, "");
	}

	@Test
	public void forumRowsPutTheLeadingPinsBetweenSpacers() throws Exception {
		ForumListViewAdapter adapter = new ForumListViewAdapter(new MainFrameContext(activity, fetcher,
				new View(activity)), null);
		adapter.setData(cards("{\"id\":\"p1\",\"pin\":true}", "{\"id\":\"p2\",\"pin\":true}", "{\"id\":\"n1\"}",
				"{\"id\":\"p3\",\"pin\":true}"));
		// Four articles give six rows: the leading pins p1 and p2 sit as type 2 between two spacer
		// rows of type 1 that have no atom, then n1 and the later pin p3 follow as ordinary type 0
		// rows.
		assertEquals(6, adapter.getCount());
		assertEquals(3, adapter.getViewTypeCount());
		int[] types = new int[6];
		String[] ids = new String[6];
		for (int i = 0; i < 6; i++) {
			types[i] = adapter.getItemViewType(i);
			CardMetaAtom atom = adapter.getCardMetaAtomByPosition(i);
			ids[i] = atom == null ? null : atom.getArticle().getId();
		}
		assertEquals("[1, 2, 2, 1, 0, 0]", Arrays.toString(types));
		assertEquals("[null, p1, p2, null, n1, p3]", Arrays.toString(ids));
		// When the first article is not pinned, no spacers are added and a pinned article further
		// down stays an ordinary row.
		adapter.setData(cards("{\"id\":\"n1\"}", "{\"id\":\"p1\",\"pin\":true}"));
		assertEquals(2, adapter.getCount());
		assertEquals(0, adapter.getItemViewType(1));
		assertEquals("p1", adapter.getCardMetaAtomByPosition(1).getArticle().getId());
		adapter.clear();
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void headlinesRebuildOnlyWhenTheyDiffer() throws Exception {
		MainListHeadLine headLine = new MainListHeadLine(activity, 320, 0, fetcher, null);
		LinearLayout nav = (LinearLayout) headLine.getView().findViewById(R.id.headline_nav);
		headLine.setData(Arrays.asList(new HeadLine("a", "p1", null), new HeadLine("b", "p2", null)));
		View first = nav.getChildAt(0);
		// An equal list in a new instance keeps the first indicator view, so setData compares
		// content, not identity.
		headLine.setData(new ArrayList<>(Arrays.asList(new HeadLine("a", "p1", null), new HeadLine("b", "p2", null))));
		assertSame(first, nav.getChildAt(0));
		// Changing one id from p2 to p9 is enough to rebuild.
		headLine.setData(Arrays.asList(new HeadLine("a", "p1", null), new HeadLine("b", "p9", null)));
		assertNotSame(first, nav.getChildAt(0));
		headLine.setData(Collections.singletonList(new HeadLine("c", "p3", null)));
		assertEquals(1, nav.getChildCount());
		// Null clears every indicator.
		headLine.setData(null);
		assertEquals(0, nav.getChildCount());
	}

	@Test
	public void mainMetaClonesResetsAndNamesItsLastUpdate() {
		List<ClipMeta.Tag> tags = new ArrayList<>();
		MainMeta meta = new MainMeta("c1", "头条", IReLoadableMainActivity.DataType.CLIP_FEED,
				CardLink.ShowType.list, true, false, tags);
		meta.setTag("t1");
		meta.setNoticeJson("{}");
		meta.setHideOpenMenu(true);
		MainMeta copy = meta.clone();
		// The clone shares the tags list itself rather than copying it.
		assertSame(tags, copy.getTags());
		assertEquals("t1", copy.getTag());
		// For a clip feed the last-update name is the clip id.
		assertEquals("c1", copy.getCurLastUpdateName());
		// reset clears the tag, the notice JSON and the hide-menu flag.
		meta.reset("c2", "论坛", IReLoadableMainActivity.DataType.USER_FEED, CardLink.ShowType.grid, true, null, 2, true);
		assertNull(meta.getTag());
		assertNull(meta.getNoticeJson());
		assertFalse(meta.isHideOpenMenu());
		assertTrue(meta.isMain());
		// Other data types map to fixed names, and CUTT_USER_DATA_POST maps to none.
		assertEquals("user-feed", meta.getCurLastUpdateName());
		meta.setDataType(IReLoadableMainActivity.DataType.MYLIKE_FEED);
		assertEquals("my-liked", meta.getCurLastUpdateName());
		meta.setDataType(IReLoadableMainActivity.DataType.CUTT_USER_DATA_POST);
		assertNull(meta.getCurLastUpdateName());
		// The earlier clone keeps c1 after the original is reset.
		assertEquals("c1", copy.getClipId());
	}
}
