/*
 * Runs ZhiyueApi.getAppClips against a StubServer for each ExcuteType and uses the server's
 * request log to tell stored reads from fetches. It also checks that a malformed body, an HTTP
 * error and a stopped server each raise their own exception. The api takes its address from the
 * zhiyue.server system property, which the second test rewrites partway through.
 */
package com.dormevio.zhiyue.android.api;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.utils.UserSettings;

import org.apache.http.HttpException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZhiyueApiTest {

	/**
	 * The cache directory and settings come from the Robolectric application, so anything stored
	 * by one call is visible to later calls in the same test.
	 */
	ZhiyueApi api = new ZhiyueApi(RuntimeEnvironment.getApplication().getCacheDir(),
			new UserSettings(RuntimeEnvironment.getApplication()));

	@Test
	public void eachTypeHasItsSourceAndFallback() throws Exception {
		StubServer server = TestServer.start();
		// LOCAL never contacts the server, so before any fetch there is nothing to return.
		assertNull(api.getAppClips(ExcuteType.LOCAL));
		assertEquals(3, api.getAppClips(ExcuteType.REMOTE_ONLY).size());
		// REMOTE_ONLY fetched but stored nothing, so LOCAL still finds no copy.
		assertNull(api.getAppClips(ExcuteType.LOCAL));
		assertEquals(3, api.getAppClips(ExcuteType.LOCAL_FIRST).size());
		// Two requests so far: the REMOTE_ONLY call and the LOCAL_FIRST miss, which fetched and
		// stored the list.
		assertEquals(2, server.log().size());
		// This time LOCAL_FIRST answers from the stored copy, so only the REMOTE_FIRST below
		// raises the log to three.
		assertEquals(3, api.getAppClips(ExcuteType.LOCAL_FIRST).size());
		assertEquals(3, api.getAppClips(ExcuteType.REMOTE_FIRST).size());
		assertEquals(3, server.log().size());
		server.stop();
		// With the server stopped, REMOTE_FIRST falls back to the stored copy and LOCAL reads it,
		// but REMOTE_ONLY has no fallback and throws.
		assertEquals(3, api.getAppClips(ExcuteType.REMOTE_FIRST).size());
		assertEquals(3, api.getAppClips(ExcuteType.LOCAL).size());
		try {
			api.getAppClips(ExcuteType.REMOTE_ONLY);
			fail();
		} catch (NetworkUnusableException expected) {
		}
	}

	@Test
	public void errorsHaveTheirExceptions() throws Exception {
		// Clips as a string where a list is expected makes parsing fail.
		StubServer server = TestServer.start("{\"clips\":\"oops\"}");
		try {
			api.getAppClips(ExcuteType.REMOTE_FIRST);
			fail();
		} catch (DataParserException expected) {
		}
		// An unknown path on the same server returns 404, which is reported as HttpException with
		// a message starting "HTTP 404".
		System.setProperty("zhiyue.server", server.url() + "/missing");
		try {
			api.getAppClips(ExcuteType.REMOTE_ONLY);
			fail();
		} catch (HttpException expected) {
			assertTrue(expected.getMessage().startsWith("HTTP 404"));
		}
		server.stop();
		// The base address is restored after the stop, so the failure below comes from the dead
		// server and not from the bad path.
		System.setProperty("zhiyue.server", server.url());
		try {
			api.queryUserMe(ExcuteType.REMOTE_FIRST, false, false);
			fail();
		} catch (NetworkUnusableException expected) {
		}
	}
}
