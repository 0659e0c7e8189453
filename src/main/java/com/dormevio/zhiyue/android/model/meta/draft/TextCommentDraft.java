/*
 * Holds a text comment waiting to upload, adding a share flag to the CommentDraft fields. It
 * reports its display name and DraftType.text_comment.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class TextCommentDraft extends CommentDraft {

	boolean share;

	public TextCommentDraft() {
	}

	public TextCommentDraft(long post_time, String articleId,
			String commentId, String text, boolean share, UploadStat uploadStat) {
		super(post_time, articleId, commentId, text, uploadStat);
		this.share = share;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	@Override
	public String name() {
		return "文字评论上传";
	}

	@Override
	public DraftType type() {
		return DraftType.text_comment;
	}
}
