/*
 * A caller opens this screen through startForResult with a hint text, which onCreate shows above
 * the phone field. Tapping bind passes the typed number to bind. Its background task calls the
 * server and then reloads the user remote-first. onPostExecute, on the UI thread, then either
 * closes the screen or shows a failure notice.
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
 * Binds a phone to the signed-in user on the server; bound, the model holds the user again with
 * its phone and the screen finishes with RESULT_OK.
 */
public class VipBindPhoneActivity extends FrameActivity {

	/**
	 * Intent extra key under which startForResult stores the hint and onCreate reads it back.
	 */
	static final String Hint = "hint";

	public static void startForResult(Activity activity, int requestCode, String hint) {
		activity.startActivityForResult(new Intent(activity, VipBindPhoneActivity.class).putExtra(
				Hint, hint), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_bind_phone);
		initSlidingMenu(false);
		((TextView) findViewById(R.id.text_hint)).setText(getIntent().getStringExtra(Hint));
		findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bind(((TextView) findViewById(R.id.edit_phone)).getText().toString());
			}
		});
	}

	void bind(final String phone) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				ZhiyueModel model = application.getZhiyueModel();
				try {
					model.getApi().bindPhone(phone);
					// Success needs both steps: a bind call that throws, or a user query that
					// returns null, gives false.
					return model.queryUser(ExcuteType.REMOTE_FIRST, application.isNav(),
							application.isFixNav()) != null;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (done) {
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the screen stays open with the typed number still in the field,
					// so bind can be tapped again.
					notice(R.string.action_fail);
				}
			}
		}.execute();
	}
}
