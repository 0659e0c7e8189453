package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dormevio.zhiyue.android.R;

/**
 * Helpers for screens.
 */
public class ViewUtils {

	/**
	 * Shows the loading view, R.id.loading_field, of the activity's layout.
	 */
	public static void showLoadingField(Activity activity) {
		// The activity's layout must contain R.id.loading_field, or findViewById returns null and
		// this throws.
		activity.findViewById(R.id.loading_field).setVisibility(View.VISIBLE);
	}

	public static void hideLoadingField(Activity activity) {
		activity.findViewById(R.id.loading_field).setVisibility(View.GONE);
	}

	/**
	 * Opens the dialer on a "tel:" uri.
	 */
	public static void callTelephone(Activity activity, String telUri) {
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
	}
}
