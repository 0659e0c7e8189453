/*
 * Turns incoming push message strings into status-bar notifications, in-app alerts, chat refreshes
 * or a forced logout, and reports the outcome of each message through UserClickCommiter. start
 * parses the JSON on a new thread and checks the type and app id, then addNotify routes by
 * NoticeType to the article, chat/system or ban paths. Chat and system pushes that reach the
 * status bar go through the synchronized makeNotify, which records them in noticeManager, cancels
 * the earlier notification of the same kind and posts a merged one. The final makeNotify overload
 * applies the user's switch, per-category and night settings before calling ZhiyueNotification.
 */
package com.dormevio.zhiyue.android.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter.MessageProcessResult;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class MessageNotifyServiceImpl {

	private static final String TAG = "MessageNotifyServiceImpl";

	ZhiyueApplication application;
	ArticleInfoLoader articleInfoLoader;
	NotificationManager mNotificationManager;
	/**
	 * Remembers earlier notices per push, so makeNotify can find the previous notification id to
	 * cancel and merge the new push with it.
	 */
	NoticeManager noticeManager;
	UserSettings userSettings;

	/**
	 * The user settings given here supply the user id and every notice switch that the filters
	 * below read.
	 */
	public MessageNotifyServiceImpl(ZhiyueApplication application, UserSettings userSettings) {
		this.application = application;
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		this.articleInfoLoader = new ArticleInfoLoader(zhiyueModel);
		this.mNotificationManager = application.getSystemManager().getNotificationManager();
		this.noticeManager = new NoticeManager();
		this.userSettings = userSettings;
	}

	/**
	 * Empties the remembered notices, so the next makeNotify finds no previous notice and cancels
	 * nothing.
	 */
	public void clearHistory() {
		this.noticeManager.clear();
	}

	private boolean inNight() {

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Night runs from 22:00 through 07:59 local time: hour 23 or 5 counts, hours 8 and 21 do
		// not.
		return (hour >= 0 && hour < 8) || hour >= 22;
	}

	/**
	 * Incremented on the caller's thread before the worker starts, and copied to a final local,
	 * because the Runnable can only capture final values and noticeId may change again before the
	 * thread runs.
	 */
	int noticeId = 0;

	public void start(final String message) {
		// A blank message is reported as IGNORED_FOR_MESSAGE_NULL without starting a thread.
		if (StringUtils.isNotBlank(message)) {

			noticeId++;
			final int currentNoticeId = noticeId;
			// Parsing and the article lookup in makeArticleNotify run on this new thread, off the
			// caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PushVO pushVO = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);
						if (pushVO != null) {
							NoticeType type = NoticeType.getNoticeType(pushVO.getType());
							if (type != null) {
								// The numeric pid is made a string for inchargeAppId; pushes meant
								// for another app id are only reported as IGNORED_FOR_APPID.
								String appId = "" + pushVO.getPid();
								AppPackage appPackage = application.getAppPackage();
								if (application.inchargeAppId(appId)) {
									addNotify(application.getAppContext().getContext(), type, message, pushVO, appPackage,
											currentNoticeId);
								} else {
									new UserClickCommiter(application).commitMessageNofity("unknown", message,
											MessageProcessResult.IGNORED_FOR_APPID);
								}
							} else {
								new UserClickCommiter(application).commitMessageNofity("unknown", message,
										MessageProcessResult.IGNORED_WRONG_TYPE);
							}
						} else {
							new UserClickCommiter(application).commitMessageNofity("unknown", message,
									MessageProcessResult.FAIL_PARSE_MESSAGE);
						}
					} catch (Exception e) {
						new UserClickCommiter(application).commitMessageNofity("unknown", message,
								MessageProcessResult.FAIL_PARSE_MESSAGE);
						e.printStackTrace();
					}

				}
			}).start();
		} else {
			new UserClickCommiter(application).commitMessageNofity("unknown", message,
					MessageProcessResult.IGNORED_FOR_MESSAGE_NULL);
		}
	}

	private void addNotify(Context context, NoticeType type, String message, PushVO pushVO, AppPackage appPackage,
			int currentNoticeId) {
		switch (type) {
		case ARTICLE:
			long aid = pushVO.getAid();
			makeArticleNotify(context, message, aid, pushVO, appPackage, currentNoticeId);
			break;
		case CHATTING:
		case SYSTEM_MESSAGE:
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
		case GROUP_CHATTING_MESSAGE:
			makeQmidNotify(context, message, pushVO, appPackage, type, currentNoticeId);

			break;
		case BAN:
			makeBanNotice(context, message, pushVO);
			break;
		default:
			new UserClickCommiter(application).commitMessageNofity("unknown", message,
					MessageProcessResult.IGNORED_WRONG_TYPE);
			break;
		}

	}

	/**
	 * The raw message is posted to banHander so the dialog is built on that handler's thread; the
	 * logout starts right away without waiting for the dialog.
	 */
	private void makeBanNotice(Context context, String message, PushVO pushVO) {
		Bundle bundle = new Bundle();
		bundle.putString("MSG", message);
		Message msg = new Message();
		msg.setData(bundle);
		this.banHander.sendMessage(msg);
		new VipLogout(context).execute();
		new UserClickCommiter(application).commitMessageNofity("unknown", message, MessageProcessResult.BAN_OK);
	}

	// Shows the ban message as a dialog over the activity currently in use
	@SuppressWarnings("unused")
	Handler banHander = new Handler(new Handler.Callback() {

		// Re-parses the JSON stored under "MSG" to use its msg as the title. Nothing is shown when
		// no activity is in use, and parse or dialog errors are swallowed. The Handler has no
		// explicit Looper, so it runs on the Looper of the thread that constructs this service.
		@Override
		public boolean handleMessage(Message message) {
			Activity activity = application.getInUserActivity();
			if (activity != null) {
				String msg = message.getData().getString("MSG");
				try {
					PushVO pushVO = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), msg, PushVO.class);
					AlertDialog.Builder builder = new AlertDialog.Builder(application.getInUserActivity())
							.setTitle(pushVO.getMsg())

							.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

									// Opens the login screen from whichever activity is in use at
									// click time, not the one that showed the dialog.
									VipLoginActivity.start(application.getInUserActivity());

								}
							});

					AlertDialog alert = builder.create();
					// Only outside touches are blocked; cancelability by other means is left
					// unchanged.
					alert.setCanceledOnTouchOutside(false);
					alert.show();
				} catch (Exception e) {
				}

			}
			return false;
		}
	});

	/**
	 * Pushes with qmid 0 are dropped with no report. Group chat pushes never notify: they refresh
	 * the open chat or wake the checker. Chatting pushes notify only when the app is not in use.
	 * Other kinds notify when the app is not in use, otherwise show an in-app notice, and wake the
	 * checker either way.
	 */
	private void makeQmidNotify(Context context, String message, PushVO pushVO, AppPackage appPackage, NoticeType type,
			int currentNoticeId) {
		if (pushVO.getQmid() != 0) {
			if (type == NoticeType.GROUP_CHATTING_MESSAGE) {
				String taskid = "" + pushVO.getTaskid();
				if (application.isChattingWith(taskid)) {
					application.onNewChattingMessage();
					new UserClickCommiter(application).commitMessageNofity(pushVO.getTaskid(), message,
							MessageProcessResult.PROCESSED_OK_ON_NEW_MESSAGE);
				} else {
					application.wakeUpNewMessageChecker();
					new UserClickCommiter(application).commitMessageNofity(pushVO.getTaskid(), message,
							MessageProcessResult.PROCESSED_OK_WAKE_CHECKER);
				}

			} else if (type == NoticeType.CHATTING) {
				if (!application.isAppInUse()) {
					makeNotify(context, message, type, pushVO, appPackage, currentNoticeId);
				} else {
					new UserClickCommiter(application).commitMessageNofity(pushVO.getTaskid(), message,
							MessageProcessResult.IGNORED_FOR_INUSE);
				}

			} else {

				if (!application.isAppInUse()) {
					makeNotify(context, message, type, pushVO, appPackage, currentNoticeId);
				} else {
					String userId = userSettings.getUserId();
					// Passing inuse as true makes any NEW_MESSAGE show type fail here, so only the
					// other show types can get an in-app notice.
					boolean needNofity = needNofity(message, userId, type, true);
					if (needNofity) {
						// toNotification is false so a night block is itself reported as
						// IGNORED_NOT_NEED_NOTIFY_NIGHT; nothing else reports this case.
						boolean forbiddenNight = isForbiddenNight(message, userId, false);
						if (!forbiddenNight) {
							ZhiyueNotification.notifyInApp(context, userSettings, type, currentNoticeId,
									appPackage.getAppName());
							new UserClickCommiter(application).commitMessageNofity("unknown", message,
									MessageProcessResult.NOTIFICATION_INAPP);
						}
					}
				}
				application.wakeUpNewMessageChecker();
			}
		}
	}

	/**
	 * Requires a non-zero aid and a found article JSON, reporting ARTICLE_WRONG_ID or
	 * ARTICLE_GET_FAIL otherwise. The article JSON is embedded in pushVO and serialized as the
	 * intent data. This path skips noticeManager, so article notifications are neither merged nor
	 * cancelled.
	 */
	private void makeArticleNotify(Context context, String message, long aid, PushVO pushVO, AppPackage appPackage,
			int currentNoticeId) {
		String intentJson = null;
		if (aid != 0) {
			String articleJson = articleInfoLoader.getArticleJson("" + aid);
			if (articleJson == null) {
				Log.i(TAG, "fetch json of :" + aid + " not found");
				new UserClickCommiter(application).commitMessageNofity("" + aid, message,
						MessageProcessResult.ARTICLE_GET_FAIL);
				return;
			}
			pushVO.setArticleContent(articleJson);
			try {
				intentJson = JsonWriter.writeValue(pushVO);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
				new UserClickCommiter(application).commitMessageNofity("" + aid, message + articleJson,
						MessageProcessResult.ARTICLE_JSON_FAIL);
				return;
			}
		} else {
			new UserClickCommiter(application).commitMessageNofity("" + aid, message,
					MessageProcessResult.ARTICLE_WRONG_ID);
			return;
		}
		String noticeTag = NoticeManager.getNoticeShowType(NoticeType.ARTICLE).toString();

		makeNotify(context, message, NoticeType.ARTICLE, noticeTag, intentJson, pushVO.getMsg(), appPackage,
				currentNoticeId);

	}

	/**
	 * Synchronized because each start call runs on its own thread; lookup, add and cancel on
	 * noticeManager must not interleave. Example: previous notice id 3, new id 4: id 3 is read
	 * before the add, the merged push is serialized, tag plus id 3 is cancelled, then id 4 is
	 * posted with formatMessage text.
	 */
	private synchronized void makeNotify(Context context, String message, NoticeType noticeType, PushVO pushVO,
			AppPackage appPackage, int currentNoticeId) {

		Notice.ShowType noticeShowType = NoticeManager.getNoticeShowType(noticeType);

		Notice preNotices = noticeManager.get(pushVO);
		// -1 means no previous notice exists, so nothing is cancelled.
		int preNoticeId = -1;
		if (preNotices != null) {
			preNoticeId = preNotices.getLastNoticeId();
		}

		Notice currentNotice = noticeManager.add(pushVO, currentNoticeId);
		assert currentNotice != null;
		PushVO megeredPushVo = currentNotice.megerToPush();
		String intentJson;
		try {
			intentJson = JsonWriter.writeValue(megeredPushVo);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			new UserClickCommiter(application).commitMessageNofity("unknown", message,
					MessageProcessResult.OTHER_JSON_FAIL);
			return;
		}

		String noticeTag = noticeShowType.toString();

		// Cancelling only after the JSON is written means a serialization failure leaves the
		// previous notification in place.
		if (preNoticeId != -1) {
			cancelNotice(context, preNoticeId, noticeTag);
		}

		String msg = currentNotice.formatMessage();

		makeNotify(context, message, noticeType, noticeTag, intentJson, msg, appPackage, currentNoticeId);
	}

	private void cancelNotice(Context context, int noticeId, String tag) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only a notification posted with this exact tag and id.
		notificationManager.cancel(tag, noticeId);
	}

	/**
	 * True only when the user's "night" setting, default false, is on and inNight holds. With
	 * toNotification true no report is made, because the caller still posts a silent notification
	 * and reports NOTIFICATION_NIGHT itself.
	 */
	private boolean isForbiddenNight(String message, String userId, boolean toNotification) {

		boolean result = false;

		boolean notNoticeInNight = userSettings.getBoolNoticeSetting(userId, "night", false);
		if (notNoticeInNight) {
			if (inNight()) {
				if (!toNotification) {
					new UserClickCommiter(application).commitMessageNofity("unknown", message,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY_NIGHT);
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * The "switch" setting gates everything; then the show type picks the key "msg", "reply" or
	 * "sys", and any other show type passes. Each refusal is reported once as
	 * IGNORED_NOT_NEED_NOTIFY, so callers only act on a true result.
	 */
	private boolean needNofity(String message, String userId, NoticeType noticeType, boolean inuse) {

		boolean result = false;

		boolean needNofity = userSettings.getBoolNoticeSetting(userId, "switch");

		if (!needNofity) {
			new UserClickCommiter(application).commitMessageNofity("unknown", message,
					MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
		} else {

			Notice.ShowType noticeShowType = NoticeManager.getNoticeShowType(noticeType);

			switch (noticeShowType) {
			case NEW_MESSAGE:
				// With inuse true this case always refuses, whatever the "msg" setting holds.
				if (inuse || !userSettings.getBoolNoticeSetting(userId, "msg")) {
					new UserClickCommiter(application).commitMessageNofity("unknown", message,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
					break;
				}
				result = true;
				break;
			case COMMENT_REPLY:
				if (!userSettings.getBoolNoticeSetting(userId, "reply")) {
					new UserClickCommiter(application).commitMessageNofity("unknown", message,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
					break;
				}
				result = true;
				break;
			case SYSTEM_MESSAGE:
				if (!userSettings.getBoolNoticeSetting(userId, "sys")) {
					new UserClickCommiter(application).commitMessageNofity("unknown", message,
							MessageProcessResult.IGNORED_NOT_NEED_NOTIFY);
					break;
				}
				result = true;
				break;
			default:
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Refusals are already reported inside needNofity. At night the notification is still posted,
	 * only without sound, and reported as NOTIFICATION_NIGHT instead of NOTIFICATION.
	 */
	private void makeNotify(Context context, String message, NoticeType noticeType, String tag, String intentJson,
			String msg, AppPackage appPackage, int currentNoticeId) {

		String userId = userSettings.getUserId();

		if (needNofity(message, userId, noticeType, false)) {
			boolean noSound = isForbiddenNight(message, userId, true);
			ZhiyueNotification.notify(context, userSettings, noticeType, currentNoticeId, tag, appPackage.getAppName(),
					msg, intentJson, noSound);
			if (noSound) {

				new UserClickCommiter(application).commitMessageNofity("unknown", message,
						MessageProcessResult.NOTIFICATION_NIGHT);
			} else {

				new UserClickCommiter(application).commitMessageNofity("unknown", message,
						MessageProcessResult.NOTIFICATION);
			}
		}

	}

}
