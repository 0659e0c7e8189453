package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Receives the push service's messages (only senders holding the GetuiService permission) and
 * hands each payload to the app's MessageNotifyServiceImpl.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.dormevio.zhiyue.android.PUSH_MESSAGE";
	public static final String PAYLOAD = "payload";

	/**
	 * The application object must be a ZhiyueApplication, or the cast throws. A missing payload
	 * extra is passed on as null.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		((ZhiyueApplication) context.getApplicationContext()).getMessageNotifyService()
				.start(intent.getStringExtra(PAYLOAD));
	}
}
