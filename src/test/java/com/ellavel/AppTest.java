/*
 * Every test class extends this, so that one server from CmsServer listens on the proxy port
 * before any test runs. Tests drive the paused main looper through waitFor. Answer moves the proxy
 * port to a throwaway server so a test can script the replies, and it puts the port back on close.
 */
package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cms.CmsServer;

/** Base of the app's tests: the content server stand-in runs on the proxy port that surefire gives the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	private static boolean started;

	@BeforeClass
	public static void startServer() throws Exception {
		// @BeforeClass runs once per subclass; the lock and the flag keep it to one server start
		// per JVM.
		synchronized (AppTest.class) {
			if (!started) {
				CmsServer.start(Integer.getInteger("http.proxyPort", 18089));
				started = true;
			}
		}
	}

	/** Runs the main looper until the condition holds (background work posts back to it); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	/** While open, the app's requests reach this server instead, which answers each with the body for its path. */
	public static class Answer implements AutoCloseable {
		/**
		 * Field initialisers run before the constructor body changes the property, so this holds
		 * the port to restore.
		 */
		final String port = System.getProperty("http.proxyPort");
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

		public Answer(Function<String, String> body) throws IOException {
			server.createContext("/", x -> {
				byte[] b = body.apply(x.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			});
			server.start();
			// The app reaches servers through this proxy port, so from here on every request lands
			// on this server, whatever host it names.
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}

		@Override
		public void close() {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
	}
}
