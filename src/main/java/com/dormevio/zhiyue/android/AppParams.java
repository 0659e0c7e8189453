package com.dormevio.zhiyue.android;

import android.content.Context;

/**
 * The app's settings. Each is the system property "zhiyue.<name>" when that is set, else the
 * resource of the same name, and is read on every call.
 */
public class AppParams {

	/**
	 * The ad networks the headlines can carry.
	 */
	public enum AdType {
		BAIDU
	}

	final Context context;

	public AppParams(Context context) {
		this.context = context;
	}

	String setting(String name, int resId) {
		String value = System.getProperty("zhiyue." + name);
		// A property set to any value, even an empty one, is used instead of the resource.
		return value != null ? value : context.getString(resId);
	}

	/**
	 * The app's Chinese name.
	 */
	public String appChName() {
		// The name is read from the resource only; no "zhiyue.app_name" property is consulted.
		return context.getString(R.string.app_name);
	}

	/**
	 * The app's keys with QQ and WeChat; blank when it has none.
	 */
	public String getQqKey() {
		return setting("qqKey", R.string.qq_key);
	}

	public String getWxKey() {
		return setting("wxKey", R.string.wx_key);
	}

	/**
	 * The app's id on the server.
	 */
	public String getAppId() {
		return setting("appId", R.string.app_id);
	}

	/**
	 * Base url of the app's server, without a trailing slash.
	 */
	public String getServerUrl() {
		return setting("server", R.string.api_server);
	}

	public boolean showAd() {
		// Boolean.parseBoolean gives true only for "true" in any case; any other text or null
		// gives false.
		return Boolean.parseBoolean(setting("showAd", R.string.show_ad));
	}

	public AdType getAdType() {
		// AdType.valueOf matches the name exactly, so "baidu" throws IllegalArgumentException
		// rather than giving BAIDU.
		return AdType.valueOf(setting("adType", R.string.ad_type));
	}

	public boolean isNav() {
		return Boolean.parseBoolean(setting("nav", R.string.nav));
	}

	public boolean isFixNav() {
		return Boolean.parseBoolean(setting("fixNav", R.string.fix_nav));
	}
}
