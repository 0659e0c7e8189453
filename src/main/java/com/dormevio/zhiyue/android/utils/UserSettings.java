package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps for its user between runs: the server's token for this device.
 */
public class UserSettings {

	final SharedPreferences preferences;

	public UserSettings(Context context) {
		preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	public String getToken() {
		return preferences.getString("token", null);
	}

	public void setToken(String token) {
		preferences.edit().putString("token", token).apply();
	}
}
