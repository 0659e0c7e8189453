/*
 * Keeps the last non-null clip list that the API returned, so getAppClips can give it out without
 * a network call. Until queryAppClips has succeeded once, that getter has nothing to give.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Keeps the app's clips, the structure of its menu.
 */
public class AppClipManager {

	final ZhiyueApi api;
	/**
	 * Volatile, so a list stored by the thread that ran the query is seen by readers on other
	 * threads.
	 */
	volatile List<ClipMeta> appClips;

	public AppClipManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Null until they are loaded.
	 */
	public List<ClipMeta> getAppClips() {
		return appClips;
	}

	public List<ClipMeta> queryAppClips(ExcuteType type) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		List<ClipMeta> clips = api.getAppClips(type);
		// A null answer leaves the earlier list in place, though the null is still returned to the
		// caller.
		if (clips != null) {
			appClips = clips;
		}
		return clips;
	}
}
