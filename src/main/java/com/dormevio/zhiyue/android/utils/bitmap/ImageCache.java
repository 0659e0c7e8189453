package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names and folders of the images kept on disk.
 */
public class ImageCache {

	/**
	 * A folder of the app's cache.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * The file name under which the image of url is kept: the hex MD5 of the url.
	 */
	public static String hashKeyForDisk(String url) {
		try {
			// getBytes uses the platform charset, so a non-ASCII url's key depends on that
			// charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, so an MD5 key is always 32 chars.
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			// This fallback key differs from the MD5 key of the same url.
			return String.valueOf(url.hashCode());
		}
	}
}
