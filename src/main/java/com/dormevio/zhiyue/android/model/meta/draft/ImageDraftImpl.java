package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * One image of a draft: a local file when local is true, else a server image id.
 */
public class ImageDraftImpl {

	String path;
	/**
	 * rotation, width and height are kept as given; only path has a getter.
	 */
	int rotation;
	boolean local;
	int width;
	int height;

	ImageDraftImpl() {
	}

	public ImageDraftImpl(String path, int rotation, boolean local, int width, int height) {
		this.path = path;
		this.rotation = rotation;
		this.local = local;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}
}
