/*
 * syncLoad runs on the caller's thread and may wait on the server, so a caller should call it off
 * the UI thread. Errors are not caught here and reach the caller as the declared network, HTTP, IO
 * or parse exceptions.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Loads the app clips on the caller's thread: the stored copy, else the server's.
 */
public class LocalAppClipLoader {

	/**
	 * The model is fetched from the application on each call, so every load uses the current one.
	 */
	final ZhiyueApplication application;

	public LocalAppClipLoader(ZhiyueApplication application) {
		this.application = application;
	}

	public List<ClipMeta> syncLoad() throws NetworkUnusableException, HttpException, IOException,
			DataParserException {
		return application.getZhiyueModel().getAppClipManager().queryAppClips(ExcuteType.LOCAL_FIRST);
	}
}
