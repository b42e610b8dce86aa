package com.ellavel;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import android.os.Looper;

import cms.CmsServer;

/** Base of the app's tests: the content server stand-in runs on the proxy port that surefire gives the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	private static boolean started;

	@BeforeClass
	public static void startServer() throws Exception {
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
}
