/*
 * Creates, once, the data managers that sit on the API client, and keeps track of the signed-in
 * user. The constructor wires the managers together so that ClipManager works with the same
 * article, user, counts and app-clip managers the getters hand out. The current user is set only
 * by queryUser and cleared by logout, and getUserId and getVendors give null while nobody is
 * signed in. log runs on a thread of its own, while logout and queryUser block the thread that
 * calls them.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.manager.AppClipManager;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ArticleManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.CoverManager;
import com.dormevio.zhiyue.android.model.manager.MyCouponManager;
import com.dormevio.zhiyue.android.model.manager.OrderManagers;
import com.dormevio.zhiyue.android.model.manager.UserManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app's data: the current user, and the managers of everything else.
 */
public class ZhiyueModel {

	final ZhiyueApi api;
	final AppClipManager appClipManager;
	/**
	 * Created by field initializers, which run before the constructor body, so these are not null
	 * when they are passed to ClipManager.
	 */
	final ArticleManager articleManager = new ArticleManager();
	final UserManager userManager = new UserManager();
	final AppCountsManager appCountsManager;
	final ClipManager clipManager;
	final ChattingMessageUserManager chattingMessageUserManager;
	final CoverManager coverManager;
	final MyCouponManager myCouponManager;
	final OrderManagers orderManagers = new OrderManagers();
	/**
	 * Volatile because it is read from other threads, for example by
	 * ZhiyueApplication.onNewChattingMessage.
	 */
	volatile User user;

	/**
	 * Sent and received chat audio is kept in audioDir, images in imgDir (the image cache).
	 */
	public ZhiyueModel(ZhiyueApi api, String audioDir, String imgDir) {
		this.api = api;
		this.appClipManager = new AppClipManager(api);
		this.appCountsManager = new AppCountsManager(api);
		// appClipManager and appCountsManager are assigned above because they are passed in here;
		// moving this line up would pass null.
		this.clipManager = new ClipManager(api, articleManager, userManager, appCountsManager,
				appClipManager, new ArticleAbstractTransform(100), new HtmlParserImpl(), 3);
		// Sent and received chat media is saved in these dirs.
		this.chattingMessageUserManager = new ChattingMessageUserManager(api, audioDir, imgDir);
		this.coverManager = new CoverManager(api);
		this.myCouponManager = new MyCouponManager(api);
	}

	public CoverManager getCoverManager() {
		return coverManager;
	}

	public ChattingMessageUserManager getChattingMessageUserManager() {
		return chattingMessageUserManager;
	}

	public ArticleManager getArticleManager() {
		return articleManager;
	}

	public ZhiyueApi getApi() {
		return api;
	}

	public MyCouponManager getMyCouponManager() {
		return myCouponManager;
	}

	public OrderManagers getOrderManagers() {
		return orderManagers;
	}

	public AppCountsManager getAppCountsManager() {
		return appCountsManager;
	}

	public ClipManager getClipManager() {
		return clipManager;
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
	 * Logs a user action on the server, in the background; a failed log is dropped.
	 */
	public void log(final LoggerProvider.Type type, final LoggerProvider.Action action,
			final String articleId, final LoggerProvider.Target target, final LoggerProvider.Result result) {
		// Starts a new thread on every call. Each enum is sent by its name, so Target.weixin
		// becomes "weixin".
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A null enum argument throws here, inside the thread, and that log is dropped
					// along with any network failure.
					api.log(type.name(), action.name(), articleId, target.name(), result.name());
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Signs the user out on the server, and here even when the server cannot be reached.
	 */
	public void logout() {
		try {
			api.logout();
		} catch (Exception e) {
		}
		// Cleared whether or not the server answered; api.logout has already removed the token,
		// the user id and the stored user.
		user = null;
	}

	/**
	 * Loads the current user as type says; it stays as it was when nothing is found.
	 */
	public User queryUser(ExcuteType type, boolean isNav, boolean isFixNav)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// When a user is found, this also stores its id in the user settings.
		VoUserMe userMe = api.queryUserMe(type, isNav, isFixNav);
		// With LOCAL and no stored copy, userMe is null, so an already signed-in user stays as it
		// was.
		if (userMe != null) {
			user = new User(userMe);
		}
		return user;
	}
}
