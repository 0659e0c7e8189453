package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Signs the user out, on the server and locally, in the background.
 */
public class VipLogout extends AsyncTask<Void, Void, Void> {

	final ZhiyueApplication application;

	public VipLogout(Context context) {
		this.application = (ZhiyueApplication) context.getApplicationContext();
	}

	/**
	 * There is no onPostExecute, so no one is told when sign-out finishes.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		application.getZhiyueModel().logout();
		return null;
	}
}
