/*
 * Runs ClipManager against the StubServer's articles. It covers first pages taken from the server
 * and later from the stored copy, paging to the end, and dropping cached and stored clips. It also
 * covers article comments paged by last id with sort and filters, and how CardLink shapes articles
 * into atoms and headlines. Tests edit server.data() directly to make the server and the stored
 * copy differ, and they stop the server to show which reads stay local. The last test also checks
 * ClipItemManagers' size limit.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClipManagerTest {

	ClipManager clips = ((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel()
			.getClipManager();

	@Test
	public void firstPageFromServerThenStoredCopy() throws Exception {
		StubServer server = TestServer.start();
		// getNew fetches the first page of clip c1: five articles, with the sample's first title
		// at the front.
		CardLink first = clips.getNew("u1", "c1", CardLink.ShowType.list, null);
		assertEquals(5, first.atomSize());
		assertEquals("城市新地标今日开放", first.getAtom(0).getArticleTitle());
		server.stop();
		// invalidData drops the copy in memory, so with the server stopped getNew has to read the
		// stored copy.
		clips.invalidData("c1", null);
		assertEquals(5, clips.getNew("u1", "c1", CardLink.ShowType.list, null).atomSize());

		// The new article goes to the front on the server only.
		server = TestServer.start();
		((ArrayNode) server.data().path("articles")).insertObject(0).put("id", "new").put("clipId", "c1")
				.put("title", "刚刚发布");
		// getNew still answers from the stored page with the old first title, while getNewRemote
		// fetches and sees the new article.
		assertEquals("城市新地标今日开放", clips.getNew("u1", "c1", null, null).getAtom(0).getArticleTitle());
		assertEquals("刚刚发布", clips.getNewRemote("u1", "c1", null, null).getAtom(0).getArticleTitle());
		// The inserted article has only an id, clip and title, and its abstract comes out as an
		// empty string rather than null.
		assertEquals("", clips.getData("c1", null).getAtom(0).getArticleAbstract());
	}

	@Test
	public void pagesUntilTheEndThenDrops() throws Exception {
		StubServer server = TestServer.start();
		clips.getNew("u1", "c1", CardLink.ShowType.list, null);
		// After the first five, getMore adds the four left and returns that count; noMore is then
		// set and later calls add nothing.
		assertEquals(4, clips.getMore("c1", CardLink.ShowType.list, null));
		assertTrue(clips.getData("c1", null).noMore());
		assertEquals(0, clips.getMore("c1", CardLink.ShowType.list, null));
		assertEquals(9, clips.getData("c1", null).atomSize());
		// getClip holds the same nine articles as the card data.
		assertEquals(9, clips.getClip("c1", null).getArticles().size());
		assertEquals(2, clips.getNew("u1", "c2", null, "t1").atomSize());

		// invalidData clears only memory; removeStoredClip also deletes u1's stored copy, so the
		// offline getNew has nothing to fall back on and throws.
		clips.invalidData("c1", null);
		assertNull(clips.getData("c1", null));
		assertNull(clips.getClip("c1", null));
		clips.removeStoredClip("u1", "c1", null);
		server.stop();
		try {
			clips.getNew("u1", "c1", CardLink.ShowType.list, null);
			fail();
		} catch (NetworkUnusableException expected) {
		}
	}

	@Test
	public void commentsPageByLastIdWithSortAndFilters() throws Exception {
		TestServer.start();
		// Comments come five per page; getLastId is the cursor for the next page and is empty on
		// the last one.
		ArticleComments page = clips.getArticleComment("4", null, 0, null, 0);
		assertEquals("[评论 1, 评论 2, 评论 3, 评论 4, 评论 5]", texts(page));
		assertEquals("m5", page.getLastId());
		page = clips.getArticleComment("4", "m5", 0, null, 0);
		assertEquals("[评论 6, 评论 7]", texts(page));
		assertEquals("", page.getLastId());
		// With the last argument 1 the order is reversed, so the newest comment leads.
		assertEquals("评论 7", clips.getArticleComment("4", null, 0, null, 1).getComments().get(0).getText());
		// The third argument 1 and the user id u2002 each filter the list, here to the even and
		// the odd comments of the sample.
		assertEquals("[评论 2, 评论 4, 评论 6]", texts(clips.getArticleComment("4", null, 1, null, 0)));
		assertEquals("[评论 1, 评论 3, 评论 5, 评论 7]", texts(clips.getArticleComment("4", null, 0, "u2002", 0)));
	}

	@Test
	public void cardsSplitHeadlinesLimitImagesAndAbstractTheHtml() throws Exception {
		TestServer.start();
		CardLink link = clips.getNew("u1", "c1", CardLink.ShowType.list, null);
		// Article 3 keeps three images, and its abstract is plain text.
		assertEquals(3, link.getAtom(3).getImages().size());
		assertEquals("地铁新线路 今天 起试运行， 共 12 站。", link.getAtom(3).getArticleAbstract());
		// Two splitHeadline calls move two of the five atoms into the headline list and leave
		// three atoms, with a pinned one at the front.
		link.splitHeadline();
		link.splitHeadline();
		assertEquals(3, link.atomSize());
		assertEquals(2, link.getHeadLines().size());
		assertEquals("周末文化市集开幕", link.getHeadLines().get(1).getTitle());
		assertEquals("p2", link.getHeadLines().get(1).getImageId());
		assertTrue(link.getAtom(0).isPin());

		// With a limit of ten, grabbing eleven distinct clips evicts c0, the first one grabbed.
		// Grabbing c0 again creates a new manager, and c10, the latest, remains.
		ClipItemManagers managers = new ClipItemManagers(10, null, null, null, null, null);
		ClipItemManager oldest = managers.grab("c0", null);
		for (int i = 1; i <= 10; i++) {
			managers.grab("c" + i, null);
		}
		assertNull(managers.get("c0", null));
		assertNotSame(oldest, managers.grab("c0", null));
		assertNotNull(managers.get("c10", null));
	}

	/**
	 * Lists the page's comment texts in order for one-line comparison.
	 */
	static String texts(ArticleComments page) {
		List<String> texts = new ArrayList<>();
		for (ArticleComments.Comment comment : page.getComments()) {
			texts.add(comment.getText());
		}
		return texts.toString();
	}
}
