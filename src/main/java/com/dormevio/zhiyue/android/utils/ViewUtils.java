package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;

public class ViewUtils {

	/**
	 * Shows the loading view, R.id.loading_field, of the activity's layout.
	 */
	public static void showLoadingField(Activity activity) {
		activity.findViewById(R.id.loading_field).setVisibility(View.VISIBLE);
	}

	public static void hideLoadingField(Activity activity) {
		activity.findViewById(R.id.loading_field).setVisibility(View.GONE);
	}
}
