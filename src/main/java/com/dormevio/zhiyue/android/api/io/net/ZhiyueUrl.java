package com.dormevio.zhiyue.android.api.io.net;

import com.dormevio.zhiyue.android.AppParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the urls of the app's server. The server is read from the settings on every call.
 */
public class ZhiyueUrl {

	/**
	 * This is set once by ZhiyueApplication.onCreate. build throws NullPointerException if it runs
	 * before init.
	 */
	static AppParams appParams;

	public static void init(AppParams params) {
		appParams = params;
	}

	/**
	 * The url of path with the given query, as name, value pairs; null values are left out.
	 */
	public static String build(String path, Object... nameValues) {
		StringBuilder url = new StringBuilder(appParams.getServerUrl()).append(path);
		char separator = '?';
		// The pairs are walked two at a time, and a trailing name without a value is ignored. For
		// example, ("/a", "x", 1, "y", null) gives server + "/a?x=1".
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				// Only values are encoded; names are appended as they are. URLEncoder uses form
				// encoding, so a space becomes '+'.
				url.append(separator).append(nameValues[i]).append('=').append(encode(String.valueOf(nameValues[i + 1])));
				separator = '&';
			}
		}
		return url.toString();
	}

	/**
	 * The url of a server image as it is.
	 */
	public static String genImageUrl0(String imageId) {
		return build("/api/image", "id", imageId);
	}

	/**
	 * The url of a server image, at the width and height asked for (0: as it is).
	 */
	public static String genImageUrl0(String imageId, int width, int height) {
		return build("/api/image", "id", imageId, "w", width, "h", height);
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch does not run.
			return value;
		}
	}
}
