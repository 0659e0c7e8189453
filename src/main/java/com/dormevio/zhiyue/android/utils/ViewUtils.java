package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for screens.
 */
public class ViewUtils {

	/**
	 * Opens the dialer on a "tel:" uri.
	 */
	public static void callTelephone(Activity activity, String telUri) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
	}
}
