/*
 * clearAppClip sends ACTION_CLEAR_APP_CLIP with the clip id under CLIP_ID; setPackage limits
 * delivery to receivers in this app's own package.
 */
package com.dormevio.zhiyue.android.view.badge;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app that a clip's unread badge is cleared.
 */
public class BadgeBroadcast {

	public static final String ACTION_CLEAR_APP_CLIP = "com.dormevio.zhiyue.android.CLEAR_APP_CLIP";
	public static final String CLIP_ID = "clipId";

	public static void clearAppClip(Context context, String clipId) {
		Intent intent = new Intent(ACTION_CLEAR_APP_CLIP);
		intent.setPackage(context.getPackageName());
		intent.putExtra(CLIP_ID, clipId);
		context.sendBroadcast(intent);
	}
}
