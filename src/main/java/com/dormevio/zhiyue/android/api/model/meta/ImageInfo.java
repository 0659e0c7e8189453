package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An image on the server, identified by its id, with its size in pixels.
 */
public class ImageInfo {

	String imageId;
	/**
	 * The size is in pixels, and it stays 0 when not set.
	 */
	int width;
	int height;

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
