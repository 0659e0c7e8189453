package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.InternalBrowserActivity;

public class InternalBrowserFactory {

	/**
	 * Opens a page in the app's browser, with the user's token as a cookie when needCookie.
	 */
	public static void startForResult(Activity activity, String title, String url, int requestCode,
			boolean needCookie) {
		activity.startActivityForResult(new Intent(activity, InternalBrowserActivity.class)
				.putExtra(InternalBrowserActivity.TITLE, title).putExtra(InternalBrowserActivity.URL, url)
				.putExtra(InternalBrowserActivity.NEED_COOKIE, needCookie), requestCode);
	}
}
