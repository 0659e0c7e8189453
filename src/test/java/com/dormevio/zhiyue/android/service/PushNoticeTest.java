/*
 * End-to-end tests of push handling. A push JSON is broadcast to PushMessageReceiver and handled
 * in the background, and each outcome is posted to the StubServer as a report whose result names
 * what happened. Tests steer the outcome through the notification settings in shared preferences,
 * the default time zone, whether an activity is showing and the signed-in user. The default zone
 * is restored after each test because atHour changes it.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

	/**
	 * Captured before any test changes the zone, and put back in restoreZone.
	 */
	final TimeZone zone = TimeZone.getDefault();
	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	StubServer server;

	@Before
	public void start() throws Exception {
		// Each test gets its own server, and push counts that server's reports.
		server = TestServer.start();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Sends a push as the push service does and waits for the given number of reports in all.
	 */
	List<String> push(String json, int reports) throws Exception {
		// The receiver's own action and extra key make this arrive as a real push would.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).putExtra(PushMessageReceiver.PAYLOAD, json));
		// reports counts every report so far in the test, so each call passes a running total.
		TestServer.until(() -> server.data().path("reports").size() >= reports);
		// Drains the main looper once more so that notifications, toasts and dialogs queued by the
		// handling are in place.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> results = new ArrayList<>();
		// Results keep the server's order; the last test sorts them because they may arrive in any
		// order.
		for (JsonNode report : server.data().path("reports")) {
			results.add(report.path("result").asText());
		}
		return results;
	}

	/**
	 * Builds a push of the given type with the message m followed by the type; pid 699604 passes
	 * the app id check that pid 1 fails in the last test.
	 */
	static String push(int type, String more) {
		return "{\"type\":" + type + ",\"pid\":699604,\"qmid\":1,\"msg\":\"m" + type + "\"" + more + "}";
	}

	Notification shown(String tag) {
		for (StatusBarNotification n : notifications.getActiveNotifications()) {
			if (tag.equals(n.getTag())) {
				return n.getNotification();
			}
		}
		return null;
	}

	/**
	 * Writes one notification setting into user_settings under the notice.null. key prefix.
	 */
	void setting(String key, boolean on) {
		app.getSharedPreferences("user_settings", 0).edit().putBoolean("notice.null." + key, on).apply();
	}

	static void atHour(int hour) {
		// Finds the zone offset that makes the local hour equal hour. For example, at 15 UTC,
		// asking for 23 gives (8 % 24 + 24) % 24 = 8. At 16 UTC, asking for 12 gives 20, which
		// becomes -4 so the offset stays within -12..12.
		int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
	}

	@Test
	public void articlePushFetchesTheArticleAndNotifies() throws Exception {
		// A type 1 push with aid 4 fetches the article and carries its JSON in the tap intent's
		// noticeJson extra.
		assertEquals("[NOTIFICATION]", push(push(1, ",\"aid\":4"), 1).toString());
		Notification article = shown("ARTICLE");
		assertEquals("m1", shadowOf(article).getContentText());
		assertTrue(shadowOf(article.contentIntent).getSavedIntent().getStringExtra("noticeJson").contains("地铁新线路"));
		// An unknown article fails the fetch and id 0 is reported as a wrong id; neither adds a
		// notification, so only one is shown.
		assertTrue(push(push(1, ",\"aid\":999"), 2).contains("ARTICLE_GET_FAIL"));
		assertTrue(push(push(1, ",\"aid\":0"), 3).contains("ARTICLE_WRONG_ID"));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void openingAnArticleNoticeShowsTheArticleAndEndsTheGroup() throws Exception {
		// A system notice goes first, so there is something grouped before the article is opened.
		push(push(3, ""), 1);
		push(push(1, ",\"aid\":4"), 2);
		// MainActivity, started with the saved tap intent, starts ArticleActivity, whose title
		// comes from the article in the notice.
		Intent open = shadowOf(shown("ARTICLE").contentIntent).getSavedIntent();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
		Intent article = shadowOf(main.get()).getNextStartedActivity();
		ActivityController<ArticleActivity> shown = Robolectric.buildActivity(ArticleActivity.class, article).setup();
		assertEquals("地铁新线路试运行", shown.get().getTitle().toString());
		// Both are destroyed so that no activity is showing when the next push comes.
		shown.pause().stop().destroy();
		main.pause().stop().destroy();
		// The new system notice shows only its own text and no grouped count, so opening the
		// article ended the earlier group.
		assertEquals("NOTIFICATION", push(push(3, ""), 3).get(2));
		assertEquals("m3", shadowOf(shown("SYSTEM_MESSAGE")).getContentText());
	}

	@Test
	public void groupedNoticesFollowTheSettings() throws Exception {
		// Types 3 and 5 share the SYSTEM_MESSAGE notification, whose text shows the count and the
		// latest message. Type 4 gets its own COMMENT_REPLY with the default sound, so two
		// notifications are shown.
		push(push(3, ""), 1);
		push(push(5, ""), 2);
		push(push(4, ""), 3);
		assertEquals("[2条] m5", shadowOf(shown("SYSTEM_MESSAGE")).getContentText());
		assertEquals(2, shadowOf(notifications).size());
		assertTrue((shown("COMMENT_REPLY").defaults & Notification.DEFAULT_SOUND) != 0);

		// With night mode on and a local hour of 23, the reply is still posted but without sound.
		setting("night", true);
		atHour(23);
		assertEquals("NOTIFICATION_NIGHT", push(push(4, ""), 4).get(3));
		assertEquals(0, shown("COMMENT_REPLY").defaults & Notification.DEFAULT_SOUND);
		// With the reply setting off, type 4 is ignored; with the master switch off, type 3 is
		// ignored too.
		setting("reply", false);
		assertEquals("IGNORED_NOT_NEED_NOTIFY", push(push(4, ""), 5).get(4));
		setting("switch", false);
		assertEquals("IGNORED_NOT_NEED_NOTIFY", push(push(3, ""), 6).get(5));

		// In daytime with an activity showing, the notice becomes the in-app toast built from
		// notice_in_app and the app name.
		setting("switch", true);
		atHour(12);
		Robolectric.buildActivity(Activity.class).setup();
		assertEquals("NOTIFICATION_INAPP", push(push(3, ""), 7).get(6));
		assertEquals("知悦：您有新的通知", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatPushesNotifyOrWakeTheChat() throws Exception {
		// Signs in and loads the user, u2001, whose chat managers are used below.
		app.getSharedPreferences("user_settings", 0).edit().putString("token", "t2001").apply();
		app.getZhiyueModel().queryUser(ExcuteType.REMOTE_ONLY, false, false);
		// A type 2 chat push while no chat is open posts NEW_MESSAGE.
		String chat = push(2, ",\"taskid\":\"task2\"");
		assertEquals("[NOTIFICATION]", push(chat, 1).toString());
		assertNotNull(shown("NEW_MESSAGE"));
		// Type 6 for a chat that is not open wakes the checker and sets that task's new count to
		// 1.
		assertEquals("PROCESSED_OK_WAKE_CHECKER", push(push(6, ",\"taskid\":\"task2\""), 2).get(1));
		assertEquals(Integer.valueOf(1), app.getZhiyueModel().getAppCountsManager().getNewCounts().get("task2"));

		ChattingMessageManager task1 = app.getZhiyueModel().getChattingMessageUserManager().getManagers("u2001").get("task1");
		// task1 is loaded first so its manager has a list to grow when the new server message
		// arrives.
		task1.queryStartup(20, "u2001", null);
		int before = task1.getChattingMessages().getMessages().size();
		server.data().withArray("mpMessages").addObject().put("id", "mp99").put("taskId", "task1").put("type", "text").put("message", "新消息");
		// Once task1 is the open chat, type 6 loads the new message into its manager, one more
		// than before.
		app.setChattingWith("task1");
		assertEquals("PROCESSED_OK_ON_NEW_MESSAGE", push(push(6, ",\"taskid\":\"task1\""), 3).get(2));
		assertEquals(before + 1, task1.getChattingMessages().getMessages().size());

		// With an activity showing, the same chat push is ignored because the app is in use.
		Robolectric.buildActivity(Activity.class).setup();
		assertEquals("IGNORED_FOR_INUSE", push(chat, 4).get(3));
	}

	@Test
	public void banSignsOutAndLeadsToLogin() throws Exception {
		app.getSharedPreferences("user_settings", 0).edit().putString("token", "t2001").apply();
		app.getZhiyueModel().queryUser(ExcuteType.REMOTE_ONLY, false, false);
		// The activity has to be showing for the dialog to appear and for the login screen to
		// start from it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("[BAN_OK]", push(push(7, ""), 1).toString());
		// Sign-out happens in the background, so the test waits until the model's user is cleared
		// before checking that the stored token is gone.
		TestServer.until(() -> app.getZhiyueModel().getUser() == null);
		assertNull(app.getSharedPreferences("user_settings", 0).getString("token", null));
		// The dialog takes the push message as its title; confirming it starts VipLoginActivity
		// from the showing activity.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("m7", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(VipLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rejectedPushesAreReportedAndNotShown() throws Exception {
		// A wrong app id, an unknown type, bad JSON and a blank payload give one report each. The
		// results are sorted because they may arrive in any order, and none of these posts a
		// notification.
		push("{\"type\":3,\"pid\":1,\"qmid\":1,\"msg\":\"x\"}", 1);
		push(push(99, ""), 2);
		push("{bad", 3);
		List<String> results = push(" ", 4);
		results.sort(null);
		assertEquals("[FAIL_PARSE_MESSAGE, IGNORED_FOR_APPID, IGNORED_FOR_MESSAGE_NULL, IGNORED_WRONG_TYPE]",
				results.toString());
		assertEquals(0, shadowOf(notifications).size());
	}
}
