package com.dormevio.zhiyue.android.view.activity.community;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity of another app that takes a share: its package, its label and the intent that
 * opens it.
 */
public class ShareAppInfo {

	final String pkgName;
	final String appLabel;
	final Intent intent;

	ShareAppInfo(String pkgName, String appLabel, Intent intent) {
		this.pkgName = pkgName;
		this.appLabel = appLabel;
		this.intent = intent;
	}

	/**
	 * The activities that handle the intent, each with an intent of its own.
	 */
	public static List<ShareAppInfo> collectAppInfo(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ShareAppInfo> infos = new ArrayList<ShareAppInfo>();
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
			String pkgName = resolveInfo.activityInfo.packageName;
			Intent target = new Intent(intent).setComponent(new ComponentName(pkgName,
					resolveInfo.activityInfo.name));
			infos.add(new ShareAppInfo(pkgName, String.valueOf(resolveInfo.loadLabel(packageManager)),
					target));
		}
		return infos;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public Intent getIntent() {
		return intent;
	}
}
