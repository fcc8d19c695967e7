package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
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
import java.time.Duration;

import cn.bradalio.ppjy.activity.AddFamilyDevActivity;
import cn.bradalio.ppjy.activity.AlertDevicePswActivity;
import cn.bradalio.ppjy.activity.CaptureActivity;
import cn.bradalio.ppjy.activity.CheckVideoActivity;
import cn.bradalio.ppjy.activity.DeviceSettingActivity;
import cn.bradalio.ppjy.activity.FamilyActivity;
import cn.bradalio.ppjy.activity.HardwareInfoActivity;
import cn.bradalio.ppjy.activity.WifiSettingActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;

/** Family cameras: the list, adding one, its settings and its recordings (camera stand-in, no backend). */
@RunWith(RobolectricTestRunner.class)
public class FamilyCamerasTest {
	/**
	 * Opened on the database named by TApplication.db_name in setUp and closed in tearDown.
	 */
	private DatabaseManager db;

	@Before
	public void setUp() {
		// Initialises the camera layer before any camera list is built; HomeTest does the same
		// before creating a MyCamera.
		MyCamera.init();
		// Set directly instead of logging in; it is the name Backend.login gives phone 13800000001
		// with role 0, phone followed by role.
		TApplication.db_name = "138000000010";
		// Both lists are static, so entries from an earlier test would otherwise appear in this
		// test's list.
		FamilyActivity.CameraList.clear();
		FamilyActivity.DeviceList.clear();
		db = new DatabaseManager(RuntimeEnvironment.getApplication(), TApplication.db_name);
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Inflates the row at position afresh on each call, so the text reflects the adapter's current
	 * data and not a laid-out view.
	 */
	private static String row(FamilyActivity family, int position, int id) {
		ListView list = family.findViewById(R.id.lstCameraList);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a child of a freshly inflated row instead of a row laid out on screen.
	 */
	private static void clickRow(FamilyActivity family, int position, int id) {
		ListView list = family.findViewById(R.id.lstCameraList);
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** A family camera stored locally, and the list showing it connected. */
	private FamilyActivity listWith(String nick, String uid) {
		db.addDevice(nick, uid, "", "", "admin", "888888", 3, 0);
		FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		// Waits for row 0 to read 已连接 (connected), so callers start with a live camera.
		Backend.waitFor(() -> row(family, 0, R.id.tv_status).equals("已连接"));
		return family;
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call sees the next one; the class name
	 * is asserted before the activity is built from that intent.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private String stored(String column, String uid) {
		// Returns the column of the first device row with that uid, or null when there is none;
		// the uid is bound as a parameter.
		Cursor c = db.getReadableDatabase().rawQuery("select " + column + " from device where dev_uid = ?", new String[] { uid });
		String pwd = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return pwd;
	}

	@Test
	public void listShowsStoredCamerasAndTheirConnection() {
		// Two cameras that differ only in password: 888888 connects while 000000 gives 密码错误 (wrong
		// password), so both statuses are checked in one list.
		db.addDevice("客厅", "FAMLIST0000000000001", "", "", "admin", "888888", 3, 0);
		db.addDevice("卧室", "FAMLIST0000000000002", "", "", "admin", "000000", 3, 0);
		FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		// Both statuses in one wait, since each row's reply arrives on its own.
		Backend.waitFor(() -> row(family, 0, R.id.tv_status).equals("已连接")
				&& row(family, 1, R.id.tv_status).equals("密码错误"));
		assertEquals("客厅", row(family, 0, R.id.tv_name));
		assertEquals("卧室", row(family, 1, R.id.tv_name));
		// One CameraList entry for each stored device.
		assertEquals(2, FamilyActivity.CameraList.size());
	}

	@Test
	public void addCameraFoundByLanSearch() {
		FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		family.findViewById(R.id.add_device).performClick();
		AddFamilyDevActivity add = next(family, AddFamilyDevActivity.class);
		// The search answers asynchronously with a dialog of LAN results, hence the wait until
		// that dialog is showing.
		add.findViewById(R.id.btnSearch).performClick();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ListView found = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_searchLan);
		found.performItemClick(null, 0, 0);
		assertEquals("EFKBA9WMUH3RGN7L111A", text(add, R.id.edtUID));
		type(add, R.id.edtSecurityCode, "888888");
		type(add, R.id.edtNickName, "书房");
		add.findViewById(R.id.btn_commit_addVideo).performClick();

		// The screen finishes at once on commit and the row is already in the table, before the
		// list has caught up.
		assertTrue(add.isFinishing());
		assertEquals("888888", stored("view_pwd", "EFKBA9WMUH3RGN7L111A"));
		// The list refreshes asynchronously; wait for exactly one camera and its connected status.
		Backend.waitFor(() -> FamilyActivity.CameraList.size() == 1 && row(family, 0, R.id.tv_status).equals("已连接"));
		assertEquals("书房", row(family, 0, R.id.tv_name));
	}

	@Test
	public void lanSearchFindingNoCameraEndsItsSpinner() throws Exception {
		// Opened directly with access 0, skipping FamilyActivity; the duplicate test uses the same
		// extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFamilyDevActivity.class).putExtra("access", 0);
		AddFamilyDevActivity add = Robolectric.buildActivity(AddFamilyDevActivity.class, intent).setup().get();
		// withoutLanDevices empties stubs/lan-devices for the step and restores it afterwards,
		// even if the wait fails.
		Backend.withoutLanDevices(() -> {
			add.findViewById(R.id.btnSearch).performClick();
			// Passes once the latest dialog, the search's spinner, is no longer showing, so an
			// empty result still dismisses it.
			Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void addRefusesBadEntriesAndADuplicateScannedUid() {
		// One camera is stored first so the scanned UID below can collide with it.
		listWith("客厅", "FAMDUP00000000000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFamilyDevActivity.class).putExtra("access", 0);
		AddFamilyDevActivity add = Robolectric.buildActivity(AddFamilyDevActivity.class, intent).setup().get();
		// Each case expects the toast of the first check that fails: empty UID, a UID one
		// character short of 20, no code, a two-digit code, no name. Each row fixes the previous
		// row's error, so the order matters.
		String[][] cases = { { "", "", "", "请输入设备UID" }, { "FAMDUP0000000000001", "", "", "UID必须为20位" },
				{ "FAMDUP00000000000002", "", "", "请输入安全码" }, { "FAMDUP00000000000002", "88", "", "安全码格式不正确" },
				{ "FAMDUP00000000000002", "888888", "", "请输入设备名称" } };
		for (String[] c : cases) {
			type(add, R.id.edtUID, c[0]);
			type(add, R.id.edtSecurityCode, c[1]);
			type(add, R.id.edtNickName, c[2]);
			add.findViewById(R.id.btn_commit_addVideo).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// the UID comes back from the scanner, lower case: still the camera already listed
		add.findViewById(R.id.btnScan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner hands back the listed camera's UID in lower case, and the field shows it
		// unchanged.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "famdup00000000000001"));
		assertEquals("famdup00000000000001", text(add, R.id.edtUID));
		type(add, R.id.edtNickName, "卧室");
		add.findViewById(R.id.btn_commit_addVideo).performClick();
		// Still refused as a duplicate despite the case difference; the screen stays open and the
		// table keeps its single row.
		assertEquals("该摄像头已添加", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "device"));
	}

	@Test
	public void settingsShowCameraStateRenameAndUpdateFirmware() {
		FamilyActivity family = listWith("客厅", "FAMSET00000000000001");
		// The row's settings icon opens DeviceSettingActivity with this camera's UID.
		clickRow(family, 0, R.id.iv_setting_dev);
		DeviceSettingActivity set = next(family, DeviceSettingActivity.class);
		assertEquals("FAMSET00000000000001", text(set, R.id.et_uid));
		// The QR code for the UID is drawn as soon as the screen is set up.
		assertNotNull(((ImageView) set.findViewById(R.id.iv_QR)).getDrawable());
		// The Wi-Fi name and firmware version come from the camera asynchronously.
		Backend.waitFor(() -> text(set, R.id.tv_wifi_name).equals("PPJY-Office")
				&& text(set, R.id.tv_firmware_version).equals("1.0.2.3"));

		set.findViewById(R.id.iv_QR).performClick();
		ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.qr);
		// Tapping the QR shows an enlarged copy; a width over 100 px checks that a large bitmap
		// was drawn.
		assertTrue(((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() > 100);
		ShadowDialog.getLatestDialog().dismiss();

		set.findViewById(R.id.rl11_set).performClick();
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(R.id.etNick)).setText("儿童房");
		// The dialog is cancelled, not confirmed, yet the typed name is applied to the screen;
		// idling runs the main-thread work this posts.
		nick.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving writes the nickname to the device table, and the already open family list shows
		// it too.
		set.findViewById(R.id.btnSave).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("儿童房", stored("dev_nickname", "FAMSET00000000000001"));
		assertEquals("儿童房", row(family, 0, R.id.tv_name));

		set.findViewById(R.id.rl22_set).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> text(set, R.id.tv_firmware_version).equals("1.0.3.0"));
	}

	@Test
	public void settingsLinksDoTheirRoundTrips() {
		FamilyActivity family = listWith("客厅", "FAMLNK00000000000001");
		clickRow(family, 0, R.id.iv_setting_dev);
		DeviceSettingActivity set = next(family, DeviceSettingActivity.class);

		set.findViewById(R.id.rl23_set).performClick();
		HardwareInfoActivity hw = next(set, HardwareInfoActivity.class);
		Backend.waitFor(() -> text(hw, R.id.tv_firmware_version).equals("1.0.2.3"));
		assertEquals("IPC-720P", text(hw, R.id.tv_dev_type));
		assertEquals("LANCAM", text(hw, R.id.tv_vendor));

		// the Wi-Fi screen moves the camera to another network; settings list the networks again 30 s later
		Backend.waitFor(() -> text(set, R.id.tv_wifi_name).equals("PPJY-Office"));
		// The settings screen must show the current network first, so the later switch is visible.
		set.findViewById(R.id.rl21_set).performClick();
		WifiSettingActivity wifi = next(set, WifiSettingActivity.class);
		ListView networks = wifi.findViewById(R.id.panelWiFiSetting);
		Backend.waitFor(() -> networks.getAdapter().getCount() == 3);
		networks.performItemClick(null, 1, 1);
		AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(join).getView()).setText("class2026");
		join.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> "正在连接…".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the looper clock by 30 s, so the delayed re-listing runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Backend.waitFor(() -> text(set, R.id.tv_wifi_name).equals("PPJY-Class"));

		set.findViewById(R.id.rl20_set).performClick();
		AlertDevicePswActivity psw = next(set, AlertDevicePswActivity.class);
		type(psw, R.id.etOldPsw, "888888");
		type(psw, R.id.etNewPsw, "abc123");
		// A mismatched confirmation is refused with a toast right away, before any round trip.
		type(psw, R.id.etPswAgain, "abc124");
		psw.findViewById(R.id.saveAlertPsw).performClick();
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		type(psw, R.id.etPswAgain, "abc123");
		psw.findViewById(R.id.saveAlertPsw).performClick();
		// Waits for the change round trip; on success the screen closes and view_pwd follows the
		// new code.
		Backend.waitFor(psw::isFinishing);
		assertEquals("安全码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", stored("view_pwd", "FAMLNK00000000000001"));
	}

	@Test
	public void recordingsOpenTheListOrSayThereAreNone() throws Exception {
		FamilyActivity family = listWith("客厅", "FAMREC00000000000001");
		clickRow(family, 0, R.id.iv_video);
		// No recording folder exists yet for this UID, so the tap only shows 没有录像 (no recordings).
		assertEquals("没有录像", ShadowToast.getTextOfLatestToast());
		// Recordings are looked up under external storage in VideoRecord/ followed by the UID; one
		// empty .mp4 is enough for one list entry.
		File folder = new File(Environment.getExternalStorageDirectory(), "VideoRecord/FAMREC00000000000001");
		// mkdirs returns false when the folder already exists, so a leftover folder fails the
		// assertion.
		assertTrue(folder.mkdirs() && new File(folder, "20260101_080000.mp4").createNewFile());
		clickRow(family, 0, R.id.iv_video);
		CheckVideoActivity videos = next(family, CheckVideoActivity.class);
		assertEquals(1, ((ListView) videos.findViewById(R.id.listVideos)).getAdapter().getCount());
	}

	@Test
	public void wrongOldPasswordAndEmptyNameKeepWhatWasThere() {
		FamilyActivity family = listWith("客厅", "FAMERR00000000000001");
		clickRow(family, 0, R.id.iv_setting_dev);
		DeviceSettingActivity set = next(family, DeviceSettingActivity.class);

		// an emptied name shows the prompt; the next rename starts from what the screen shows
		set.findViewById(R.id.rl11_set).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		((EditText) first.findViewById(R.id.etNick)).setText("");
		// Cancelling with an empty name makes the screen show the placeholder 未填写 (not filled in).
		first.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未填写", text(set, R.id.et_nick));
		set.findViewById(R.id.rl11_set).performClick();
		// The next rename dialog is prefilled with the placeholder the screen shows.
		assertEquals("未填写", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etNick)).getText().toString());

		set.findViewById(R.id.rl20_set).performClick();
		AlertDevicePswActivity psw = next(set, AlertDevicePswActivity.class);
		type(psw, R.id.etOldPsw, "111111");
		type(psw, R.id.etNewPsw, "abc123");
		type(psw, R.id.etPswAgain, "abc123");
		psw.findViewById(R.id.saveAlertPsw).performClick();
		// The old code 111111 differs from the stored 888888; the refusal comes back from the
		// camera, hence the wait.
		Backend.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(psw.isFinishing());
		// The stored code stays 888888 and the screen stays open.
		assertEquals("888888", stored("view_pwd", "FAMERR00000000000001"));
	}
}
