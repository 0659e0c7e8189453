package com.dormevio.zhiyue.android.service;

/**
 * The running app: its id on the server and its name.
 */
public class AppPackage {

	final String appId;
	final String appName;

	public AppPackage(String appId, String appName) {
		this.appId = appId;
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}
}
