package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app's data: the current user, and the managers of everything else.
 */
public class ZhiyueModel {

	final ZhiyueApi api;
	final AppClipManager appClipManager;
	volatile User user;

	public ZhiyueModel(ZhiyueApi api) {
		this.api = api;
		this.appClipManager = new AppClipManager(api);
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		return user == null ? null : user.getId();
	}

	public Vendors getVendors() {
		return user == null ? null : user.getVendors();
	}

	public AppClipManager getAppClipManager() {
		return appClipManager;
	}

	public List<ClipMeta> getAppClips() {
		return appClipManager.getAppClips();
	}

	/**
	 * Loads the current user as type says; it stays as it was when nothing is found.
	 */
	public User queryUser(ExcuteType type, boolean isNav, boolean isFixNav)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		VoUserMe userMe = api.queryUserMe(type, isNav, isFixNav);
		if (userMe != null) {
			user = new User(userMe);
		}
		return user;
	}
}
