package com.dormevio.zhiyue.android.model.meta.cover;

/**
 * One of the app's past covers: its id, name and image.
 */
public class CoverMeta {

	String id;
	String name;
	/**
	 * Either a url or a server id, so callers must handle both.
	 */
	String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The image's url or server id.
	 */
	public String getImage() {
		return image;
	}
}
