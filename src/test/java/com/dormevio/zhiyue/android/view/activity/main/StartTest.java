/*
 * Drives MainActivity and the loading code against the server from TestServer under Robolectric,
 * then checks what reaches the application's ZhiyueModel. The first test follows a cold start
 * through the options menu to a second clip. The second shows that a start with the server down
 * fails, unless clips were fetched earlier through a ZhiyueApi on the app's cache directory. The
 * third checks that a new model finds the user id from the server again without the server.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Both fields are set up for each test instance; the asserts read the model the application
	 * hands out and expect the activity and loader to fill it.
	 */
	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	ZhiyueModel model = app.getZhiyueModel();

	@Test
	public void startLoadsClipsAndUserAndShowsTheFirstClip() throws Exception {
		TestServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// setup() has already run create, start and resume, so the latest dialog is the loading
		// one, and it must already be dismissed by now.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertNotNull(loading);
		assertFalse(loading.isShowing());
		assertEquals("头条", activity.getTitle().toString());
		// The user arrives asynchronously; a call with no token to GET /api/user/me gets a newly
		// made anonymous user from the server.
		TestServer.until(() -> model.getUser() != null);
		assertTrue(model.getUser().isAnonymous());

		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(4, menu.size());
		assertEquals("图片", menu.getItem(2).getTitle().toString());
		// Item id 1 must start a new intent for clip "c2" rather than switch in place; only
		// passing that intent back through newIntent changes the title.
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("c2", next.getStringExtra(MainActivity.CLIP_ID));
		controller.newIntent(next);
		assertEquals("论坛", activity.getTitle().toString());
	}

	@Test
	public void failsWithTheServerDownUnlessClipsWereStored() throws Exception {
		StubServer server = TestServer.start();
		// Stopping the server at once leaves the first launch with no network, so it must toast
		// the failure and leave the model without clips.
		server.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("加载失败，请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		assertNull(model.getAppClips());

		server = TestServer.start();
		// A fresh ZhiyueApi on the same cache directory fetches the clips remote-first; the second
		// launch, again with the server down, relies on what this call left behind.
		new ZhiyueApi(app.getCacheDir(), new UserSettings(app)).getAppClips(ExcuteType.REMOTE_FIRST);
		server.stop();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("头条", activity.getTitle().toString());
	}

	@Test
	public void userComesFromTheServerAndIsKept() throws Exception {
		StubServer server = TestServer.start();
		LoadingEssentialDialog.asyncCheckAndLoad(Robolectric.buildActivity(Activity.class).setup().get());
		// Waits for both values because the loader gets clips and the user by separate calls.
		TestServer.until(() -> model.getAppClips() != null && model.getUserId() != null);
		assertEquals(3, model.getAppClips().size());
		String id = model.getUserId();
		// REMOTE_FIRST asks the server again and must give the same id, so the token from the
		// first answer is sent back with the call.
		assertEquals(id, model.queryUser(ExcuteType.REMOTE_FIRST, false, false).getId());
		server.stop();
		// A new model over a fresh ZhiyueApi, with the server stopped, can only read the user
		// LOCAL; getting the same id shows the user was kept beyond the first model.
		ZhiyueModel again = new ZhiyueModel(new ZhiyueApi(app.getCacheDir(), new UserSettings(app)), null, null);
		assertEquals(id, again.queryUser(ExcuteType.LOCAL, false, false).getId());
		assertTrue(again.getUser().isAnonymous());
	}
}
