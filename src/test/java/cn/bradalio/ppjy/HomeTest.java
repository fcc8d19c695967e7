package cn.bradalio.ppjy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.bradalio.ppjy.activity.AboutActivity;
import cn.bradalio.ppjy.activity.FamilyActivity;
import cn.bradalio.ppjy.activity.FeedBackActivitay;
import cn.bradalio.ppjy.activity.GeneralActivitay;
import cn.bradalio.ppjy.activity.MainActivity;
import cn.bradalio.ppjy.activity.MineActivity;
import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.helper.PreHelper;
import cn.bradalio.ppjy.utils.GlobalConst;

import com.easemob.chat.EMChatManager;

/** Home shell, school/family/community/me tabs, profile, general, about and feedback screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * With role 0 this phone's database and chat user are both named 138000000010.
	 */
	private static final String PARENT = "13800000001";
	private Context app;

	@Before
	public void setUp() throws Exception {
		Backend.reset();
		app = RuntimeEnvironment.getApplication();
		// Starts connected to a class; tests that need otherwise log in again.
		login(PARENT, true);
	}

	private void login(String phone, boolean connected) throws Exception {
		// Every account here uses password 123456 and role 0.
		Backend.login(phone, "123456", "0");
		// connectGrade false makes the home screen prompt for a class; connectCount is reset so
		// the prompt's count starts from 0.
		prefs("saveInfo").edit().putBoolean("connectGrade", connected).putInt("connectCount", 0).commit();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs pending work first, then moves the clock on by seconds so delayed tasks fire.
	 */
	private static void later(int seconds) {
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * tab 0 stays on the first tab; any other value is the view id of a bottom tab to click.
	 */
	private static MainActivity home(int tab) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (tab != 0) a.findViewById(tab).performClick();
		idle();
		return a;
	}

	private static void back(Activity a) {
		// Calls onKeyDown directly, reaching the activity's own back handling without a window.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The short class name for an explicit intent, the action for an implicit one, and null once
	 * no started intent is left; each call consumes one.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Opens the database named by the current TApplication.db_name on every call, so after a
	 * second login it reads that account's file; returns the first column of the first row, or
	 * null.
	 */
	private String db(String sql) {
		SQLiteDatabase d = new DatabaseManager(app, TApplication.db_name).getReadableDatabase();
		Cursor c = d.rawQuery(sql, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/**
	 * positiveButton is the id in the CustomDialog layout, not an AlertDialog button.
	 */
	private static void positive(Dialog d) {
		d.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	@Test
	public void homeShellLogsInToChatAndSwapsTabs() {
		MainActivity a = home(0);
		// Setting up the home screen logs the account into chat as phone followed by role.
		assertEquals("138000000010", EMChatManager.getInstance().getCurrentUser());
		// The avatar URL arrives asynchronously; its last path part is the name kept in
		// TApplication.currentUserHeadIcon.
		Backend.waitFor(() -> "http://source.school-app.example/avatar_1".equals(
				DemoHelper.getInstance().getUserProfileManager().getCurrentUserAvatar()));
		assertEquals("avatar_1", TApplication.currentUserHeadIcon);
		assertTrue(a.findViewById(R.id.lv_main).isShown());

		// A tab shows its own content and hides the school list; its label turns red, the others
		// black, and its icon switches to the light drawable.
		click(a, R.id.id_ll2_tab_bottom_baby);
		assertTrue(a.findViewById(R.id.rl_list1).isShown());
		assertFalse(a.findViewById(R.id.lv_main).isShown());
		int red = a.getResources().getColor(R.color.red_menu_set);
		assertEquals(red, ((TextView) a.findViewById(R.id.tv2)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.black), ((TextView) a.findViewById(R.id.tv1)).getCurrentTextColor());
		assertEquals(R.drawable.menu_house_light, shadowOf(((android.widget.ImageButton) a.findViewById(R.id.btn_tab_bottom_baby))
				.getDrawable()).getCreatedFromResId());
		// The id named for mine shows the web page and the one named for community shows the me
		// page with the logout button.
		click(a, R.id.id_ll3_tab_bottom_mine);
		assertTrue(a.findViewById(R.id.myWebView).isShown());
		click(a, R.id.id_ll4_tab_bottom_community);
		assertTrue(a.findViewById(R.id.btn_logout).isShown());
		assertEquals(red, ((TextView) a.findViewById(R.id.tv4)).getCurrentTextColor());
		assertEquals("我的", ((TextView) a.findViewById(R.id.title_top)).getText().toString());
	}

	@Test
	public void schoolTabStoresBannerAndMonthDataAndOpensTiles() {
		home(0);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so one is added: in March the query asks for month = 3.
		String month = " where year = " + now.get(Calendar.YEAR) + " and month = " + (now.get(Calendar.MONTH) + 1);
		// Banner, sign and health replies arrive separately, so all three rows are awaited
		// together.
		Backend.waitFor(() -> db("select banner from schoolBanner") != null && db("select json from sign" + month) != null
				&& db("select json from health" + month) != null);
		// The two banner names are stored joined by '#'.
		assertEquals("banner1#banner2", db("select banner from schoolBanner"));
		assertTrue(db("select json from sign" + month).contains("\"state\""));

		// next start: the stored banner, two pictures
		MainActivity a = home(0);
		ListView lv = a.findViewById(R.id.lv_main);
		// The next start builds its banner from the stored row: two names, two pictures; the pager
		// is 180 dp high, 180 px at density 1.
		assertEquals(2, ((LinearLayout) lv.getAdapter().getView(0, null, lv).findViewById(R.id.vb)).getChildCount());
		assertEquals(Math.round(180 * a.getResources().getDisplayMetrics().density), a.findViewById(R.id.myvp).getHeight());
		List<String> opened = new ArrayList<>();
		int[] cells = { R.id.iv1_item, R.id.iv2_item, R.id.iv3_item };
		// Seven tiles, three per row from row 1: i / 3 picks the row and i % 3 the cell, so i = 4
		// is row 2, second cell. Each intent is taken right after its click and its type extra
		// appended, 0 when absent.
		for (int i = 0; i < 7; i++) {
			lv.getAdapter().getView(1 + i / 3, null, lv).findViewById(cells[i % 3]).performClick();
			Intent in = shadowOf(a).getNextStartedActivity();
			opened.add(in.getComponent().getShortClassName().replace(".activity.", "") + in.getIntExtra("type", 0));
		}
		assertEquals("[SchoolAnnoActivity0, GradeNotificationActivity0, TestActivity0, WeekCookActivity0, ChatMainActivity0,"
				+ " SignActivity1, SignActivity2]", opened.toString());
	}

	@Test
	public void parentWithoutClassIsSentToConnectAClass() throws Exception {
		login(PARENT, false);
		MainActivity a = home(0);
		// With no class connected a dialog is shown at once; its right icon opens
		// ConnectGradeActivity and raises connectCount to 1.
		Dialog carton = ShadowDialog.getLatestDialog();
		assertTrue(carton.isShowing());
		carton.findViewById(R.id.ivRight).performClick();
		assertEquals(".activity.ConnectGradeActivity", started(a));
		assertEquals(1, PreHelper.getInstance().getConnectCount());

		ListView lv = a.findViewById(R.id.lv_main);
		// A school tile tapped while unconnected shows the connect prompt instead of opening.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv1_item).performClick();
		AlertDialog connect = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.content_connect_grade),
				((TextView) connect.findViewById(R.id.message)).getText().toString());
		connect.findViewById(R.id.negativeButton).performClick();
		assertEquals(".activity.ConnectGradeActivity", started(a));
		// Exactly one intent was started for the prompt's button.
		assertNull(started(a));

		// a later home screen shows a dialog of its own, not the finished screen's
		a.finish();
		MainActivity b = home(0);
		ListView lv2 = b.findViewById(R.id.lv_main);
		lv2.getAdapter().getView(1, null, lv2).findViewById(R.id.iv1_item).performClick();
		// The new home's dialog is built on activity b itself, not on the finished a.
		assertSame(b, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void familyTabOpensFamilyScreensAndExitClearsFamilyCameras() {
		MainActivity a = home(R.id.id_ll2_tab_bottom_baby);
		click(a, R.id.rl_list1);
		assertEquals(".activity.FamilyActivity", started(a));
		click(a, R.id.rl_list2);
		assertEquals(".activity.FamilyLocationActivity", started(a));
		click(a, R.id.rl_list3);
		assertEquals(".activity.TurboRunActivity", started(a));

		// Init before creating a camera, as FamilyCamerasTest does.
		MyCamera.init();
		FamilyActivity.CameraList.add(new MyCamera("客厅", "EFKBA9WMUH3RGN7L111A", "admin", "888888"));
		// The first back leaves the activity running; the second finishes it and empties the
		// static CameraList.
		back(a);
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		assertTrue(FamilyActivity.CameraList.isEmpty());
	}

	@Test
	public void communityTabLoadsTheBackendPageAndBackGoesBackInsideIt() {
		MainActivity a = home(R.id.id_ll3_tab_bottom_mine);
		WebView wv = a.findViewById(R.id.myWebView);
		// The web view loads GlobalConst.URI_BASE.
		assertEquals(GlobalConst.URI_BASE, shadowOf(wv).getLastLoadedUrl());
		// While the page can go back, each back press goes back inside the web view: two presses,
		// two goBack calls.
		shadowOf(wv).setCanGoBack(true);
		back(a);
		back(a);
		assertEquals(2, shadowOf(wv).getGoBackInvocations());
		assertFalse(a.isFinishing());
		shadowOf(wv).setCanGoBack(false);
		// With no page history, two back presses finish the activity, as on the family tab.
		back(a);
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void meTabShowsProfileAndOpensEveryRow() {
		// A stale local name, so the test sees the server profile replace it.
		new DatabaseManager(app, TApplication.db_name).updateUserInfo("旧名", "", "old");
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		TextView name = a.findViewById(R.id.tvName);
		// The profile arrives asynchronously and then updates the users row with the server's name
		// and avatar.
		Backend.waitFor(() -> "王芳".equals(name.getText().toString()));
		assertEquals("avatar_1", db("select headImg from users"));
		assertEquals("王芳", db("select name from users"));

		click(a, R.id.rl_mine);
		Intent mine = shadowOf(a).getNextStartedActivity();
		// The profile intent carries the phone and the head image name.
		assertEquals(PARENT, mine.getStringExtra("phone"));
		assertEquals("avatar_1", mine.getStringExtra("headImg"));
		List<String> opened = new ArrayList<>();
		// Each row's intent is taken right after its click; rl12 starts an implicit VIEW intent.
		for (int id : new int[] { R.id.rl10, R.id.rl12, R.id.rl20, R.id.rl21, R.id.rl30, R.id.rl31, R.id.rl42, R.id.rl43 }) {
			click(a, id);
			opened.add(started(a));
		}
		assertEquals("[.activity.BabySetActivity, android.intent.action.VIEW, .activity.MsgSettingActivity,"
				+ " .activity.AlertLoginPasswordActivity, .activity.BuyServiceActivity, .activity.BuyRecodeActivity,"
				+ " .activity.FeedBackActivitay, .activity.ProtocolActivity]", opened.toString());
		click(a, R.id.rl11);
		// rl11 only toasts 暂未开放 (not yet open).
		assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

		click(a, R.id.rl22);
		// The Wi-Fi warning is stored per account in general + db_name + _pref.
		assertTrue(prefs("general" + TApplication.db_name + "_pref").getBoolean("wifiWarn", false));
	}

	@Test
	public void meTabClearsTheCache() throws Exception {
		// A cache file and a device row; clearing the cache removes both.
		File cached = new File(app.getCacheDir(), "img");
		Files.write(cached.toPath(), new byte[] { 1 });
		new DatabaseManager(app, TApplication.db_name).addDevice("", "EFKBA9WMUH3RGN7L111A", "", "888888", "", "", 3, 0);
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		click(a, R.id.rl41);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmation toast comes from delayed work, hence two seconds on the clock.
		later(2);
		assertEquals("缓存清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertNull(db("select dev_uid from device"));
	}

	@Test
	public void meTabChecksTheVersionAndDownloadsTheUpdate() throws Exception {
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		assertEquals("1.0", ((TextView) a.findViewById(R.id.tvVersionCode)).getText().toString());
		click(a, R.id.rl40);
		Backend.waitFor(() -> "当前已是最新版本哦".equals(ShadowToast.getTextOfLatestToast()));

		Backend.state().version_android = "1.0.1";
		click(a, R.id.rl40);
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.bradalio.ppjy.view.CustomDialog);
		positive(ShadowDialog.getLatestDialog());
		// downloaded, then refused like About's: the stand-in's package is not signed like the app
		Backend.waitFor(() -> "更新包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		// No install intent is started and no package file is left behind.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tonglian.apk").exists());
	}

	@Test
	public void logoutEndsBothSessionsAndOpensTheLogin() {
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		// One server session exists after login; logout must end it and the chat login.
		assertEquals(1, Backend.state().sessions.size());
		click(a, R.id.btn_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> Backend.state().sessions.isEmpty());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The login screen opens only after three seconds of delayed work.
		later(3);
		assertEquals(".activity.LoginActivity", started(a));
		// Logout empties account_pref and resets connectGrade to false.
		assertTrue(prefs("account_pref").getAll().isEmpty());
		assertFalse(prefs("saveInfo").getBoolean("connectGrade", true));
	}

	@Test
	public void profileSavesNameAndAvatarAndTheMeTabShowsThem() throws Exception {
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		Backend.waitFor(() -> "王芳".equals(((TextView) a.findViewById(R.id.tvName)).getText().toString()));
		click(a, R.id.rl_mine);
		Intent open = shadowOf(a).getNextStartedActivity();
		// Built from the intent the me tab started, so the phone and headImg extras arrive.
		MineActivity m = Robolectric.buildActivity(MineActivity.class, open).setup().get();
		click(m, R.id.rlMyName);
		AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nick.findViewById(R.id.etNick)).setText("王小芳");
		// Cancelling keeps the typed name, as with the camera nickname dialog.
		nick.cancel();
		idle();

		click(m, R.id.head);
		// The popup's ll_location row starts the picture picker.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_location).performClick();
		Intent pick = shadowOf(m).getNextStartedActivity();
		File picture = new File(app.getCacheDir(), "picked.png");
		Files.write(picture.toPath(), Backend.state().files.get("avatar_2"));
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(m).getNextStartedActivity();
		// The crop intent names an output file; the test writes the bytes there in place of a
		// cropper.
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), Backend.state().files.get("avatar_2"));
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent());

		click(m, R.id.save);
		Backend.waitFor(() -> app.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		// Saving uploads both: server user 1 has the new name and its new headImg file holds the
		// avatar_2 bytes.
		backend.State.User u = Backend.state().user(1);
		assertEquals("王小芳", u.name);
		assertArrayEquals(Backend.state().files.get("avatar_2"), Backend.state().files.get(u.headImg));
		assertEquals("王小芳", db("select name from users"));

		click(m, R.id.iv_return);
		// Returning sets result code 234 with name and path; handing that result to the home
		// updates tvName without a reload.
		assertEquals(234, shadowOf(m).getResultCode());
		Intent result = shadowOf(m).getResultIntent();
		assertEquals("王小芳", result.getStringExtra("name"));
		assertEquals(u.headImg, result.getStringExtra("path"));
		shadowOf(a).receiveResult(open, 234, result);
		assertEquals("王小芳", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void generalAndAboutScreens() {
		// The controller is kept so destroy can run later.
		org.robolectric.android.controller.ActivityController<GeneralActivitay> general = Robolectric.buildActivity(GeneralActivitay.class).setup();
		GeneralActivitay g = general.get();
		click(g, R.id.tog);
		click(g, R.id.rl_alter_general);
		assertEquals(".activity.AlertLoginPasswordActivity", started(g));
		click(g, R.id.rl_clearCache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(2);
		assertEquals("缓存清除", ShadowToast.getTextOfLatestToast());
		click(g, R.id.iv_return_general);
		assertTrue(g.isFinishing());
		general.destroy();
		// The tog click earlier set wifiWarn for this account, still true after destroy.
		assertTrue(prefs("general" + TApplication.db_name + "_pref").getBoolean("wifiWarn", false));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// About shows the version with a V prefix.
		assertEquals("当前版本V1.0", ((TextView) about.findViewById(R.id.tv_show_version)).getText().toString());
		click(about, R.id.rl3_about);
		assertEquals(".activity.FeedBackActivitay", started(about));
		click(about, R.id.rl4_about);
		assertEquals(".activity.ProtocolActivity", started(about));
		// 2.0 is newer than the shown 1.0, so the check offers an update.
		Backend.state().version_android = "2.0";
		click(about, R.id.rl2_about);
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.bradalio.ppjy.view.CustomDialog);
		positive(ShadowDialog.getLatestDialog());
		// the stand-in's package is not signed like the app: refused, not installed
		Backend.waitFor(() -> "更新包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(about));
	}

	@Test
	public void feedbackNeedsTitleAndAdviceThenIsSent() {
		FeedBackActivitay f = Robolectric.buildActivity(FeedBackActivitay.class).setup().get();
		// btnCancelFeedBack sends; the title is checked before the advice.
		click(f, R.id.btnCancelFeedBack);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.etTitleFeedBack)).setText("建议");
		click(f, R.id.btnCancelFeedBack);
		assertEquals("建议不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.etAdviceFeedBack)).setText("希望增加午睡记录");
		click(f, R.id.btnCancelFeedBack);
		Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("建议", Backend.state().advice.get(0).get("title"));
		assertEquals("希望增加午睡记录", Backend.state().advice.get(0).get("content"));
		assertEquals("1", Backend.state().advice.get(0).get("uid"));
		click(f, R.id.btnCancelFeedBack);
		// Resending the same content is refused at once with a toast.
		assertEquals("不能重复提交相同内容", ShadowToast.getTextOfLatestToast());
	}

	/** DatabaseHelper and the Wi-Fi warning stayed on the first account's files: the next account's data went there. */
	@Test
	public void anotherAccountsSchoolTabWritesItsOwnDatabase() throws Exception {
		// The first account turns on its Wi-Fi warning and waits for sign data in its own
		// database.
		click(home(R.id.id_ll4_tab_bottom_community), R.id.rl22);
		Backend.waitFor(() -> db("select json from sign") != null);
		// From here db() reads the second account's database, 138000000040.
		login("13800000004", true);
		MainActivity a = home(R.id.id_ll4_tab_bottom_community);
		Backend.waitFor(() -> db("select json from sign") != null);
		ToggleButton wifi = a.findViewById(R.id.tog);
		// The second account's toggle starts off, since its setting is stored separately.
		assertFalse(wifi.isChecked());
		click(a, R.id.rl22);
		assertTrue(prefs("general138000000040_pref").getBoolean("wifiWarn", false));
		// After the second click both accounts' files hold true, each in its own preferences.
		assertTrue(prefs("general138000000010_pref").getBoolean("wifiWarn", false));
		// A new general screen reads the current account's file and shows the toggle on.
		assertTrue(((ToggleButton) Robolectric.buildActivity(GeneralActivitay.class).setup().get()
				.findViewById(R.id.tog)).isChecked());
	}
}
