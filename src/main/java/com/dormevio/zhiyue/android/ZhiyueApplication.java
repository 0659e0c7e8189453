package com.dormevio.zhiyue.android;

import android.app.Application;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.io.File;

/**
 * The app's start: builds its settings, system managers, user settings, API client and model
 * once.
 */
public class ZhiyueApplication extends Application {

	AppParams appParams;
	SystemManagers systemManagers;
	UserSettings userSettings;
	ZhiyueApi zhiyueApi;
	ZhiyueModel zhiyueModel;

	@Override
	public void onCreate() {
		super.onCreate();
		appParams = new AppParams(this);
		ZhiyueUrl.init(appParams);
		systemManagers = new SystemManagers(this);
		userSettings = new UserSettings(this);
		zhiyueApi = new ZhiyueApi(getCacheDir(), userSettings);
		zhiyueModel = new ZhiyueModel(zhiyueApi, new File(getFilesDir(), "audio").getPath(),
				systemManagers.getAppImageDir().getPath());
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		return new ZhiyueScopedImageFetcher(systemManagers.getAppImageDir());
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	public boolean showAd() {
		return appParams.showAd();
	}

	public AppParams.AdType getAdType() {
		return appParams.getAdType();
	}

	public boolean isNav() {
		return appParams.isNav();
	}

	public boolean isFixNav() {
		return appParams.isFixNav();
	}
}
