package com.dormevio.zhiyue.android.service;

/**
 * The running app: its name.
 */
public class AppPackage {

	/**
	 * This is set once at construction and has no setter.
	 */
	final String appName;

	public AppPackage(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}
}
