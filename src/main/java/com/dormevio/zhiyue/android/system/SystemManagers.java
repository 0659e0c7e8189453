package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * The system services and folders the app uses.
 */
public class SystemManagers {

	final Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}

	/**
	 * Whether some activity takes the intent.
	 */
	public static boolean intentCanBeHandled(Context context, Intent intent) {
		// Only activities are searched, so an intent that only a service or receiver takes still
		// counts as unhandled.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static int sdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The app's own folder of images: the disk copies of the images it shows.
	 */
	public File getAppImageDir() {
		File dir = new File(context.getFilesDir(), "images");
		// The folder is made on every call when missing, and an existing folder is left as it is.
		dir.mkdirs();
		return dir;
	}
}
