/*
 * Robolectric tests for the school tab's cameras. They cover the camera list that `MainTab02`
 * shows inside `TestActivity`, and the live view with its open hours and watch-time billing. They
 * also cover adding a camera by LAN search, QR scan and area choice, camera settings and advanced
 * settings, and the parent paths through class codes and read-only settings.
 * `MainTab02.CameraList` is static and outlives a test, so `setUp` disconnects and clears it and
 * calls `MyCamera.init()` along with resetting the backend. Helpers build the next screen from the
 * intent the previous one started, and `receiveResult` hands screen results back. Local rows are
 * read from the database of the account logged in last, through `TApplication.db_name`.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.AVIOCTRLDEFs;

import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.AddDeviceActivity;
import cn.bradalio.ppjy.activity.AddInviteCodeActivity;
import cn.bradalio.ppjy.activity.AdvancedSettingActivity;
import cn.bradalio.ppjy.activity.AreaFirActivity;
import cn.bradalio.ppjy.activity.BuyServiceActivity;
import cn.bradalio.ppjy.activity.CaptureActivity;
import cn.bradalio.ppjy.activity.EventNotificationActivity;
import cn.bradalio.ppjy.activity.SettingActivity;
import cn.bradalio.ppjy.activity.SortDevActivity;
import cn.bradalio.ppjy.activity.LiveViewActivity;
import cn.bradalio.ppjy.activity.TestActivity;
import cn.bradalio.ppjy.activity.TimeZoneActivity;
import cn.bradalio.ppjy.activity.WarnSettingActivity;
import cn.bradalio.ppjy.activity.WifiSettingActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.DevInfo;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;

@RunWith(RobolectricTestRunner.class)
public class SchoolCamerasTest {

	/**
	 * The order matters: cameras are disconnected before the list is cleared, so a previous test's
	 * connections do not keep running unreferenced.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.reset();
		for (MyCamera camera : MainTab02.CameraList) {
			camera.disconnect();
		}
		MainTab02.CameraList.clear();
		MyCamera.init();
	}

	/** The school tab's cameras tile: TestActivity holding MainTab02, once its list shows n cameras. */
	private static TestActivity cameraList(int n) {
		// The list fills asynchronously after setup; the wait for n rows makes the returned screen
		// ready for row and click checks.
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lstCameraList);
		waitRows(list, n);
		return activity;
	}

	/** The screen this one started last, created. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Consumes the last started intent of `from` and runs the new screen through resume.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static boolean dialogShown() {
		// The latest dialog may already be dismissed, so it also has to be showing.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	private static void waitRows(ListView list, int n) {
		// Requires the exact count, so a list still filling is not accepted early.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	private static String rowName(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.lstCameraList);
		// `getView` with no recycled view builds a fresh row for the position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Opens the add menu and clicks its add entry; returns the screen it starts. */
	private static Intent addMenu(TestActivity activity) {
		activity.findViewById(R.id.add_device).performClick();
		// The add button opens a popup window; its add entry is found in that window's content
		// view and clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_addtv).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the positive button of the alert dialog shown last. */
	private static void confirm() {
		// Idling after the click runs the handler work the dialog's button posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitToast(String text) {
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Cursor deviceRow(String uid) {
		// Uses the database of whichever account logged in last, so this must be called after
		// `Backend.login`.
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication(), TApplication.db_name).getReadableDatabase();
		return db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[] { uid });
	}

	@Test
	public void cameraListShowsSchoolCamerasAndTheirLastSnapshot() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity activity = cameraList(2);
		assertEquals("小一班教室", rowName(activity, 0));
		assertEquals("操场", rowName(activity, 1));
		// Summed row counts for the two listed cameras show the list wrote them to the local
		// table.
		assertEquals(2, deviceRow("TLXB0101CAM000000001").getCount() + deviceRow("TLPUB001CAM000000002").getCount());

		ListView list = activity.findViewById(R.id.lstCameraList);
		shadowOf(list).performItemClick(0);
		Intent live = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("TLXB0101CAM000000001", live.getStringExtra("dev_uid"));
		// The classroom camera carries area 1, as registered in the backend.
		assertEquals(1, live.getIntExtra("dev_area", -1));

		// back from the live view with its last frame: the row shows it
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		// The live view's result carries the camera UID and the last frame as bytes; the list must
		// match the row by that UID.
		Intent back = new Intent().putExtra("dev_uid", "TLXB0101CAM000000001")
				.putExtra("snapshot", DatabaseManager.getByteArrayFromBitmap(frame));
		shadowOf(activity).receiveResult(live, Activity.RESULT_OK, back);
		View row = list.getAdapter().getView(0, null, list);
		// Width 64 equals the frame built above, so the row shows the returned snapshot.
		assertEquals(64, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void parentLinksWithClassCode() throws Exception {
		// A camera registered with area 1 and `area_id` 2, the class the parent's code links to
		// below.
		State.Device d = addServerDevice(50, "TLZB0201CAM000000050", "中一班教室");
		d.area = 1;
		d.area_id = 2;
		Backend.login("13800000004", "123456", "0");
		TestActivity list = cameraList(2);
		Intent intent = addMenu(list);
		assertEquals(AddInviteCodeActivity.class.getName(), intent.getComponent().getClassName());

		AddInviteCodeActivity screen = Robolectric.buildActivity(AddInviteCodeActivity.class, intent).setup().get();
		TextView code = screen.findViewById(R.id.etInviteCode);
		code.setText("XX9999");
		screen.findViewById(R.id.btn_subimt_inviteCode).performClick();
		// An unknown code gives a toast and keeps the screen open.
		waitToast("邀请码无效");
		assertTrue(!screen.isFinishing());

		code.setText("ZB0201");
		screen.findViewById(R.id.btn_subimt_inviteCode).performClick();
		Backend.waitFor(screen::isFinishing);
		// A valid code sets the in-memory flag, the per-account preference and the result code the
		// list expects.
		assertTrue(TApplication.isParentGetCode);
		assertTrue(screen.getSharedPreferences("general" + TApplication.db_name + "_pref", Context.MODE_PRIVATE)
				.getBoolean("getParentInviteCode", false));
		assertEquals(AddInviteCodeActivity.RESULTCODE_ADDCODE, shadowOf(screen).getResultCode());

		// the list asks again and now holds the linked class's camera
		shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ListView lv = list.findViewById(R.id.lstCameraList);
		waitRows(lv, 3);
		assertEquals("中一班教室", rowName(list, 2));
	}

	@Test
	public void principalAddsCameraByLanSearchScanAndArea() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(2);
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, addMenu(list)).setup().get();
		TextView uid = add.findViewById(R.id.et_UID);

		// LAN search
		add.findViewById(R.id.btn_search).performClick();
		// The search shows its findings in an alert dialog; picking the first entry fills the UID
		// field.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lv_searchLan);
		shadowOf(found).performItemClick(0);
		assertEquals("EFKBA9WMUH3RGN7L111A", uid.getText().toString());

		// scan: the preview shows a QR code of another UID
		add.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The capture screen's camera is read by reflection to learn the preview size the frame
		// must have.
		android.hardware.Camera camera = ReflectionHelpers.getField(capture, "camera");
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR code is sized to the preview, so each module lines up with a pixel.
		BitMatrix qr = new QRCodeWriter().encode("TLZB0201CAM000000009", BarcodeFormat.QR_CODE, size.width, size.height);
		// A W×H frame of 3/2 bytes per pixel: W·H bytes of brightness, then W·H/2 colour bytes.
		// For 640×480 that is 460800 bytes, the first 307200 drawn below. Filling with 128 leaves
		// the colour part neutral.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules get brightness 0 and light ones 255, one byte per pixel, row by
				// row.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		// Feeding the frame to the preview callback lets the screen decode it; a successful read
		// finishes the screen.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("TLZB0201CAM000000009", uid.getText().toString());

		// area: grade 中班, then its class 中一班
		add.findViewById(R.id.rl_addDev).performClick();
		// The area picker has two steps: 5 grades, then the chosen grade's classes (1 row for item
		// 1).
		AreaFirActivity grades = next(add, AreaFirActivity.class);
		ListView gradeList = grades.findViewById(R.id.lv_area_fir);
		waitRows(gradeList, 5);
		shadowOf(gradeList).performItemClick(1);
		SortDevActivity classes = next(grades, SortDevActivity.class);
		ListView classList = classes.findViewById(R.id.lv_grade);
		waitRows(classList, 1);
		shadowOf(classList).performItemClick(0);
		classes.findViewById(R.id.btnSubmitDev).performClick();
		// Submitting the class also closes the grade screen, and the add screen shows
		// "grade-class".
		Backend.waitFor(grades::isFinishing);
		assertEquals("中班-中一班", ((TextView) add.findViewById(R.id.tv_area_show)).getText().toString());

		((TextView) add.findViewById(R.id.et_SecurityCode)).setText("888888");
		((TextView) add.findViewById(R.id.et_devName)).setText("中一班教室");
		add.findViewById(R.id.btn_commit_addVideo).performClick();
		Backend.waitFor(add::isFinishing);
		// Index 2: the two existing backend cameras come first.
		State.Device added = Backend.state().devices.get(2);
		assertEquals("TLZB0201CAM000000009", added.device_uid);
		assertEquals(1, added.area);
		assertEquals(2, added.area_id);
		ListView lv = list.findViewById(R.id.lstCameraList);
		// The list already holds the new camera when the add screen closes.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("中一班教室", rowName(list, 2));
		// The local row is written asynchronously, so it is polled before its grade and class
		// names are read.
		Backend.waitFor(() -> deviceRow("TLZB0201CAM000000009").getCount() == 1);
		Cursor row = deviceRow("TLZB0201CAM000000009");
		row.moveToFirst();
		assertEquals("中班", row.getString(row.getColumnIndex("gradeName")));
		assertEquals("中一班", row.getString(row.getColumnIndex("className")));
	}

	/** Opens a camera of the list in the live view. */
	private static ActivityController<LiveViewActivity> liveView(TestActivity list, int position) {
		shadowOf((ListView) list.findViewById(R.id.lstCameraList)).performItemClick(position);
		return Robolectric.buildActivity(LiveViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	/** A camera the school's back office registered without an area. */
	private static State.Device addServerDevice(int id, String uid, String name) {
		// A camera of school 1 with no area set, open from 0 to 86340000 ms after midnight:
		// 86340000 / 60000 = 1439 minutes, so 23:59.
		State.Device d = new State.Device();
		d.id = id;
		d.school = 1;
		d.type = "0";
		d.name = name;
		d.device_uid = uid;
		d.password = "888888";
		d.on_time = "0";
		d.off_time = "86340000";
		Backend.state().devices.add(d);
		return d;
	}

	/** Principal: the live view of the list's third camera, once connected. */
	private static LiveViewActivity connected(TestActivity list) {
		LiveViewActivity live = liveView(list, 2).get();
		TextView status = live.findViewById(R.id.tv_status);
		// The status text turns "connected" once the camera link is up.
		Backend.waitFor(() -> "已连接".equals(status.getText().toString()));
		return live;
	}

	/** The live view's settings screen. */
	private static SettingActivity settings(LiveViewActivity live) {
		live.findViewById(R.id.iv_setting_liveview).performClick();
		return next(live, SettingActivity.class);
	}

	private static MyCamera camera(String uid) {
		for (MyCamera c : MainTab02.CameraList) {
			// Finds the listed camera by UID; returns null when the list has none.
			if (c.getUID().equals(uid)) {
				return c;
			}
		}
		return null;
	}

	private static String wifiState(ListView networks, int position) {
		View row = networks.getAdapter().getView(position, null, networks);
		return ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
	}

	/** Camera 1 is open to parents 00:00–23:59: wait out the day's last minute. */
	private static void waitOutLastMinute() throws InterruptedException {
		// Waits only after 23:58:50, leaving at least 10 s before the 23:59 close; the loop ends
		// after midnight.
		while (LocalTime.now().isAfter(LocalTime.of(23, 58, 50))) {
			Thread.sleep(1000);
		}
	}

	private static int frameWidth() {
		// Frame width of the first listed camera's channel-0 snapshot; 0 while no frame exists.
		Bitmap frame = MainTab02.CameraList.get(0).Snapshot(0);
		return frame == null ? 0 : frame.getWidth();
	}

	@Test
	public void liveViewForPrincipalAndParentWithWatchTime() throws Exception {
		Backend.login("13800000002", "123456", "2");
		ActivityController<LiveViewActivity> controller = liveView(cameraList(2), 0);
		LiveViewActivity live = controller.get();
		TextView status = live.findViewById(R.id.tv_status);
		// The first frame has to arrive before a quality change can be seen in the width.
		Backend.waitFor(() -> "已连接".equals(status.getText().toString()) && frameWidth() > 0);
		live.findViewById(R.id.btn_mode_l).performClick();
		// Low quality gives frames 320 wide; high quality, below, gives 1280.
		Backend.waitFor(() -> frameWidth() == 320);

		// landscape: the chosen quality stays, its own quality buttons show and change the quality
		RuntimeEnvironment.setQualifiers("+land");
		// Switching the qualifiers to landscape and sending the configuration change gives the
		// screen its landscape layout, where `rl_view` exists.
		controller.configurationChange(live.getResources().getConfiguration());
		assertNotNull(live.findViewById(R.id.rl_view));
		assertEquals(R.id.btn_mode_l, ((RadioGroup) live.findViewById(R.id.radioGroup_video_control)).getCheckedRadioButtonId());
		// The pause and idle let any request caused by the rotation land; a width still of 320
		// shows the chosen quality was kept.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(320, frameWidth());
		live.findViewById(R.id.btn_mode_h).performClick();
		Backend.waitFor(() -> frameWidth() == 1280);
		// Back to portrait for the parent part of the test.
		RuntimeEnvironment.setQualifiers("+port");

		// a parent without paid time: no stream, the recharge dialog leads to the purchase screen
		waitOutLastMinute();
		Backend.login("13800000004", "123456", "0");
		TestActivity list = cameraList(2);
		LiveViewActivity unpaid = liveView(list, 0).get();
		// No paid time gives the recharge dialog instead of a stream, and its positive button
		// opens the package list; nothing is charged.
		Backend.waitFor(SchoolCamerasTest::dialogShown);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(BuyServiceActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Backend.state().user(4).dueTime);

		// with an hour granted the stream plays and every 30 s watched are reported
		Backend.state().user(4).dueTime = 3600;
		// The expected drop is exactly one report of 30 s (3600 → 3570); the counter is started at
		// 25 before opening. Each polling step advances the main looper clock by 1 s.
		TApplication.countSecond = 25;
		LiveViewActivity paid = liveView(list, 0).get();
		TextView paidStatus = paid.findViewById(R.id.tv_status);
		Backend.waitFor(() -> "已连接".equals(paidStatus.getText().toString()));
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return Backend.state().user(4).dueTime < 3600;
		});
		assertEquals(3570, Backend.state().user(4).dueTime);

		// leaving stores the last frame
		paid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key finishes the screen; storing the last frame happens afterwards, so its blob
		// in the device row is polled.
		assertTrue(paid.isFinishing());
		Backend.waitFor(() -> {
			Cursor row = deviceRow("TLXB0101CAM000000001");
			return row.moveToFirst() && row.getBlob(13) != null;
		});
	}

	@Test
	public void cameraSettingsRenamePasswordAreaQrAndReconnect() throws Exception {
		// A third camera makes `connected` (position 2) open this one.
		addServerDevice(60, "TLSET001CAM000000060", "测试一");
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(3);
		SettingActivity setting = settings(connected(list));
		assertEquals("TLSET001CAM000000060", ((TextView) setting.findViewById(R.id.tv_uid_setting)).getText().toString());
		assertNotNull(((ImageView) setting.findViewById(R.id.iv_QR)).getDrawable());
		TextView area = setting.findViewById(R.id.tvShowArea);
		// A camera without an area shows "未定义".
		assertEquals("未定义", area.getText().toString());

		// another area: public area 操场
		setting.findViewById(R.id.rl_addDev_setting).performClick();
		AreaFirActivity grades = next(setting, AreaFirActivity.class);
		ListView gradeList = grades.findViewById(R.id.lv_area_fir);
		waitRows(gradeList, 5);
		// Grade item 3 leads to a 2-row area list; its first row is the playground area saved
		// below as area 2, `area_id` 1.
		shadowOf(gradeList).performItemClick(3);
		SortDevActivity areas = next(grades, SortDevActivity.class);
		ListView areaList = areas.findViewById(R.id.lv_grade);
		waitRows(areaList, 2);
		shadowOf(areaList).performItemClick(0);
		areas.findViewById(R.id.btnSubmitDev).performClick();
		Backend.waitFor(() -> "操场".equals(area.getText().toString()));

		// new name, new password and the new area saved together
		((TextView) setting.findViewById(R.id.et_uid_devControl)).setText("测试二");
		((TextView) setting.findViewById(R.id.et_psw_devControl)).setText("654321");
		setting.findViewById(R.id.btnSave).performClick();
		// `showedToast` searches every toast shown so far, so the password and name messages can
		// come in either order.
		Backend.waitFor(() -> ShadowToast.showedToast("安全码修改成功") && ShadowToast.showedToast("修改成功"));
		State.Device d = Backend.state().device(60);
		assertEquals("测试二", d.name);
		assertEquals("654321", d.password);
		assertEquals(2, d.area);
		assertEquals(1, d.area_id);
		Cursor row = deviceRow("TLSET001CAM000000060");
		row.moveToFirst();
		assertEquals("测试二", row.getString(row.getColumnIndex("name")));
		assertEquals("操场", row.getString(row.getColumnIndex("className")));
		// The list row takes the new name too.
		assertEquals("测试二", rowName(list, 2));

		// reconnect: the camera takes the new password
		setting.findViewById(R.id.btn_connect_again).performClick();
		// After confirming, the settings screen closes; the pause and the wait let the camera
		// reconnect with the new password.
		confirm();
		assertTrue(setting.isFinishing());
		Thread.sleep(300);
		Backend.waitFor(() -> camera("TLSET001CAM000000060").isChannelConnected(0));

		// a parent sees the settings read-only
		Backend.login("13800000004", "123456", "0");
		// A parent opens the settings of a listed camera with the extras the live view would send.
		Intent intent = new Intent(setting, SettingActivity.class).putExtra("dev_uid", "TLXB0101CAM000000001")
				.putExtra("dev_password", "888888").putExtra("dev_nickname", "小一班教室").putExtra("dev_gradeName", "小班")
				.putExtra("dev_className", "小一班").putExtra("dev_area", 1);
		SettingActivity readOnly = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Parents get the master block and the save button hidden.
		assertEquals(View.INVISIBLE, readOnly.findViewById(R.id.ll_setting_master).getVisibility());
		assertEquals(View.INVISIBLE, readOnly.findViewById(R.id.btnSave).getVisibility());
	}

	@Test
	public void advancedSettingsFirmwareRebootWifiAlarmTimeZoneAndDelete() throws Exception {
		addServerDevice(70, "TLADV001CAM000000070", "测试三");
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(3);
		LiveViewActivity live = connected(list);
		SettingActivity setting = settings(live);
		setting.findViewById(R.id.rl_advancedSetting).performClick();
		AdvancedSettingActivity advanced = next(setting, AdvancedSettingActivity.class);
		TextView firmware = advanced.findViewById(R.id.tv_firmware_version);
		// Firmware version and device type are read from the camera, so the screen fills
		// asynchronously.
		Backend.waitFor(() -> "1.0.2.3".equals(firmware.getText().toString()));
		assertEquals("IPC-720P", ((TextView) advanced.findViewById(R.id.tv_dev_type)).getText().toString());

		// firmware: a newer one is offered and installed
		advanced.findViewById(R.id.rl_firmware_update).performClick();
		Backend.waitFor(SchoolCamerasTest::dialogShown);
		// Pressing the dialog's negative button gives the toast "已是最新固件".
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		waitToast("已是最新固件");
		advanced.findViewById(R.id.btn_dev_restart).performClick();
		confirm();
		waitToast("重启成功");

		// Wi-Fi: join the second network
		advanced.findViewById(R.id.rl_wifi_setting).performClick();
		WifiSettingActivity wifi = next(advanced, WifiSettingActivity.class);
		ListView networks = wifi.findViewById(R.id.panelWiFiSetting);
		waitRows(networks, 3);
		// Three networks, the first connected; the alert's view is the password field for the
		// chosen network.
		assertTrue(wifiState(networks, 0).startsWith("已连接"));
		shadowOf(networks).performItemClick(1);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("class-2015");
		confirm();
		// After joining network 1, only it shows as connected.
		Backend.waitFor(() -> wifiState(networks, 1).startsWith("已连接"));
		assertTrue(!wifiState(networks, 0).startsWith("已连接"));

		// alarm: motion detection on, notification mode quiet
		advanced.findViewById(R.id.rl_warn_setting).performClick();
		Intent warnIntent = shadowOf(advanced).getNextStartedActivity();
		WarnSettingActivity warn = Robolectric.buildActivity(WarnSettingActivity.class, warnIntent).setup().get();
		ToggleButton motion = warn.findViewById(R.id.togButton);
		Backend.waitFor(motion::isEnabled);
		// Motion detection starts off; turning it on shows the default notification mode.
		assertTrue(!motion.isChecked());
		motion.performClick();
		TextView mode = warn.findViewById(R.id.model_warn_setting);
		assertEquals("铃声及震动", mode.getText().toString());
		warn.findViewById(R.id.rl_warn_notification).performClick();
		Intent pick = shadowOf(warn).getNextStartedActivity();
		EventNotificationActivity modes = Robolectric.buildActivity(EventNotificationActivity.class, pick).setup().get();
		// Item 0 of the mode list is the quiet mode; its result goes back to the alarm screen.
		shadowOf((ListView) modes.findViewById(R.id.lv_event_notification)).performItemClick(0);
		modes.findViewById(R.id.iv_return_event_notification).performClick();
		shadowOf(warn).receiveResult(pick, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
		assertEquals("安静模式", mode.getText().toString());
		warn.findViewById(R.id.return_warnSetting).performClick();
		Cursor row = deviceRow("TLADV001CAM000000070");
		row.moveToFirst();
		// Leaving the alarm screen stores notification mode 0 in the local device row.
		assertEquals(0, row.getInt(row.getColumnIndex("event_notification")));
		// Motion detection is set on the camera by a direct request, so a reopened screen shows it
		// as on, while the mode still comes from the local row.
		camera("TLADV001CAM000000070").sendIOCtrl(0, 804, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 80));
		WarnSettingActivity again = Robolectric.buildActivity(WarnSettingActivity.class, warnIntent).setup().get();
		assertEquals("安静模式", ((TextView) again.findViewById(R.id.model_warn_setting)).getText().toString());
		Backend.waitFor(((ToggleButton) again.findViewById(R.id.togButton))::isChecked);
		// showing the camera's level 3 leaves it as it is
		WarnSettingActivity third = Robolectric.buildActivity(WarnSettingActivity.class, warnIntent).setup().get();
		// A third screen keeps the camera's reported level in its `mMotionDetection` field instead
		// of replacing it.
		Backend.waitFor(() -> ReflectionHelpers.<Integer>getField(third, "mMotionDetection") == 3);

		// time zone: read GMT+8, set GMT+9
		advanced.findViewById(R.id.rl_time_setting).performClick();
		TimeZoneActivity zone = next(advanced, TimeZoneActivity.class);
		Spinner zones = zone.findViewById(R.id.spinTimeZone);
		Backend.waitFor(zones::isEnabled);
		assertEquals("(GMT+08:00) 北京", zones.getSelectedItem().toString());
		// Spinner index 21 is the entry that sets the camera's offset to 9, which leaving the
		// screen sends to the camera.
		zones.setSelection(21);
		zone.findViewById(R.id.iv_return_time_zone).performClick();
		MyCamera camera = camera("TLADV001CAM000000070");
		Backend.waitFor(() -> camera.getGMTDiff() == 9);

		// delete: gone from the server, the local table and the list; settings close
		advanced.findViewById(R.id.btn_dev_delete).performClick();
		// Confirming the delete removes the camera from the backend, the local table and the list,
		// and closes the settings and live view screens too.
		confirm();
		Backend.waitFor(advanced::isFinishing);
		assertEquals(null, Backend.state().device(70));
		assertEquals(0, deviceRow("TLADV001CAM000000070").getCount());
		assertTrue(setting.isFinishing() && live.isFinishing());
		assertEquals(2, ((ListView) list.findViewById(R.id.lstCameraList)).getAdapter().getCount());
	}

	@Test
	public void addCameraRefusesBadEntriesAndAKnownCamera() throws Exception {
		Backend.login("13800000002", "123456", "2");
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Each row holds the UID, the security code, the name and the toast it must give, one
		// refusal per check. The last row is a UID the list already holds.
		String[][] entries = { { "", "888888", "门口", add.getString(R.string.enter_device_uid) },
				{ "TLXB0101CAM", "888888", "门口", add.getString(R.string.uid_length_limit) },
				{ "TLNEW001CAM000000080", "", "门口", add.getString(R.string.enter_code) },
				{ "TLNEW001CAM000000080", "8888", "门口", add.getString(R.string.psw_format_wrong) },
				{ "TLNEW001CAM000000080", "888888", "", add.getString(R.string.enter_device_nick) },
				{ "TLXB0101CAM000000001", "888888", "门口", "设备已被添加" } };
		for (String[] e : entries) {
			((TextView) add.findViewById(R.id.et_UID)).setText(e[0]);
			((TextView) add.findViewById(R.id.et_SecurityCode)).setText(e[1]);
			((TextView) add.findViewById(R.id.et_devName)).setText(e[2]);
			add.findViewById(R.id.btn_commit_addVideo).performClick();
			waitToast(e[3]);
		}
		assertTrue(!add.isFinishing());
		// No refused entry reached the backend, which still holds its two cameras.
		assertEquals(2, Backend.state().devices.size());
	}

	@Test
	public void parentOutsideOpenHoursGetsNoStream() throws Exception {
		State.Device playground = Backend.state().device(2);
		boolean morning = LocalTime.now().getHour() < 12;
		// Puts the playground's one-hour window in the other half of the day: before noon
		// 13:00–14:00 (13 × 3600000 = 46800000 ms), otherwise 01:00–02:00.
		playground.on_time = String.valueOf((morning ? 13 : 1) * 3600000L);
		playground.off_time = String.valueOf((morning ? 14 : 2) * 3600000L);
		Backend.login("13800000004", "123456", "0");
		LiveViewActivity live = liveView(cameraList(2), 1).get();
		assertEquals("非开放时间", ShadowToast.getTextOfLatestToast());
		// Even after a pause no dialog appears and no camera was opened: the toast is the only
		// response.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(null, ReflectionHelpers.getField(live, "mCamera"));
	}

	@Test
	public void parentReloginsWithStoredPasswordWhenSessionExpired() throws Exception {
		waitOutLastMinute();
		Backend.login("13800000004", "123456", "0");
		TestActivity list = cameraList(2);
		// The session expires just before the live view opens; its charge query forces a re-login,
		// which puts user 4 back into the sessions.
		Backend.state().sessions.clear();
		liveView(list, 0);
		// the charge query is answered only after the re-login: no paid time, so the recharge dialog
		Backend.waitFor(SchoolCamerasTest::dialogShown);
		assertTrue(Backend.state().sessions.containsValue(4));
	}

	@Test
	public void settingsOfACameraNotConnectedOrNotListed() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(2);
		Intent intent = new Intent(list, SettingActivity.class).putExtra("dev_uid", "TLXB0101CAM000000001")
				.putExtra("dev_password", "888888").putExtra("dev_nickname", "小一班教室").putExtra("dev_gradeName", "小班")
				.putExtra("dev_className", "小一班").putExtra("dev_area", 1);
		// opening connects the camera; its replies to the requests sent then leave the state shown
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Opening settings alone connects the camera; the pause and idle let its replies update
		// the screen.
		Backend.waitFor(() -> camera("TLXB0101CAM000000001").isChannelConnected(0));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已连接", ((TextView) setting.findViewById(R.id.tv_tips_isconnected)).getText().toString());

		// a camera the list does not hold: reconnecting and leaving the alarm settings do nothing to it
		intent.putExtra("dev_uid", "TLNONE01CAM000000099");
		SettingActivity unlisted = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		unlisted.findViewById(R.id.btn_connect_again).performClick();
		confirm();
		DevInfo info = new DevInfo();
		info.device_uid = "TLNONE01CAM000000099";
		// The alarm screen is given a `devInfoList` entry for that UID before it opens.
		MainTab02.devInfoList.add(info);
		WarnSettingActivity warn = Robolectric.buildActivity(WarnSettingActivity.class, intent).setup().get();
		warn.findViewById(R.id.togButton).performClick();
		warn.findViewById(R.id.return_warnSetting).performClick();
		assertTrue(warn.isFinishing());
	}

	@Test
	public void settingsScreensLeftStopListeningToTheCamera() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(2);
		MyCamera camera = camera("TLXB0101CAM000000001");
		Intent intent = new Intent().putExtra("dev_uid", "TLXB0101CAM000000001").putExtra("dev_password", "888888");
		// Each of the three screens adds itself to the camera's `listeners` at setup and must be
		// gone from it after destroy.
		for (Class<? extends Activity> type : List.of(AdvancedSettingActivity.class, WarnSettingActivity.class, TimeZoneActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent.setClass(list, type)).setup();
			assertTrue(ReflectionHelpers.<List<?>>getField(camera, "listeners").contains(screen.get()));
			screen.pause().stop().destroy();
			assertTrue(!ReflectionHelpers.<List<?>>getField(camera, "listeners").contains(screen.get()));
		}
	}

	@Test
	public void lanSearchFindingNoCameraEndsItsSpinner() throws Exception {
		Backend.login("13800000002", "123456", "2");
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// With no cameras on the LAN, the search has to close its progress dialog by itself.
		Backend.withoutLanDevices(() -> {
			add.findViewById(R.id.btn_search).performClick();
			Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
