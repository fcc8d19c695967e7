package cn.bradalio.ppjy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.activity.MasterLoginActivity;
import cn.bradalio.ppjy.helper.DatabaseHelper;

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

	/**
	 * Logs in as the app does: on LoginActivity (role "0") or MasterLoginActivity (role "2") types phone and
	 * password, taps 登录 and waits until the screen finishes; its next started activity is MainActivity.
	 * Leaves the session cookie, TApplication's account fields, account_pref and the users row as the app does.
	 */
	public static Activity login(String phone, String password, String role) {
		start();
		try {
			// a new process has no DatabaseHelper yet; the first login binds it to its own db
			Field instance = DatabaseHelper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Class<? extends Activity> type = "2".equals(role) ? MasterLoginActivity.class : LoginActivity.class;
		Activity screen = Robolectric.buildActivity(type).setup().get();
		((EditText) screen.findViewById(R.id.et_account)).setText(phone);
		((EditText) screen.findViewById(R.id.et_psd)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		waitFor(screen::isFinishing);
		return screen;
	}
}
