/*
 * These Robolectric tests drive the account screens by typing into and clicking their views,
 * backed by a test server. Afterwards they check the server state, the shared preferences and the
 * local database. Every test starts from Backend.reset(). Activities opened through open() are
 * recorded so tearDown can destroy them. Replies arrive asynchronously, so the tests wait through
 * Backend.waitFor for a condition such as a toast text or a started intent. Screens reached from
 * the login screen are opened with the intent the login button itself started, so the navigation
 * is checked as well.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.AgreementActivity;
import cn.bradalio.ppjy.activity.AlertLoginPasswordActivity;
import cn.bradalio.ppjy.activity.DataCompleteActivity;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.activity.MainActivity;
import cn.bradalio.ppjy.activity.ParentPassActivity;
import cn.bradalio.ppjy.activity.ProtocolActivity;
import cn.bradalio.ppjy.activity.RegisterActivity;
import cn.bradalio.ppjy.activity.ResetCodeActivity;
import cn.bradalio.ppjy.activity.ResetCodeBActivity;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;

import com.squareup.okhttp.Request;

/** Accounts: register, complete the profile, forgot password, change password, the info pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * This holds every controller built by open(). A test that destroys one early must first
	 * remove it from this list, or tearDown would run its lifecycle again.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Tests reuse the same phone numbers and passwords (one test changes 13800000004's
		// password, another expects it to be 123456), so each test starts from the reset state.
		Backend.reset();
	}

	/** Destroyed after the test: the code's countdown threads keep updating their buttons for a minute. */
	@After
	public void tearDown() {
		// Activities are taken down in lifecycle order: pause, then stop, then destroy.
		for (ActivityController<?> c : opened) c.pause().stop().destroy();
	}

	/**
	 * setup() takes the activity through create, start and resume so its views are ready. A null
	 * intent leaves Robolectric to build a default one.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This waits instead of asserting at once, because these toasts follow an asynchronous server
	 * reply.
	 */
	private static void toastIs(String text) {
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Users are looked up with role "0", the role every request in these tests sends.
	 */
	private static State.User user(String phone) {
		return Backend.state().user(phone, "0");
	}

	/** The screen the parent login screen's button opens. */
	private Intent fromLogin(int button) {
		Activity login = open(LoginActivity.class, null);
		login.findViewById(button).performClick();
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Only the phone number is typed; no code is requested yet.
	 */
	private RegisterActivity register(String phone) {
		RegisterActivity a = open(RegisterActivity.class, fromLogin(R.id.btn_or_register));
		type(a, R.id.et_phone_register, phone);
		return a;
	}

	@Test
	public void registerWithSmsCodeOpensDataComplete() {
		String phone = "13700000009";
		RegisterActivity a = register(phone);
		a.findViewById(R.id.btn_identity_code_register).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 确认
		// The test reads the code the backend sent for this phone and types it in, as a user would
		// from the SMS.
		Backend.waitFor(() -> Backend.sms(phone) != null);
		type(a, R.id.et_identity_code_register, Backend.sms(phone));
		type(a, R.id.et_psw_register, "abc123");
		a.findViewById(R.id.btn_new_account).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DataCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));
		assertEquals("abc123", user(phone).password);
		assertFalse("loading dialog left up", ShadowDialog.getLatestDialog().isShowing());
		// The account's database name is the phone number followed by the role, here
		// "137000000090". The same name opens the local database checked next.
		assertEquals(phone + "0", a.getSharedPreferences("account_pref", 0).getString("db_name", null));
		SQLiteDatabase db = new DatabaseManager(a, phone + "0").queryUser();
		Cursor c = db.rawQuery("select user_name, role from users", null);
		assertTrue(c.moveToFirst());
		assertEquals(phone, c.getString(0));
		assertEquals("0", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void registerRejectsBadInputExistingPhoneAndWrongCode() {
		// Each case gets its toast synchronously, so these checks run before any request. Their
		// order is: empty phone, phone format, empty code, then password length. "abc" has 3
		// characters, under the minimum of 6; the 20-character password is over the maximum of 18.
		RegisterActivity a = register("");
		String[][] cases = { // phone, code, password, message
				{ "", "1234", "abc123", "账号不能为空" }, { "1380000", "1234", "abc123", "手机号码格式不正确" },
				{ "13700000008", "", "abc123", "验证码不能为空" }, { "13700000008", "1234", "abc", "密码不能少于6位" },
				{ "13700000008", "1234", "abcdefghij0123456789", "密码不能超过18位" } };
		for (String[] k : cases) {
			type(a, R.id.et_phone_register, k[0]);
			type(a, R.id.et_identity_code_register, k[1]);
			type(a, R.id.et_psw_register, k[2]);
			a.findViewById(R.id.btn_new_account).performClick();
			assertEquals(k[3], ShadowToast.getTextOfLatestToast());
		}

		// A phone number that is already registered is refused when a code is requested, and no
		// SMS is recorded for it.
		type(a, R.id.et_phone_register, "13800000001");
		a.findViewById(R.id.btn_identity_code_register).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		toastIs("该账户已存在，不能再次注册");
		assertNull(Backend.sms("13800000001"));

		// A wrong code creates no user, and the loading dialog must be dismissed again.
		type(a, R.id.et_phone_register, "13700000008");
		type(a, R.id.et_identity_code_register, "000000");
		type(a, R.id.et_psw_register, "abc123");
		a.findViewById(R.id.btn_new_account).performClick();
		toastIs("验证码错误");
		assertNull(user("13700000008"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void completeProfileUploadsAvatarAndSavesName() throws Exception {
		// Logging in first gives the screen a session for its save request.
		Backend.login("13800000003", "123456", "0");
		DataCompleteActivity a = open(DataCompleteActivity.class, new Intent().putExtra("phone", "13800000003"));
		type(a, R.id.et_name_dataComplete, "陈晨");
		type(a, R.id.et_email_dataComplete, "chen@example.com");
		// The preview labels follow the fields as they are typed, and an emptied email brings back
		// the placeholder.
		assertEquals("陈晨", text(a, R.id.tv_name_DC));
		assertEquals("chen@example.com", text(a, R.id.tv_email_DC));
		type(a, R.id.et_email_dataComplete, "");
		assertEquals("您的邮箱", text(a, R.id.tv_email_DC));

		// avatar: gallery, then the crop writes its output file
		a.findViewById(R.id.iv_header_icon).performClick();
		// ll_location is the popup item that opens the gallery pick tested next.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_location).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real file in the cache directory gives the crop step a file URI to pass on.
		File picked = new File(a.getCacheDir(), "picked.png");
		writePng(picked);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The test writes a PNG to the crop's EXTRA_OUTPUT path, as the crop app would, before
		// returning the crop result.
		writePng(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());

		a.findViewById(R.id.btn_next_dataComplete).performClick();
		toastIs("保存成功");
		State.User u = user("13800000003");
		assertEquals("陈晨", u.name);
		// The uploaded avatar is stored on the server under the key saved in the user's headImg.
		assertNotNull(Backend.state().files.get(u.headImg));

		// The skip button opens the main screen and finishes this one.
		a.findViewById(R.id.btn_skin_toHome).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * This writes a blank 8x8 PNG; the steps here need a decodable image, not particular content.
	 */
	private static void writePng(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The checks run in this order: empty nickname, rejected nickname (one character "a"), then
	 * missing avatar. No dialog is shown for a rejected nickname, so the save goes no further.
	 */
	@Test
	public void completeProfileChecksNameAndAvatarFirst() throws Exception {
		Backend.login("13800000003", "123456", "0");
		DataCompleteActivity a = open(DataCompleteActivity.class, new Intent().putExtra("phone", "13800000003"));
		a.findViewById(R.id.btn_next_dataComplete).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_name_dataComplete, "a");
		a.findViewById(R.id.btn_next_dataComplete).performClick();
		assertEquals("昵称不正确", ShadowToast.getTextOfLatestToast());
		assertNull("an invalid nickname goes no further", ShadowDialog.getLatestDialog());
		type(a, R.id.et_name_dataComplete, "陈晨");
		a.findViewById(R.id.btn_next_dataComplete).performClick();
		assertEquals("头像没有设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordResetsWithSmsCode() throws Exception {
		String phone = "13800000001";
		// The next button sends a code to the phone and finishes this screen, handing the phone on
		// to the second step.
		ResetCodeActivity a = open(ResetCodeActivity.class, fromLogin(R.id.btn_foget_psd));
		type(a, R.id.et_phone_reset, phone);
		a.findViewById(R.id.btn_nextStep_resetCode).performClick();
		Backend.waitFor(() -> Backend.sms(phone) != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertTrue(a.isFinishing());

		ResetCodeBActivity b = open(ResetCodeBActivity.class, next);
		// The middle four digits are masked: 13800000001 shows as 138****0001.
		assertEquals("138****0001", text(b, R.id.tv_phone));
		// The message count is taken before resending, so the wait below sees exactly one more.
		int sent = Server.outbox().size();
		b.findViewById(R.id.btn_verCode_reset).performClick(); // 重新发送
		Backend.waitFor(() -> Server.outbox().size() == sent + 1);
		// The new password is typed into both fields so that only the code is wrong.
		type(b, R.id.et_newcode_reset, "654321");
		type(b, R.id.et_code_reset, "654321");
		type(b, R.id.et_verCode_reset, "x");
		b.findViewById(R.id.btn_confirm).performClick();
		toastIs("验证码错误");
		type(b, R.id.et_verCode_reset, Backend.sms(phone));
		b.findViewById(R.id.btn_confirm).performClick();
		toastIs("重置密码成功");
		assertTrue(b.isFinishing());

		// After the reset the old password is refused with errno 1003, and the new one logs in
		// with status 1.
		assertEquals(1003, login(phone, "123456").getInt("errno"));
		assertEquals(1, login(phone, "654321").getInt("status"));
	}

	/**
	 * Posts a login through the app's own HTTP client and blocks until the callback fills the
	 * one-element holder. An error yields "{}", so reading a missing key then throws a
	 * JSONException.
	 */
	private static JSONObject login(String phone, String password) throws Exception {
		final String[] reply = { null };
		OkHttpClientManager.postAsyn("http://www.school-app.example:3003/login", new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param("phone", phone), new OkHttpClientManager.Param("password", password),
				new OkHttpClientManager.Param("role", "0") }, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				reply[0] = "{}";
			}

			@Override
			public void onResponse(String response) {
				reply[0] = response;
			}
		});
		Backend.waitFor(() -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	/**
	 * The new password goes into both the new and the repeat fields, so the request is sent. The
	 * method returns without waiting for the reply.
	 */
	private AlertLoginPasswordActivity changePassword(String oldPsw, String newPsw) {
		AlertLoginPasswordActivity a = open(AlertLoginPasswordActivity.class, null);
		type(a, R.id.etOldPsw, oldPsw);
		type(a, R.id.etNewPsw, newPsw);
		type(a, R.id.etPswAgain, newPsw);
		a.findViewById(R.id.saveAlertPsw).performClick();
		return a;
	}

	@Test
	public void changePasswordClearsAccountAndOpensLogin() throws Exception {
		Backend.login("13800000004", "123456", "0");
		AlertLoginPasswordActivity a = changePassword("123456", "abc123");
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("修改密码成功，需要重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("abc123", user("13800000004").password);
		assertTrue(a.getSharedPreferences("account_pref", 0).getAll().isEmpty());
	}

	@Test
	public void changePasswordWrongOldAndExpiredSession() throws Exception {
		Backend.login("13800000004", "123456", "0");
		changePassword("111111", "abc123");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.bradalio.ppjy.view.CustomDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("密码错误,请重新登录", ((TextView) d.findViewById(R.id.message)).getText().toString());
		assertEquals("123456", user("13800000004").password);
		// again from a new screen after the first is gone: the dialog belongs to the new one
		opened.remove(0).pause().stop().destroy();
		AlertLoginPasswordActivity again = changePassword("111111", "abc123");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog() instanceof cn.bradalio.ppjy.view.CustomDialog);
		// The dialog's context wraps an activity. Unwrapping it and comparing by identity shows
		// the dialog was built on the new screen.
		assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

		// session lost: BaseActivity logs in again and the change is retried
		Backend.state().sessions.clear();
		// With every session cleared, the correct change must still succeed and go back to the
		// login screen.
		AlertLoginPasswordActivity a = changePassword("123456", "abc123");
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abc123", user("13800000004").password);
	}

	@Test
	public void agreementProtocolAndParentPassPages() throws Exception {
		// Flag 0 is the service agreement and flag 1 the privacy terms. Each page's title must
		// match, its asset must be the loaded URL, and the asset's content must contain that
		// title.
		String[][] pages = { { "服务协议", "service.html" }, { "隐私条款", "private.html" } };
		for (int flag = 0; flag < 2; flag++) {
			AgreementActivity a = open(AgreementActivity.class, new Intent().putExtra("flag", flag));
			assertEquals(pages[flag][0], text(a, R.id.title_agreement));
			String url = shadowOf((WebView) a.findViewById(R.id.showContent)).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + pages[flag][1], url);
			String page = new String(a.getAssets().open(pages[flag][1]).readAllBytes(), "UTF-8");
			assertTrue(page.contains(pages[flag][0]));
		}

		ProtocolActivity p = open(ProtocolActivity.class, null);
		assertEquals("关于我们", text(p, R.id.title_top));
		assertEquals("V1.0", text(p, R.id.tvAppVersion));
		// On the about page the two links open the agreement screen, each with the flag equal to
		// its index.
		int[] links = { R.id.tvLicensing, R.id.tvPrivacy };
		for (int flag = 0; flag < 2; flag++) {
			p.findViewById(links[flag]).performClick();
			Intent i = shadowOf(p).getNextStartedActivity();
			assertEquals(AgreementActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(flag, i.getIntExtra("flag", -1));
		}

		Context app = RuntimeEnvironment.getApplication();
		// The parent page is opened with an explicit intent, and its return button finishes it.
		ParentPassActivity pp = open(ParentPassActivity.class, new Intent(app, ParentPassActivity.class));
		assertEquals("家长通道", text(pp, R.id.title_top));
		pp.findViewById(R.id.iv_return).performClick();
		assertTrue(pp.isFinishing());
	}
}
