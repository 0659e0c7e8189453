package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The app's dialogs.
 */
public class CuttDialog {

	public interface ConfirmCallback {
		void onClick(View v);
	}

	/**
	 * Shows a dialog asking to confirm; the callback hears the confirm button. With showCancel it
	 * also has a cancel button. The inflater is not needed by this plain dialog.
	 */
	public static AlertDialog createConfirmDialog(Activity activity, LayoutInflater inflater,
			String title, String message, String confirmText, boolean showCancel,
			final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the positive button here, so the callback gets the confirm
						// button's view.
						callback.onClick(((AlertDialog) dialog).getButton(which));
					}
				});
		if (showCancel) {
			// A null listener means cancel only dismisses the dialog.
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		return builder.show();
	}
}
