/*
 * A caller builds the task from an Activity, may set a Callback, and then executes it.
 * doInBackground reloads the user remote-first and turns any exception into null. onPostExecute
 * calls success only when the user is non-null and a callback is set, so a failure produces no
 * callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Asks the server for the user and its vendors in the background; the callback hears of a user
 * that arrived.
 */
public class VendorQueryTask extends AsyncTask<Void, Void, User> {

	final ZhiyueApplication application;
	/**
	 * Optional; it can be set at any point before onPostExecute runs.
	 */
	Callback callback;

	public VendorQueryTask(Activity activity) {
		this.application = (ZhiyueApplication) activity.getApplication();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected User doInBackground(Void... params) {
		try {
			return application.getZhiyueModel().queryUser(ExcuteType.REMOTE_FIRST,
					application.isNav(), application.isFixNav());
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(User user) {
		if (user != null && callback != null) {
			callback.success();
		}
	}

	public interface Callback {
		void success();
	}
}
