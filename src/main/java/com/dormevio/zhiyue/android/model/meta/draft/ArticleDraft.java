/*
 * Holds an article-upload draft on top of TougaoDraft's fields, and adds a free-form note and a
 * clip id. It reports its own display name and DraftType.article to the draft code.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class ArticleDraft extends TougaoDraft{

	String note;
	String clipId;

	public ArticleDraft() {
	}

	public ArticleDraft(long post_time, String postText, UploadStat uploadStat) {
		// Passes an empty target and null orders to TougaoDraft, and leaves itemId unset.
		super(post_time, postText, uploadStat, "", null);
	}

	public ArticleDraft(long post_time, String postText, UploadStat uploadStat, String clipId) {
		this(post_time, postText, uploadStat);
		this.clipId = clipId;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String name() {
		return "文章上传";
	}

	@Override
	public DraftType type() {
		return DraftType.article;
	}

}
