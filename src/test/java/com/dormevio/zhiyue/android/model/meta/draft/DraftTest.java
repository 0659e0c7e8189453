/*
 * Unit tests of the draft classes that need no Android and no server. They cover each Draft
 * subtype's display name and type key, the ImageResult summary of a draft's images, and
 * PostDraft.isEmpty. They also check a JSON round trip of ArticlePostDraft through JsonWriter and
 * JsonParser.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DraftTest {

	@Test
	public void eachKindReportsItsNameAndType() {
		Draft[] drafts = { new PostDraft(), new TougaoDraft(), new ArticleDraft(), new ArticlePostDraft(),
				new TextCommentDraft(), new TextImageCommentDraft(), new AudioCommentDraft() };
		// Seven kinds give seven names, but TextCommentDraft and TextImageCommentDraft share the
		// type key text_comment.
		assertEquals("[发帖, 投稿, 文章上传, 讨论文章上传, 文字评论上传, 图文评论上传, 语音评论上传]",
				Arrays.toString(Arrays.stream(drafts).map(Draft::name).toArray()));
		assertEquals("[post, tougao, article, article_post, text_comment, text_comment, audio_comment]",
				Arrays.toString(Arrays.stream(drafts).map(Draft::type).toArray()));
	}

	@Test
	public void imagesGiveFirstImageAndCount() throws Exception {
		// The third argument of ImageDraftImpl marks a local file: the first image is a local
		// path, the other two are server ids.
		List<ImageDraftImpl> images = new ArrayList<>(Arrays.asList(new ImageDraftImpl("/sd/a.jpg", 0, true, 1, 1),
				new ImageDraftImpl("id2", 0, false, 1, 1), new ImageDraftImpl("id3", 0, false, 1, 1)));
		PostDraft post = new PostDraft(1, "t", " ", images, UploadStat.waiting, "p1");
		// imageResult takes its path and locality from the first image only, with the count of all
		// images.
		ImageResult result = post.imageResult();
		assertEquals("/sd/a.jpg", result.path);
		assertTrue(result.local);
		assertEquals(3, result.count);
		// With images the post is not empty; without them it is, and a null draft counts as empty
		// too.
		assertFalse(PostDraft.isEmpty(post));
		post.setImages(null);
		assertNull(post.imageResult());
		assertTrue(PostDraft.isEmpty(post));
		assertTrue(PostDraft.isEmpty(null));

		TougaoDraft tougao = new TougaoDraft(1, "text", null, "t", null, "item");
		// A tougao built without images gives no result; with one server image the count is 1 and
		// not local.
		assertNull(tougao.imageResult());
		tougao.setImages(images.subList(1, 2));
		assertEquals(1, tougao.imageResult().count);
		assertFalse(tougao.imageResult().local);
		// A blank custom name falls back to the kind's default name, and a real name replaces it.
		tougao.setName("  ");
		assertEquals("投稿", tougao.name());
		tougao.setName("我的投稿");
		assertEquals("我的投稿", tougao.name());
	}

	@Test
	public void articlePostTurnsImageInfosIntoServerImages() throws Exception {
		List<ImageInfo> infos = JsonParser.getArrayEx("[{\"imageId\":\"s1\"},{\"imageId\":\"s2\"}]", ImageInfo.class);
		ArticlePostDraft draft = new ArticlePostDraft(5, "body", "c1", "title", "k1", infos, UploadStat.failed);
		// ArticlePostDraft turns ImageInfo ids into images that are not local, and a null list
		// becomes an empty list rather than null.
		assertEquals("s1", draft.imageResult().path);
		assertFalse(draft.imageResult().local);
		assertEquals(2, draft.imageResult().count);
		assertEquals(0, new ArticlePostDraft(5, "b", "c1", "t", "k1", null, null).getImages().size());

		// Writing the draft and parsing it back keeps the texts, ids, image paths and upload
		// state.
		ArticlePostDraft back = JsonParser.getValueEx(JsonWriter.writeValue(draft), ArticlePostDraft.class);
		assertEquals("body", back.getPostText());
		assertEquals("title", back.getTitle());
		assertEquals("c1", back.getClipId());
		assertEquals("k1", back.getContribId());
		assertEquals("s2", back.getImages().get(1).getPath());
		assertEquals(UploadStat.failed, back.uploadStat);
	}
}
