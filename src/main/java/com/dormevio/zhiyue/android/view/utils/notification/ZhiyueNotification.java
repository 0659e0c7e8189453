/*
 * Turns a push notice into either a short toast inside the running app or a system notification
 * that reopens MainActivity with the notice's JSON and type when tapped. notifyInApp moves the
 * toast onto the main looper, so the caller's thread does not matter. notify builds and posts the
 * notification directly through NotificationManager. On Android O and later it first registers one
 * shared channel and builds on it, and it decides on sound for each call from noSound.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;

/**
 * Shows push notices: as system notifications that open the app with the push, or inside the
 * running app. Both may be called from any thread.
 */
public class ZhiyueNotification {

	/**
	 * Channel id used by every notification posted here; re-creating a channel with an id that
	 * already exists does not add a second channel, so notify can register it on every call.
	 */
	static final String CHANNEL = "notice";
	/**
	 * Extra keys that MainActivity's launching intent carries; NOTICE_TYPE holds
	 * noticeType.name(), the enum constant's name as text.
	 */
	public static final String NOTICE_JSON = "noticeJson";
	public static final String NOTICE_TYPE = "noticeType";

	public static void notifyInApp(final Context context, UserSettings userSettings,
			NoticeType noticeType, int noticeId, final String appName) {
		// Toasts need a thread with a Looper, so the work is posted to the main looper's Handler
		// and runs later on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// The app name fills the format argument of R.string.notice_in_app.
				Toast.makeText(context, context.getString(R.string.notice_in_app, appName),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * noticeId serves as both the notification id and the PendingIntent request code, so notices
	 * with different ids keep separate tap intents, while a repeat of the same tag and id replaces
	 * the one already shown.
	 */
	public static void notify(Context context, UserSettings userSettings, NoticeType noticeType,
			int noticeId, String tag, String appName, String msg, String intentJson, boolean noSound) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist only from API 26; older builders take no channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// NEW_TASK lets a non-activity context start the activity; CLEAR_TOP brings an existing
		// MainActivity forward instead of stacking another on top.
		Intent intent = new Intent(context, MainActivity.class).putExtra(NOTICE_JSON, intentJson)
				.putExtra(NOTICE_TYPE, noticeType.name())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT makes a repeated noticeId refresh the extras of the existing
		// PendingIntent; FLAG_IMMUTABLE is added only from API 23, where it exists. Auto-cancel
		// removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appName).setContentText(msg)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, noticeId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT
								| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
		// The default sound is set only when sound is wanted; otherwise no defaults are set and
		// the notice is silent.
		if (!noSound) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// Tag and noticeId together identify the notification, so posting again with both equal
		// updates it in place.
		manager.notify(tag, noticeId, builder.build());
	}
}
