package cn.bradalio.ppjy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Server;
import backend.State;

/**
 * The one shared test helper: starts the backend stand-in once per JVM, waits for replies on the main looper,
 * and gives the server's state and SMS outbox for assertions (charges are marked paid with backend.Purchases.markPaid).
 */
public final class Backend {

	private Backend() {
	}

	public static void start() {
		Server.start();
	}

	/** Idles the main looper until cond holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static State state() {
		return Server.state();
	}

	/** The last SMS code sent to this phone, or null. */
	public static String sms(String phone) {
		return Server.sms(phone);
	}
}
