/*
 * Drives the share dialog of an ArticleActivity showing article 4 against the test server, one
 * target at a time: WeChat and moments, Weibo and Renren with their bind flow, email, SMS, QQ, and
 * the text cuts of an app share. The @Before step stores a token, loads the user and a clip, then
 * opens the article, while system properties decide which app keys exist. ShareAction keeps the
 * share apps it looked up in static fields, so forgetShareApps must run before the next dialog can
 * see handlers added through handles().
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.view.activity.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	ZhiyueModel model = app.getZhiyueModel();
	StubServer server;
	ArticleActivity article;

	@Before
	public void openArticle() throws Exception {
		server = TestServer.start();
		// With no QQ key the QQ row is left out; the default row list in the first test depends on
		// this.
		System.clearProperty("zhiyue.qqKey");
		System.setProperty("zhiyue.wxKey", "wx1");
		System.setProperty("wechat.supportApi", "553779201");
		forgetShareApps();
		// The token is stored before queryUser runs, so the user query is made with it.
		app.getSharedPreferences("user_settings", 0).edit().putString("token", "t2001").apply();
		model.queryUser(ExcuteType.REMOTE_FIRST, false, false);
		model.getClipManager().getNew("u2001", "c1", CardLink.ShowType.list, null);
		article = Robolectric.buildActivity(ArticleActivity.class, ArticleActivity.buildIntent(app, "4")).setup().get();
	}

	/**
	 * ShareAction looks for the apps that take shares once per process.
	 */
	static void forgetShareApps() throws Exception {
		// Nulling these three static fields makes the next ShareAction look the apps up again; a
		// test that adds handlers after an earlier dialog still needs this call.
		for (String name : new String[] { "shareAppInfos", "weixinFriendAppInfo", "weixinZoneAppInfo" }) {
			java.lang.reflect.Field field = ShareAction.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	static SendMessageToWX.Req confirmWeChat() throws Exception {
		TestServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm click before the last sent
		// request is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
	}

	ListView share() {
		article.findViewById(R.id.article_share).performClick();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_share_action);
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through the adapter rather than read from attached children, so every
			// row is reached whatever the list has laid out.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.share_action_desc)).getText().toString());
		}
		return rows;
	}

	static void pick(ListView list, String target) {
		// The target must be one of the labels that rows() returns; its row view is built and
		// clicked.
		list.getAdapter().getView(rows(list).indexOf(target), null, list).performClick();
	}

	void handles(Intent intent, String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		// Deriving the activity name from the label keeps two labels under one package, such as
		// the two com.tencent.mm entries, as separate activities.
		info.activityInfo.name = pkg + "." + label.hashCode();
		info.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call gets the next start
		// in order.
		return shadowOf(article).getNextStartedActivity();
	}

	@Test
	public void dialogListsTheTargetsTheUserAndKeysAllow() throws Exception {
		assertEquals("[微信, 朋友圈, 新浪微博, 人人网, 邮件, 短信]", rows(share()).toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		// The QQ key is read each time a dialog is built, so QQ appears at index 3, right after
		// 新浪微博, without clearing the share apps.
		System.setProperty("zhiyue.qqKey", "q1");
		assertEquals("QQ", rows(share()).get(3));
	}

	@Test
	public void weChatSharesAnImageMessageWhenInstalledAndNew() throws Exception {
		pick(share(), "微信");
		// No image/jpeg handler is registered yet, so WeChat counts as not installed.
		assertEquals("未检查到本机有安装微信", ShadowToast.getTextOfLatestToast());
		for (String label : new String[] { "发送给朋友", "发送到朋友圈" }) {
			handles(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), "com.tencent.mm", label);
		}
		// The handlers were added after the first dialog cached its lookup, so the cache must be
		// cleared again.
		forgetShareApps();
		// With supportApi at 1 the moments target is refused with a toast; the larger value
		// restores sharing.
		System.setProperty("wechat.supportApi", "1");
		pick(share(), "朋友圈");
		assertEquals("当前微信版本不支持分享到朋友圈", ShadowToast.getTextOfLatestToast());
		System.setProperty("wechat.supportApi", "553779201");
		pick(share(), "微信");
		TestServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("地铁新线路试运行", ((TextView) confirm.findViewById(R.id.share_title)).getText().toString());
		assertTrue(((TextView) confirm.findViewById(R.id.share_text)).getText().toString().contains("共 12 站"));
		SendMessageToWX.Req req = confirmWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/api/article?id=4"));
		// The thumbnail must be present and at most 32768 bytes.
		assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32768);
		// The share is reported to the server; the test waits for the third log entry and expects
		// its target to be weixin.
		TestServer.until(() -> server.data().path("logs").size() == 3);
		assertEquals("weixin", server.data().path("logs").get(2).path("target").asText());
	}

	@Test
	public void weiboSharesWhenBoundElseOpensTheBindPage() throws Exception {
		// 新浪微博 opens the ShareActivity compose screen directly, whose send posts the image and
		// article ids, while 人人网 below opens the bind page first.
		pick(share(), "新浪微博");
		TestServer.until(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent compose = started();
		ShareActivity post = Robolectric.buildActivity(ShareActivity.class, compose).setup().get();
		post.findViewById(R.id.share_send).performClick();
		TestServer.until(() -> server.data().path("shares").size() == 1);
		assertEquals("p3", server.data().path("shares").get(0).path("imageId").asText());
		assertEquals("4", server.data().path("shares").get(0).path("articleId").asText());

		pick(share(), "人人网");
		TestServer.until(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent bind = started();
		assertEquals(InternalBrowserActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("绑定人人网", bind.getStringExtra(InternalBrowserActivity.TITLE));
		// The same bind intent gets three results in turn: RESULT_OK toasts success and then
		// starts ShareActivity, code 10 shows an alert, and RESULT_CANCELED toasts failure.
		shadowOf(article).receiveResult(bind, Activity.RESULT_OK, null);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ShareActivity.class.getName(), started().getComponent().getClassName());
		shadowOf(article).receiveResult(bind, 10, null);
		assertEquals("该账号已绑定其他用户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(article).receiveResult(bind, Activity.RESULT_CANCELED, null);
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bindPageEndsWithItsOutcome() throws Exception {
		pick(share(), "人人网");
		TestServer.until(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent bind = started();
		// The bind page is served by the test server under /bind with a query string.
		assertTrue(bind.getStringExtra(InternalBrowserActivity.URL).startsWith(server.url() + "/bind?"));
		for (String outcome : new String[] { "other", "bound" }) {
			InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, bind).setup().get();
			WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
			// Only the start of the result page is simulated; reaching it with an outcome finishes
			// the browser, and its result code is handed back to the article.
			shadowOf(page).getWebViewClient().onPageStarted(page, server.url() + "/bind/result?outcome=" + outcome, null);
			assertTrue(browser.isFinishing());
			shadowOf(article).receiveResult(bind, shadowOf(browser).getResultCode(), null);
		}
		assertEquals("该账号已绑定其他用户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// After the "bound" outcome the next started intent carries venderId renren.
		assertEquals("renren", started().getStringExtra("venderId"));
	}

	@Test
	public void emailAndSmsGoToTheHostsHandlers() throws Exception {
		pick(share(), "短信");
		assertEquals("找不到任何分享组件", ShadowToast.getTextOfLatestToast());
		handles(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), "sms", "短信");
		handles(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "mail", "邮件");
		pick(share(), "短信");
		// The SMS text ends with the article link followed by the app suffix.
		assertTrue(started().getStringExtra("sms_body").endsWith("/api/article?id=4 来自知悦"));
		pick(share(), "邮件");
		Intent mail = started();
		assertEquals("地铁新线路试运行【分享自知悦】", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains("查看原文"));
		// indexOf equal to lastIndexOf, together with contains, shows the article text appears
		// exactly once in the body.
		assertEquals(body.indexOf("共 12 站"), body.lastIndexOf("共 12 站"));
		assertTrue(body.contains("共 12 站"));
	}

	@Test
	public void qqSharesTheDownloadedImage() throws Exception {
		System.setProperty("zhiyue.qqKey", "q1");
		// Tencent.SHARED is counted first so the new bundle is found by index even if earlier
		// shares were recorded.
		int shared = Tencent.SHARED.size();
		pick(share(), "QQ");
		TestServer.until(() -> Tencent.SHARED.size() > shared);
		android.os.Bundle bundle = Tencent.SHARED.get(shared);
		// The shared image must be a file that already exists locally.
		assertTrue(new File(bundle.getString("imageUrl")).exists());
		assertEquals("知悦", bundle.getString("appName"));
		assertEquals("地铁新线路试运行", bundle.getString("title"));
	}

	@Test
	public void appShareCutsItsTexts() throws Exception {
		StringBuilder longTitle = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			longTitle.append("长");
		}
		ShareInfo info = new ShareInfo(ShareInfo.APP, null, longTitle.toString(), "t", null, "http://app", null,
				ShareInfo.buildQrImageList());
		handles(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), "com.tencent.mm", "发送给朋友");
		ListView list = (ListView) newShare(info).findViewById(R.id.list_share_action);
		pick(list, "微信");
		// The 300-character title reaches WeChat cut to 170 characters.
		assertEquals(170, confirmWeChat().message.title.length());

		handles(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), "mail", "邮件");
		// With a blank title the mail subject comes from the 23-character text, cut to its first
		// 19 characters plus "...".
		info = new ShareInfo(ShareInfo.APP, null, " ", "一二三四五六七八九十一二三四五六七八九十一二三", null, "http://app", null, null);
		pick((ListView) newShare(info).findViewById(R.id.list_share_action), "邮件");
		assertEquals("一二三四五六七八九十一二三四五六七八九...", started().getStringExtra(Intent.EXTRA_SUBJECT));
	}

	Dialog newShare(ShareInfo info) {
		// Builds a ShareAction straight from a ShareInfo on the article, bypassing the share
		// button, and returns its dialog.
		return new ShareAction(article, info, app.createScopedImageFetcher(), model,
				new ArticleContentTransform(app.getSystemManager().getAppImageDir()), article.getLayoutInflater()).getDialog();
	}
}
