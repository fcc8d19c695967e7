package cn.bradalio.ppjy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.CyptoUtils;

import com.squareup.okhttp.Request;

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

	/**
	 * What a new process starts with: the stand-in's seed state, no chat login, and none of the app's singletons
	 * left from an earlier test's application (each test has a new application and data directory).
	 */
	public static void reset() throws Exception {
		start();
		Server.reset();
		for (String f : new String[] { "helper.DatabaseHelper.instance", "helper.PreHelper.instance", "helper.UIHelper.dialog" }) {
			java.lang.reflect.Field field = Class.forName("cn.bradalio.ppjy." + f.substring(0, f.lastIndexOf('.')))
					.getDeclaredField(f.substring(f.lastIndexOf('.') + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		DemoHelper.getInstance().logout();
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

	/** Runs step with stubs/lan-devices empty, so a LAN search finds no camera, then puts the list back. */
	public static void withoutLanDevices(Runnable step) throws IOException {
		Path lan = Paths.get("stubs", "lan-devices");
		byte[] devices = Files.readAllBytes(lan);
		Files.write(lan, new byte[0]);
		try {
			step.run();
		} finally {
			Files.write(lan, devices);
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
	 * Logs in as the login screen does: /login through the app's HTTP client (which keeps the session), then
	 * TApplication's fields, the local users row (password encoded) with school and uid, and account_pref.
	 * Returns the reply's data.
	 */
	public static JSONObject login(String phone, String password, String role) throws Exception {
		start();
		final String[] reply = { null };
		OkHttpClientManager.postAsyn("http://www.school-app.example:3003/login", new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param("phone", phone), new OkHttpClientManager.Param("password", password),
				new OkHttpClientManager.Param("role", role) }, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				reply[0] = e.toString();
			}

			@Override
			public void onResponse(String response) {
				reply[0] = response;
			}
		});
		waitFor(() -> reply[0] != null);
		JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
		TApplication.role = role;
		TApplication.user = phone;
		TApplication.psw = password;
		TApplication.db_name = phone + role;
		TApplication.isConnectGrade = !data.optString("classId").isEmpty();
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager manager = new DatabaseManager(context, TApplication.db_name);
		manager.addUser(phone, CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", password), role);
		manager.updateUserSchoolAndUid(data.optString("school"), data.getString("uid"));
		context.getSharedPreferences("account_pref", Context.MODE_PRIVATE).edit().putString("db_name", TApplication.db_name).commit();
		return data;
	}
}
