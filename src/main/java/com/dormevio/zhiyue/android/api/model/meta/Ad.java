package com.dormevio.zhiyue.android.api.model.meta;

/**
 * An ad placed on an article: its Android ad slot id.
 */
public class Ad {

	/**
	 * Nothing in this class sets it; it is filled from the server's JSON.
	 */
	String android;

	public String getAndroid() {
		return android;
	}
}
