package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server on a free port and points the app's server setting at it.
 */
public class TestServer {

	public static StubServer start() throws IOException {
		// Port 0 lets the system pick a free port, so test runs don't clash.
		return use(StubServer.start(0, new File("stubs/server/sample-data.json")));
	}

	public static StubServer start(String data) throws IOException {
		return use(new StubServer(0, (ObjectNode) new ObjectMapper().readTree(data)));
	}

	static StubServer use(StubServer server) {
		// Every later request in the test goes to this server until the property is changed again.
		System.setProperty("zhiyue.server", server.url());
		return server;
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time because sleeping and looper idling both take real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Robolectric holds main-looper tasks until idled. Without this, work posted there
			// would never run and the condition might never hold.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
