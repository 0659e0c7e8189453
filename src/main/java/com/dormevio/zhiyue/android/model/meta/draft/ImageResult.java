package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * A draft's first image, whether it is a local file, and how many images the draft has.
 */
public class ImageResult {

	final String path;
	final boolean local;
	final int count;

	/**
	 * Returned by Draft.imageResult; a draft with no images gives null instead.
	 */
	public ImageResult(String path, boolean local, int count) {
		this.path = path;
		this.local = local;
		this.count = count;
	}
}
