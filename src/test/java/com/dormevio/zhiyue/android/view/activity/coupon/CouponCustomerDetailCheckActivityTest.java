/*
 * Exercises CouponCustomerDetailCheckActivity against the test server: opening a coupon by id or
 * by JSON, expired and unknown coupons, taking one through sign-in and phone binding, keeping the
 * taken state across recreation, cancelling it from the code screen, and the shop's call, report
 * and detail actions. Screens started along the way are launched from their intents by launch(),
 * filled by submit(), and their results fed back through receiveResult. Server data persists
 * within a test, so a second take of the same coupon sees the first.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailCheckActivity.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.utils.UserSettings;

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
public class CouponCustomerDetailCheckActivityTest {

	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();

	@Test
	public void opensByIdOrJsonAndAnExpiredOneCloses() throws Exception {
		TestServer.start();
		CouponCustomerDetailCheckActivity detail = open("k1").get();
		// text() joins the five views with single spaces, so this checks title, dates, counts,
		// shop name and phone at once.
		assertEquals("满100减20 2024-01-01 至 2099-12-31 共10张，剩余3张 街角咖啡 021-12345678", text(detail,
				R.id.text_coupon_title, R.id.text_coupon_date, R.id.text_coupon_count, R.id.text_shop_name, R.id.text_shop_phone));
		ImageView image = (ImageView) ((LinearLayout) detail.findViewById(R.id.lay_coupon_images)).getChildAt(0);
		TestServer.until(() -> image.getDrawable() != null);
		assertTrue(shown(detail, R.id.lay_shop));

		// start() relaunches from the already loaded meta instead of an id; that path hides the
		// shop block.
		start(detail, detail.couponItemMeta, false, 0);
		Activity byJson = launch(shadowOf(detail).getNextStartedActivity());
		assertEquals("满100减20", text(byJson, R.id.text_coupon_title));
		assertFalse(shown(byJson, R.id.lay_shop));

		Activity expired = open("k3").get();
		assertEquals("优惠券已失效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		confirm();
		assertTrue(expired.isFinishing());
		// A blank id yields no intent at all, while an unknown id opens and then fails.
		assertNull(buildIntent(app, " "));
		Activity missing = launch(buildIntent(app, "nope"));
		TestServer.until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(missing, R.id.body));
	}

	@Test
	public void anonymousSignsInBindsAPhoneAndTakesOnce() throws Exception {
		TestServer.start();
		// No token is stored here, so taking the coupon needs a sign-in first.
		app.getZhiyueModel().queryUser(ExcuteType.REMOTE_FIRST, false, false);
		CouponCustomerDetailCheckActivity detail = open("k1").get();
		detail.findViewById(R.id.btn_take_coupon).performClick();
		confirm();
		Intent login = shadowOf(detail).getNextStartedActivity();
		// The login screen ends with result code 1, and it is that code, not RESULT_OK, that the
		// detail screen answers by starting the phone bind screen.
		assertEquals(1, shadowOf(submit(login, R.id.btn_login, "老王", "654321")).getResultCode());
		shadowOf(detail).receiveResult(login, 1, null);
		Intent bind = shadowOf(detail).getNextStartedActivity();
		submit(bind, R.id.btn_bind, "13900000002");
		shadowOf(detail).receiveResult(bind, Activity.RESULT_OK, null);
		TestServer.until(() -> shown(detail, R.id.btn_check_coupon));
		// The remaining count drops from 3 to 2 after the take.
		assertEquals("共10张，剩余2张 领取成功", text(detail, R.id.text_coupon_count) + " " + ShadowToast.getTextOfLatestToast());
		detail.finish();
		// Finishing hands the coupon id and the new remaining count back to the caller.
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals("k1 2", result.getStringExtra(CouponId) + " " + result.getIntExtra(CouponLeft, -1));

		open("k1").get().findViewById(R.id.btn_take_coupon).performClick();
		TestServer.until(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void takenSurvivesARestoreAndCancellingBringsTheTakeButtonBack() throws Exception {
		StubServer server = signedInServer();
		ActivityController<CouponCustomerDetailCheckActivity> controller = open("k1");
		controller.get().findViewById(R.id.btn_take_coupon).performClick();
		TestServer.until(() -> shown(controller.get(), R.id.btn_check_coupon));
		// The request count is kept so the recreated screen can be shown to make no new request.
		int requests = server.log().size();
		CouponCustomerDetailCheckActivity detail = controller.recreate().get();
		assertEquals("共10张，剩余2张", text(detail, R.id.text_coupon_count));
		assertEquals(requests, server.log().size());

		detail.findViewById(R.id.btn_check_coupon).performClick();
		Intent qr = shadowOf(detail).getNextStartedActivity();
		Activity code = submit(qr, R.id.btn_cancel_coupon);
		// The code screen shows the number of the taken coupon and ends with RESULT_OK after the
		// cancel.
		assertEquals(detail.takedCouponItemMeta.getNum(), text(code, R.id.text_coupon_num));
		assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
		shadowOf(detail).receiveResult(qr, Activity.RESULT_OK, null);
		assertTrue(shown(detail, R.id.btn_take_coupon));
		// Cancelling returns the coupon on the server, so the remaining count is back at 3.
		assertEquals(3, server.data().at("/coupons/0/left").asInt());
	}

	@Test
	public void shopIsCalledReportedOpenedAndFetchedOnce() throws Exception {
		StubServer server = TestServer.start();
		CouponCustomerDetailCheckActivity detail = open("k2").get();
		TestServer.until(() -> shown(detail, R.id.lay_shop));
		detail.findViewById(R.id.btn_call).performClick();
		confirm();
		assertEquals("tel:021-87654321", shadowOf(detail).getNextStartedActivity().getDataString());
		// The call is also reported to the server as a click on shop s2.
		TestServer.until(() -> "s2".equals(server.data().at("/clicks/0/itemId").asText()));
		detail.findViewById(R.id.lay_shop).performClick();
		assertEquals("面包房", launch(shadowOf(detail).getNextStartedActivity()).getTitle());

		assertTrue(shown(open("k2").get(), R.id.lay_shop));
		// Reopening k2 shows the shop again, yet the log holds a single shop request, so the
		// second screen reuses the first fetch.
		assertEquals(1, server.log().stream().filter(l -> l.startsWith("GET /api/shop")).count());
	}

	@Test
	public void otherLoginResultsAreIgnoredAndAFailedTakeNotices() throws Exception {
		StubServer server = signedInServer();
		CouponCustomerDetailCheckActivity detail = open("k1").get();
		// A login result with no take pending starts nothing.
		detail.onActivityResult(REQUEST_CODE_LOGIN_FOR_COUPON, Activity.RESULT_OK, null);
		assertNull(shadowOf(detail).getNextStartedActivity());
		server.stop();
		detail.findViewById(R.id.btn_take_coupon).performClick();
		TestServer.until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(detail, R.id.btn_take_coupon));
	}

	StubServer signedInServer() throws Exception {
		StubServer server = TestServer.start();
		// The token is stored before queryUser so the loaded user is signed in.
		new UserSettings(app).setToken("t2001");
		app.getZhiyueModel().queryUser(ExcuteType.REMOTE_FIRST, false, false);
		return server;
	}

	ActivityController<CouponCustomerDetailCheckActivity> open(String couponId) throws Exception {
		ActivityController<CouponCustomerDetailCheckActivity> controller = Robolectric.buildActivity(CouponCustomerDetailCheckActivity.class, buildIntent(app, couponId)).setup();
		// Waiting for couponItemMeta makes sure the coupon has loaded before the caller touches
		// the screen.
		TestServer.until(() -> controller.get().couponItemMeta != null);
		return controller;
	}

	// fills the screen's edit fields, presses the button, waits for the end
	static Activity submit(Intent intent, int button, String... texts) throws Exception {
		Activity activity = launch(intent);
		int t = 0;
		// Texts are used in the fixed order account, password, phone, skipping fields the screen
		// lacks, so login takes two texts and the bind screen one; a screen needs one text for
		// each field it has.
		for (int id : new int[] { R.id.edit_account, R.id.edit_password, R.id.edit_phone }) {
			if (activity.findViewById(id) != null) {
				((TextView) activity.findViewById(id)).setText(texts[t++]);
			}
		}
		activity.findViewById(button).performClick();
		TestServer.until(activity::isFinishing);
		return activity;
	}

	static Activity launch(Intent intent) throws Exception {
		// The activity class is resolved from the intent's component name, so any explicit intent
		// can be launched.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive click posts before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int... ids) {
		String text = "";
		for (int id : ids) {
			text += " " + ((TextView) activity.findViewById(id)).getText();
		}
		// Each text is prefixed with a space, and trim drops the leading one.
		return text.trim();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
