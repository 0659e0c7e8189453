/*
 * Shows short toasts from a text, a string resource or an exception's message; every overload ends
 * in the String version.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class Notice {

	public static void notice(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void notice(Context context, int resId) {
		notice(context, context.getString(resId));
	}

	public static void noticeException(Context context, Exception ex) {
		notice(context, ex.getMessage());
	}
}
