package com.dormevio.zhiyue.android.system;

import android.content.Context;

/**
 * The system services and folders the app uses.
 */
public class SystemManagers {

	final Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}
}
