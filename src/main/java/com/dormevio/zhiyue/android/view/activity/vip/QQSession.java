package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * The app's session with QQ, through the QQ SDK.
 */
public class QQSession {

	final Tencent tencent;

	public QQSession(Tencent tencent) {
		this.tencent = tencent;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Passes straight through; the listener hears the outcome from the QQ SDK.
		tencent.shareToQQ(activity, params, listener);
	}
}
