/*
 * Robolectric tests for the app's entry screens: the splash screen's first-run route through the
 * guide to login, a silent login from a stored account, the parent and principal login screens,
 * and the login form's error messages. Each test starts from `Backend.reset()`. The `login` helper
 * fills the form, clicks and waits for the screen to close. Results are read from the next started
 * intent, from the `db_name` entry in `account_pref`, and from the per-account database through
 * `query`. That database is named by the phone number with the role digit appended, e.g. phone
 * ending 01 with role "0" gives the name ending 010.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.bradalio.ppjy.activity.GuideActivity;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.activity.MainActivity;
import cn.bradalio.ppjy.activity.MasterLoginActivity;
import cn.bradalio.ppjy.activity.SplashActivity;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.utils.CyptoUtils;

/** Splash, guide and the two logins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Application context shared by all tests, used for SharedPreferences and for opening the
	 * per-account `DatabaseManager`.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Fresh backend data for every test, since the assertions below expect specific schools,
		// contacts and avatars coming from it.
		Backend.reset();
	}

	/** Types phone and password on the login screen, taps 登录 and waits until the screen finishes. */
	private static Activity login(Class<? extends Activity> screen, String phone) {
		// `setup()` runs the lifecycle through resume, so the form's views exist before they are
		// filled.
		Activity login = Robolectric.buildActivity(screen).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_psd)).setText("123456");
		// The click only starts the login request; the reply arrives later, which is why the
		// screen's finishing is polled instead of checked at once.
		login.findViewById(R.id.btn_login).performClick();
		Backend.waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void firstRunGoesThroughGuideToLogin() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper's clock by 3 s lets the splash screen's delayed navigation
		// run; without it no activity has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// `getNextStartedActivity` removes the intent from the queue, so each started screen can
		// be read once.
		Intent toGuide = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

		// The guide is built from the splash screen's own intent so it sees exactly what the
		// splash screen sent.
		Activity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(3);
		// Idling runs the work posted by the page change before `btn_next` is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_next).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The key defaults to true here, so the assertion only passes if finishing the guide
		// actually stored false.
		assertFalse(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isFirstIn", true));
	}

	@Test
	public void storedAccountLogsInSilentlyAndGoesHome() {
		// what an earlier login left: the guide seen, the account name and its users row
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// Value follows the phone-plus-role rule: the user added below with role "0" gives this
		// name.
		app.getSharedPreferences("account_pref", Context.MODE_PRIVATE).edit().putString("db_name", "138000000040").commit();
		DatabaseManager db = new DatabaseManager(app, "138000000040");
		// The password is stored encoded with the same key that `parentLogsIn` uses to decode it,
		// so a silent login can send it back.
		db.addUser("13800000004", CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", "123456"), "0");

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Only `addUser` seeded the row and it had no school, so a filled school column shows the
		// silent login reached the backend and wrote its reply.
		Backend.waitFor(() -> "阳光幼儿园".equals(query(db, "select school from users")));
		assertEquals("张老师", query(db, "select nick from chatUser where chat_id = '139000000051'"));
		assertEquals("http://source.app.example/avatar_5", query(db, "select avatar from chatUser where chat_id = '139000000051'"));
		// Only the presence of this contact is checked, not its fields.
		assertNotNull(query(db, "select nick from chatUser where chat_id = '138000000010'"));

		// Once the data is in, advancing 3 s more lets the splash screen move on to the main
		// screen instead of the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parentLogsIn() {
		// Role "0" is the parent login screen's account type, as the stored role below confirms.
		Activity login = login(LoginActivity.class, "13800000001");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Phone with role "0" appended gives the database name.
		assertEquals("138000000010", app.getSharedPreferences("account_pref", Context.MODE_PRIVATE).getString("db_name", null));
		DatabaseManager db = new DatabaseManager(app, "138000000010");
		assertEquals("13800000001", query(db, "select user_name from users"));
		// Decoding with the same key must give back the typed password, so the stored value is the
		// encoded form.
		assertEquals("123456", CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", query(db, "select password from users")));
		assertEquals("0", query(db, "select role from users"));
		assertEquals("阳光幼儿园", query(db, "select school from users"));
		assertEquals("1", query(db, "select uid from users"));
		assertEquals("http://source.school-app.example/avatar_5", query(db, "select avatar from chatUser where chat_id = '139000000051'"));
	}

	@Test
	public void principalLogsIn() {
		// The principal screen shares the form helper; its own label and the hidden register
		// button are checked after login.
		Activity login = login(MasterLoginActivity.class, "13800000002");
		assertEquals("您正在登录童联园长端", ((TextView) login.findViewById(R.id.tv_typetext)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.btn_or_register).getVisibility());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Phone with role "2" appended gives this database name.
		assertEquals("138000000022", app.getSharedPreferences("account_pref", Context.MODE_PRIVATE).getString("db_name", null));
		DatabaseManager db = new DatabaseManager(app, "138000000022");
		assertEquals("2", query(db, "select role from users"));
		// 园长看到全园的联系人
		assertEquals("张老师", query(db, "select nick from chatUser where chat_id = '139000000051'"));
		// This contact is the account used by the stored-login test; the principal's list includes
		// it as well.
		assertNotNull(query(db, "select nick from chatUser where chat_id = '138000000040'"));
	}

	@Test
	public void loginErrorsAreShown() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.et_account);
		EditText password = (EditText) login.findViewById(R.id.et_psd);
		View button = login.findViewById(R.id.btn_login);

		// The three local checks come in order: empty account, then phone format, then empty
		// password. Each shows a toast and sends no request.
		account.setText("");
		button.performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		account.setText("12345");
		button.performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		account.setText("13800000001");
		password.setText("");
		button.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		password.setText("654321");
		button.performClick();
		// A wrong password is refused by the backend, so its toast arrives asynchronously and is
		// polled.
		Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the screen stays open, the spinner is hidden and the button can be
		// clicked again.
		assertFalse(login.isFinishing());
		assertEquals(View.GONE, login.findViewById(R.id.iv_juhua).getVisibility());
		assertTrue(button.isClickable());
	}

	/**
	 * Returns column 0 of the first row as a string, or null when the query has no rows; the
	 * `finally` closes the cursor even if reading fails.
	 */
	private static String query(DatabaseManager db, String sql) {
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
