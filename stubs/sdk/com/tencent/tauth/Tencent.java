/*
 * Stand-in for the QQ open SDK (its old com.tencent.tauth layout), which cannot be had here: no QQ
 * app runs beside this one. A share is checked as the SDK would (an app id, a local image that
 * exists), recorded, and answered through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Tencent {

	/**
	 * Every share made, oldest first.
	 */
	public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<Bundle>());

	final String appId;

	Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String image = params.getString("imageUrl");
		if (appId == null || appId.isEmpty()) {
			listener.onError(new UiError(-1, "未设置QQ应用", null));
		} else if (image != null && !new File(image).exists()) {
			listener.onError(new UiError(-2, "分享的图片不存在", image));
		} else {
			SHARED.add(params);
			listener.onComplete(new JSONObject());
		}
	}
}
