package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Base of every upload draft: when it was posted, its text and its upload status.
 */
public abstract class Draft {

	long post_time;
	String postText;
	UploadStat uploadStat;

	Draft() {
	}

	/**
	 * The fields are set only here; of them, only postText has a getter in this class.
	 */
	Draft(long post_time, String postText, UploadStat uploadStat) {
		this.post_time = post_time;
		this.postText = postText;
		this.uploadStat = uploadStat;
	}

	public String getPostText() {
		return postText;
	}

	/**
	 * The label shown in the draft list.
	 */
	public abstract String name();

	public abstract DraftType type();

	/**
	 * The first image and the image count, or null when the draft has no images.
	 */
	public ImageResult imageResult() {
		// The base gives null, meaning no images; drafts with images override this.
		return null;
	}
}
