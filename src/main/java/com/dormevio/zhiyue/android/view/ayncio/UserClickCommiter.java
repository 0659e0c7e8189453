package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Reports the user's clicks to the server in the background.
 */
public class UserClickCommiter {

	final ZhiyueApplication application;

	public UserClickCommiter(ZhiyueApplication application) {
		this.application = application;
	}

	public interface UserClickCommiterCallback {
		void handle(Exception e, ActionMessage actionMessage);
	}

	/**
	 * Reports a call to a shop's phone; the callback hears the answer on the UI thread.
	 */
	public void commitShopTel(final String tel, final String shopItemId,
			final UserClickCommiterCallback callback) {
		new AsyncTask<Void, Void, ActionMessage>() {

			Exception error;

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getApi().commitShopTel(tel, shopItemId);
				} catch (Exception e) {
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				callback.handle(error, result);
			}
		}.execute();
	}
}
