/*
 * Shared helpers. startServer() starts TransportServer on a free port and routes the JVM's plain
 * HTTP traffic through it as a proxy. idleUntil() polls a condition while running the main looper.
 */
package ru.fenretia.mapperm2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import transport.TransportServer;

final class TestSupport {

	/** Starts the transport server stand-in and points the app's HTTP client at it. */
	static HttpServer startServer() throws Exception {
		HttpServer server = TransportServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms each. A condition that is already true returns at once
		// without idling.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
