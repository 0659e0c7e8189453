/*
 * Holds a comment with text and a list of image drafts, built on CommentDraft's fields. It reports
 * DraftType.text_comment, the same value TextCommentDraft returns, so type() alone does not tell
 * the two apart.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

public class TextImageCommentDraft extends CommentDraft {

	/**
	 * Has no default; it stays null unless the constructor or setImages supplies a list.
	 */
	List<ImageDraftImpl> images;

	public TextImageCommentDraft() {
	}

	public TextImageCommentDraft(long post_time, String articleId,
			String commentId, String text,List<ImageDraftImpl> images,
								 UploadStat uploadStat) {
		super(post_time, articleId, commentId, text, uploadStat);
		this.images=images;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	@Override
	public String name() {
		return "图文评论上传";
	}

	@Override
	public DraftType type() {
		return DraftType.text_comment;
	}
}
