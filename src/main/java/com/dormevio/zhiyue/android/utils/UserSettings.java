package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps for its user between runs: the server's token for this device, the current
 * user's id, and each user's notice switches.
 */
public class UserSettings {

	final SharedPreferences preferences;

	public UserSettings(Context context) {
		// MODE_PRIVATE keeps the file to this app, and every key below lives in this one file.
		preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	public String getToken() {
		return preferences.getString("token", null);
	}

	public void setToken(String token) {
		// apply writes to disk in the background, while a read right after it already sees the new
		// value.
		preferences.edit().putString("token", token).apply();
	}

	public String getUserId() {
		return preferences.getString("userId", null);
	}

	public void setUserId(String userId) {
		preferences.edit().putString("userId", userId).apply();
	}

	/**
	 * A notice switch of the user: "switch" (all notices), "msg", "reply" and "sys" are on unless
	 * turned off.
	 */
	public boolean getBoolNoticeSetting(String userId, String key) {
		return getBoolNoticeSetting(userId, key, true);
	}

	public boolean getBoolNoticeSetting(String userId, String key, boolean defaultValue) {
		// Keys take the form "notice.<userId>.<key>", so each user's switches are separate. A null
		// userId gives "notice.null.<key>".
		return preferences.getBoolean("notice." + userId + "." + key, defaultValue);
	}
}
