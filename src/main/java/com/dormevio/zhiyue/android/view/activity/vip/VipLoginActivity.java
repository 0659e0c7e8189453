/*
 * start opens the screen without expecting a result, and startForResult opens it with a request
 * code. onCreate wires the login button to read the account and password fields and pass them to
 * login. login signs in on a background thread and then reloads the user remote-first. The outcome
 * reaches onPostExecute on the UI thread.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * The app's sign-in screen: an account (name or phone) and a password, checked by the server.
 * Signed in, the model holds the new user and the screen finishes with result code 1.
 */
public class VipLoginActivity extends FrameActivity {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VipLoginActivity.class));
	}

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_login);
		initSlidingMenu(false);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login(((TextView) findViewById(R.id.edit_account)).getText().toString(),
						((TextView) findViewById(R.id.edit_password)).getText().toString());
			}
		});
	}

	void login(final String account, final String password) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				ZhiyueModel model = application.getZhiyueModel();
				try {
					model.getApi().login(account, password);
					// Any exception from sign-in or from the user query, or a null user, counts as
					// failure.
					return model.queryUser(ExcuteType.REMOTE_FIRST, application.isNav(),
							application.isFixNav()) != null;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (done) {
					// Result code 1 is not Activity.RESULT_OK, which is -1, so a caller must
					// compare the result against 1.
					setResult(1);
					finish();
				} else {
					// On failure the screen stays open with the typed account and password still
					// in place.
					notice(R.string.login_fail);
				}
			}
		}.execute();
	}
}
