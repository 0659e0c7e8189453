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

	/**
	 * What became of a push message.
	 */
	public enum MessageProcessResult {
		/**
		 * These are sent to the server by name(), so renaming a constant changes what is reported.
		 */
		IGNORED_FOR_APPID, IGNORED_WRONG_TYPE, FAIL_PARSE_MESSAGE, IGNORED_FOR_MESSAGE_NULL, BAN_OK,
		PROCESSED_OK_ON_NEW_MESSAGE, PROCESSED_OK_WAKE_CHECKER, IGNORED_FOR_INUSE, NOTIFICATION_INAPP,
		ARTICLE_GET_FAIL, ARTICLE_JSON_FAIL, ARTICLE_WRONG_ID, OTHER_JSON_FAIL,
		IGNORED_NOT_NEED_NOTIFY_NIGHT, IGNORED_NOT_NEED_NOTIFY, NOTIFICATION_NIGHT, NOTIFICATION
	}

	public interface UserClickCommiterCallback {
		void handle(Exception e, ActionMessage actionMessage);
	}

	/**
	 * Reports a call to a shop's phone; the callback hears the answer on the UI thread.
	 */
	public void commitShopTel(final String tel, final String shopItemId,
			final UserClickCommiterCallback callback) {
		// The callback gets either the server's answer or the error, with the other one null.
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

	/**
	 * Reports what became of a push message, from any thread; a failed report is dropped.
	 */
	public void commitMessageNofity(final String id, final String message,
			final MessageProcessResult result) {
		// A plain thread needs no UI thread to start from. It reports nothing back, and its errors
		// are swallowed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					application.getZhiyueModel().getApi().commitMessageNotify(id, message, result.name());
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
