/*
 * Builds the app's shared objects once, when the process starts, and hands them out through
 * getters. onCreate creates them in dependency order: the settings, then the url builder, then the
 * API client, then the model that uses that client, and last the push notice service. A lifecycle
 * callback records which activity is resumed, and isAppInUse and getInUserActivity read that
 * record. The conversation id set through setChattingWith decides which conversation
 * onNewChattingMessage refreshes.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.service.AppPackage;
import com.dormevio.zhiyue.android.service.MessageNotifyServiceImpl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * The app's start: builds its settings, system managers, user settings, API client, model and push
 * notice service once, and tracks the screen in use.
 */
public class ZhiyueApplication extends Application {

	AppParams appParams;
	SystemManagers systemManagers;
	UserSettings userSettings;
	ZhiyueApi zhiyueApi;
	ZhiyueModel zhiyueModel;
	AppPackage appPackage;
	MessageNotifyServiceImpl messageNotifyService;
	/**
	 * Volatile so that a write made by the lifecycle callbacks is seen by callers on any other
	 * thread.
	 */
	volatile Activity inUseActivity;
	/**
	 * Volatile for the same reason; null means no conversation is open.
	 */
	volatile String chattingTaskId;

	@Override
	public void onCreate() {
		super.onCreate();
		appParams = new AppParams(this);
		// Must run before anything builds a url, because ZhiyueUrl.build reads the server from
		// these static settings.
		ZhiyueUrl.init(appParams);
		systemManagers = new SystemManagers(this);
		userSettings = new UserSettings(this);
		zhiyueApi = new ZhiyueApi(getCacheDir(), userSettings);
		// The image dir is the same one createScopedImageFetcher uses, so chat images and fetched
		// images share one place.
		zhiyueModel = new ZhiyueModel(zhiyueApi, new File(getFilesDir(), "audio").getPath(),
				systemManagers.getAppImageDir().getPath());
		appPackage = new AppPackage(getString(R.string.app_name));
		messageNotifyService = new MessageNotifyServiceImpl(this, userSettings);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityResumed(Activity activity) {
				inUseActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Clears only when the paused activity is still the recorded one, so a late pause
				// cannot wipe out an activity that resumed after it.
				if (inUseActivity == activity) {
					inUseActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public AppParams getBaseAppParams() {
		return appParams;
	}

	public String getBaseQQKey() {
		return appParams.getQqKey();
	}

	public String getBaseWxKey() {
		return appParams.getWxKey();
	}

	/**
	 * Null when the app has no QQ key.
	 */
	public QQSession getQqSession() {
		String key = getBaseQQKey();
		// A blank key such as "  " also gives null; otherwise each call creates a new Tencent
		// instance and session.
		return key == null || key.trim().length() == 0 ? null : new QQSession(Tencent.createInstance(key, this));
	}

	public MessageNotifyServiceImpl getMessageNotifyService() {
		return messageNotifyService;
	}

	public AppPackage getAppPackage() {
		return appPackage;
	}

	/**
	 * Whether a push for the app of this id is for this app.
	 */
	public boolean inchargeAppId(String appId) {
		// The id is read from the settings on each call, and a null appId gives false.
		return appParams.getAppId().equals(appId);
	}

	public ZhiyueAppContext getAppContext() {
		return new ZhiyueAppContext(this);
	}

	/**
	 * The screen in use, or null when none is.
	 */
	public Activity getInUserActivity() {
		return inUseActivity;
	}

	public boolean isAppInUse() {
		return inUseActivity != null;
	}

	/**
	 * The chat screen sets the conversation it shows, and null when it closes.
	 */
	public void setChattingWith(String taskId) {
		chattingTaskId = taskId;
	}

	public boolean isChattingWith(String taskId) {
		// taskId must not be null; while no chat is open, chattingTaskId is null and the result is
		// false.
		return taskId.equals(chattingTaskId);
	}

	/**
	 * Loads the open conversation's new messages; runs on the caller's thread.
	 */
	public void onNewChattingMessage() {
		// Copied once so that the check and the query below use the same value even if the chat
		// screen changes it meanwhile.
		String taskId = chattingTaskId;
		String userId = zhiyueModel.getUserId();
		if (taskId == null || userId == null) {
			return;
		}
		try {
			// A task with no manager makes manager null; the call that follows then throws, and
			// the catch swallows it like any other failure.
			ChattingMessageManager manager = zhiyueModel.getChattingMessageUserManager()
					.getManagers(userId).get(taskId);
			ChattingMessages messages = manager.getChattingMessages();
			// With no messages loaded yet, next is null and the server gives its latest page; each
			// page holds up to 20 messages.
			manager.queryChattingMessageList(ExcuteType.REMOTE_ONLY, null,
					messages == null ? null : messages.getNext(), 20, userId);
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the server once for the user's new-message counts; runs on the caller's thread.
	 */
	public void wakeUpNewMessageChecker() {
		try {
			// Any failure is dropped, so a caller cannot tell whether the counts were refreshed.
			zhiyueModel.getAppCountsManager().queryNewCounts();
		} catch (Exception e) {
		}
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public ZhiyueScopedImageFetcher createScopedImageFetcher() {
		// Each call makes a new fetcher over the shared image dir.
		return new ZhiyueScopedImageFetcher(systemManagers.getAppImageDir());
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public SystemManagers getSystemManager() {
		return systemManagers;
	}

	/**
	 * This and the getters below read the setting again on every call, so a changed system
	 * property takes effect at once.
	 */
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
