package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.AddDeviceActivity;
import cn.bradalio.ppjy.activity.AddInviteCodeActivity;
import cn.bradalio.ppjy.activity.AreaFirActivity;
import cn.bradalio.ppjy.activity.BuyServiceActivity;
import cn.bradalio.ppjy.activity.CaptureActivity;
import cn.bradalio.ppjy.activity.SortDevActivity;
import cn.bradalio.ppjy.activity.LiveViewActivity;
import cn.bradalio.ppjy.activity.TestActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;

@RunWith(RobolectricTestRunner.class)
public class SchoolCamerasTest {

	@Before
	public void setUp() {
		Backend.start();
		Server.reset();
		for (MyCamera camera : MainTab02.CameraList) {
			camera.disconnect();
		}
		MainTab02.CameraList.clear();
		MyCamera.init();
	}

	/** The school tab's cameras tile: TestActivity holding MainTab02, once its list shows n cameras. */
	private static TestActivity cameraList(int n) {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lstCameraList);
		Backend.waitFor(() -> list.getAdapter().getCount() == n);
		return activity;
	}

	private static String rowName(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.lstCameraList);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Opens the add menu and clicks its add entry; returns the screen it starts. */
	private static Intent addMenu(TestActivity activity) {
		activity.findViewById(R.id.add_device).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_addtv).performClick();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private static void waitToast(String text) {
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Cursor deviceRow(String uid) {
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication(), TApplication.db_name).getReadableDatabase();
		return db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[] { uid });
	}

	@Test
	public void cameraListShowsSchoolCamerasAndTheirLastSnapshot() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity activity = cameraList(2);
		assertEquals("小一班教室", rowName(activity, 0));
		assertEquals("操场", rowName(activity, 1));
		assertEquals(2, deviceRow("TLXB0101CAM000000001").getCount() + deviceRow("TLPUB001CAM000000002").getCount());
		assertEquals(2, MainTab02.CameraList.size());

		ListView list = activity.findViewById(R.id.lstCameraList);
		shadowOf(list).performItemClick(0);
		Intent live = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("TLXB0101CAM000000001", live.getStringExtra("dev_uid"));
		assertEquals("888888", live.getStringExtra("dev_password"));
		assertEquals("0", live.getStringExtra("dev_onTime"));
		assertEquals(1, live.getIntExtra("dev_area", -1));

		// back from the live view with its last frame: the row shows it
		Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		Intent back = new Intent().putExtra("dev_uid", "TLXB0101CAM000000001")
				.putExtra("snapshot", DatabaseManager.getByteArrayFromBitmap(frame));
		shadowOf(activity).receiveResult(live, Activity.RESULT_OK, back);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(64, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void parentLinksWithClassCode() throws Exception {
		State.Device d = new State.Device();
		d.id = 50;
		d.school = 1;
		d.type = "0";
		d.name = "中一班教室";
		d.device_uid = "TLZB0201CAM000000050";
		d.password = "888888";
		d.area = 1;
		d.area_id = 2;
		d.on_time = "0";
		d.off_time = "86340000";
		Backend.state().devices.add(d);
		Backend.login("13800000004", "123456", "0");
		TestActivity list = cameraList(2);
		Intent intent = addMenu(list);
		assertEquals(AddInviteCodeActivity.class.getName(), intent.getComponent().getClassName());

		AddInviteCodeActivity screen = Robolectric.buildActivity(AddInviteCodeActivity.class, intent).setup().get();
		TextView code = screen.findViewById(R.id.etInviteCode);
		code.setText("XX9999");
		screen.findViewById(R.id.btn_subimt_inviteCode).performClick();
		waitToast("邀请码无效");
		assertTrue(!screen.isFinishing());

		code.setText("ZB0201");
		screen.findViewById(R.id.btn_subimt_inviteCode).performClick();
		Backend.waitFor(screen::isFinishing);
		assertTrue(TApplication.isParentGetCode);
		assertTrue(screen.getSharedPreferences("general" + TApplication.db_name + "_pref", Context.MODE_PRIVATE)
				.getBoolean("getParentInviteCode", false));
		assertEquals(AddInviteCodeActivity.RESULTCODE_ADDCODE, shadowOf(screen).getResultCode());

		// the list asks again and now holds the linked class's camera
		shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		ListView lv = list.findViewById(R.id.lstCameraList);
		Backend.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("中一班教室", rowName(list, 2));
	}

	@Test
	public void principalAddsCameraByLanSearchScanAndArea() throws Exception {
		Backend.login("13800000002", "123456", "2");
		TestActivity list = cameraList(2);
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, addMenu(list)).setup().get();
		TextView uid = add.findViewById(R.id.et_UID);

		// LAN search: pick the first camera answering on the LAN
		add.findViewById(R.id.btn_search).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.lv_searchLan);
		shadowOf(found).performItemClick(0);
		assertEquals("EFKBA9WMUH3RGN7L111A", uid.getText().toString());

		// scan: the camera preview shows a QR code of another UID
		add.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		android.hardware.Camera camera = ReflectionHelpers.getField(capture, "camera");
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("TLZB0201CAM000000009", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("TLZB0201CAM000000009", uid.getText().toString());

		// area: grade 中班, then its class 中一班
		add.findViewById(R.id.rl_addDev).performClick();
		AreaFirActivity grades = Robolectric.buildActivity(AreaFirActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		ListView gradeList = grades.findViewById(R.id.lv_area_fir);
		Backend.waitFor(() -> gradeList.getAdapter() != null && gradeList.getAdapter().getCount() == 5);
		shadowOf(gradeList).performItemClick(1);
		SortDevActivity classes = Robolectric.buildActivity(SortDevActivity.class, shadowOf(grades).getNextStartedActivityForResult().intent).setup().get();
		ListView classList = classes.findViewById(R.id.lv_grade);
		Backend.waitFor(() -> classList.getAdapter() != null && classList.getAdapter().getCount() == 1);
		shadowOf(classList).performItemClick(0);
		classes.findViewById(R.id.btnSubmitDev).performClick();
		Backend.waitFor(grades::isFinishing);
		assertEquals("中班-中一班", ((TextView) add.findViewById(R.id.tv_area_show)).getText().toString());

		((TextView) add.findViewById(R.id.et_SecurityCode)).setText("888888");
		((TextView) add.findViewById(R.id.et_devName)).setText("中一班教室");
		add.findViewById(R.id.btn_commit_addVideo).performClick();
		Backend.waitFor(add::isFinishing);
		State.Device added = Backend.state().devices.get(2);
		assertEquals("TLZB0201CAM000000009", added.device_uid);
		assertEquals(1, added.area);
		assertEquals(2, added.area_id);
		ListView lv = list.findViewById(R.id.lstCameraList);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("中一班教室", rowName(list, 2));
		Backend.waitFor(() -> deviceRow("TLZB0201CAM000000009").getCount() == 1);
		Cursor row = deviceRow("TLZB0201CAM000000009");
		row.moveToFirst();
		assertEquals("中班", row.getString(row.getColumnIndex("gradeName")));
		assertEquals("中一班", row.getString(row.getColumnIndex("className")));
	}

	/** Opens the first camera of the list in the live view. */
	private static ActivityController<LiveViewActivity> liveView(TestActivity list) {
		shadowOf((ListView) list.findViewById(R.id.lstCameraList)).performItemClick(0);
		return Robolectric.buildActivity(LiveViewActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup();
	}

	private static int frameWidth() {
		Bitmap frame = MainTab02.CameraList.get(0).Snapshot(0);
		return frame == null ? 0 : frame.getWidth();
	}

	@Test
	public void liveViewForPrincipalAndParentWithWatchTime() throws Exception {
		Backend.login("13800000002", "123456", "2");
		ActivityController<LiveViewActivity> controller = liveView(cameraList(2));
		LiveViewActivity live = controller.get();
		TextView status = live.findViewById(R.id.tv_status);
		Backend.waitFor(() -> "已连接".equals(status.getText().toString()) && frameWidth() > 0);
		live.findViewById(R.id.btn_mode_h).performClick();
		Backend.waitFor(() -> frameWidth() == 1280);

		// landscape: its own quality buttons show and change the quality
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(live.getResources().getConfiguration());
		assertNotNull(live.findViewById(R.id.rl_view));
		assertTrue(((RadioGroup) live.findViewById(R.id.radioGroup_video_control)).getCheckedRadioButtonId() != -1);
		Thread.sleep(600);
		live.findViewById(R.id.btn_mode_l).performClick();
		Backend.waitFor(() -> frameWidth() == 320);
		RuntimeEnvironment.setQualifiers("+port");

		// a parent without paid time: no stream, the recharge dialog leads to the purchase screen
		while (java.time.LocalTime.now().isAfter(java.time.LocalTime.of(23, 58, 50))) {
			Thread.sleep(1000);
		}
		Backend.login("13800000004", "123456", "0");
		TestActivity list = cameraList(2);
		LiveViewActivity unpaid = liveView(list).get();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(BuyServiceActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Backend.state().user(4).dueTime);

		// with an hour granted the stream plays and every 30 s watched are reported
		Backend.state().user(4).dueTime = 3600;
		TApplication.countSecond = 25;
		LiveViewActivity paid = liveView(list).get();
		TextView paidStatus = paid.findViewById(R.id.tv_status);
		Backend.waitFor(() -> "已连接".equals(paidStatus.getText().toString()));
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return Backend.state().user(4).dueTime < 3600;
		});
		assertEquals(3570, Backend.state().user(4).dueTime);

		// leaving stores the last frame
		paid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(paid.isFinishing());
		Backend.waitFor(() -> {
			Cursor row = deviceRow("TLXB0101CAM000000001");
			return row.moveToFirst() && row.getBlob(13) != null;
		});
	}
}
