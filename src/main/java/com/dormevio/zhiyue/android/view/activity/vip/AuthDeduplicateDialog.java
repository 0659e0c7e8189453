package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

/**
 * Says that the account a user tried to bind is bound to another user already.
 */
public class AuthDeduplicateDialog {

	final Activity activity;

	public AuthDeduplicateDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * With finishActivity, closing it finishes the screen with resultCode.
	 */
	public void show(final boolean finishActivity, final int resultCode) {
		// Only the OK button can finish the screen. Leaving the dialog by Back dismisses it
		// without setting a result.
		new AlertDialog.Builder(activity).setMessage(R.string.auth_deduplicate)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishActivity) {
							// The result is set before finish so that the caller's
							// onActivityResult receives it.
							activity.setResult(resultCode);
							activity.finish();
						}
					}
				}).show();
	}
}
