package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A comment on the article articleId, or a reply to its comment commentId. The text is the
 * draft's post text.
 */
public abstract class CommentDraft extends Draft {

	String articleId;
	String commentId;

	CommentDraft() {
	}

	/**
	 * text becomes the draft's postText; articleId and commentId are kept as given.
	 */
	CommentDraft(long post_time, String articleId, String commentId, String text,
			UploadStat uploadStat) {
		super(post_time, text, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
	}
}
