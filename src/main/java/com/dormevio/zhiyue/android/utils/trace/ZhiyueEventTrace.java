package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/**
 * Records the app's events in its log; the statistics service they fed is outside the app.
 */
public class ZhiyueEventTrace {

	static final String TAG = "ZhiyueEventTrace";

	public static void feedLoadStat(Context context, String message) {
		// context is unused, and the event goes only to the log at info level.
		Log.i(TAG, "feed load: " + message);
	}
}
