/*
 * Tests for a parent's babies and for joining a class. Each starts from a reset backend, logged in
 * as 13800000001 with role "0"; that account owns two babies and appears as uid 1 in join
 * requests. The tests drive screens through views and real touch events. They then check the
 * backend's audits, babies and stored files, and the local database. Helpers cover the name
 * dialog, the gallery-then-crop avatar chain, laying out list rows and long presses. By reflection
 * they also reach the app's static OkHttp client, to wait for calls to end and to simulate being
 * offline.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

import backend.State;
import cn.bradalio.ppjy.activity.AddBabyActivity;
import cn.bradalio.ppjy.activity.BabyConnectActivity;
import cn.bradalio.ppjy.activity.BabyInfoActivity;
import cn.bradalio.ppjy.activity.BabyInfoDetailActivity;
import cn.bradalio.ppjy.activity.BabyListActivity;
import cn.bradalio.ppjy.activity.BabySetActivity;
import cn.bradalio.ppjy.activity.CaseRefuseActivity;
import cn.bradalio.ppjy.activity.ConnectGradeActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.helper.DatabaseHelper;
import cn.bradalio.ppjy.helper.OkHttpClientManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

/** Babies and joining a class: ConnectGrade, BabyInfo (join request), BabySet, BabyList, BabyInfoDetail. */
@RunWith(RobolectricTestRunner.class)
public class BabiesTest {

	@Before
	public void setUp() throws Exception {
		Backend.reset();
		Backend.login("13800000001", "123456", "0");
	}

	@Test
	public void connectGradeNeedsACodeThenOpensBabyInfo() {
		// An empty code gives a toast and starts nothing.
		ConnectGradeActivity a = Robolectric.buildActivity(ConnectGradeActivity.class).setup().get();
		assertEquals("关联班级", text(a, R.id.title_top));
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入班级邀请码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.etInviteCode)).setText(" ZB0201 ");
		a.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BabyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ZB0201", next.getStringExtra("classId"));

		// the baby list's add button leads here too
		BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		// The list's add button also leads to the invite-code screen.
		list.findViewById(R.id.btnAddBaby).performClick();
		assertEquals(ConnectGradeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void joinRequestIsRecordedPendingForTheClass() {
		BabyInfoActivity a = babyInfo("ZB0201");
		enterName(a, "王小刚");
		a.findViewById(R.id.rl2).performClick();
		// Item 1 in the relationship list is the second choice, and its text appears in the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("妈妈", text(a, R.id.tv_relationship));
		a.findViewById(R.id.btn_next).performClick();
		// The screen finishes only after the server accepts the request, so this waits for that.
		Backend.waitFor(a::isFinishing);
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		State.Audit audit = Backend.state().audits.get(0);
		assertEquals(1, Backend.state().audits.size());
		// The invite code is resolved on the server: the audit holds class id 2, not the code
		// string.
		assertEquals(2, audit.classId);
		assertEquals(1, audit.uid);
		assertEquals("0", audit.type);
		assertEquals("王小刚", audit.babyName);
		assertEquals("妈妈", audit.relation);
	}

	@Test
	public void joinRequestRules() throws Exception {
		BabyInfoActivity a = babyInfo("ZB0201");
		// The name is checked before the relationship, and neither failure records an audit.
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写宝宝姓名", ShadowToast.getTextOfLatestToast());
		enterName(a, "王小刚");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals("请填写与宝宝关系", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.state().audits.isEmpty());

		// a code no class has: the server refuses (1030), nothing is recorded and the screen stays
		BabyInfoActivity bad = babyInfo("XX9999");
		enterName(bad, "王小刚");
		bad.findViewById(R.id.rl2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		bad.findViewById(R.id.btn_next).performClick();
		// A refused request changes nothing visible, so settle waits for the HTTP call and its
		// callback to end before the screen and the backend are checked.
		settle();
		assertFalse(bad.isFinishing());
		assertTrue(Backend.state().audits.isEmpty());
	}

	@Test
	public void babySettingsShowAndStoreTheCurrentBabyAndSaveANewAvatar() throws Exception {
		BabySetActivity a = Robolectric.buildActivity(BabySetActivity.class).setup().get();
		Backend.waitFor(() -> "王小明".equals(text(a, R.id.tvBabyName)));
		assertEquals("男孩", text(a, R.id.tvBabySex));
		assertEquals("爸爸", text(a, R.id.tvBabyRelationship));
		assertEquals("阳光幼儿园", text(a, R.id.tvBabySchoolName));
		assertEquals("小班", text(a, R.id.tvBabyGradeName));
		assertEquals("小一班", text(a, R.id.tvBabyClassName));
		// The birthday is shown as a local date, so the expected text is formatted from the same
		// epoch milliseconds in the default time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1331740800000L)), text(a, R.id.tvBabyBirthday));
		// The current baby is also written to the local babyInfo table under the account's
		// database name.
		SQLiteDatabase db = new DatabaseManager(a, TApplication.db_name).getReadableDatabase();
		Cursor c = db.rawQuery("select name, avatar from babyInfo", null);
		assertTrue(c.moveToFirst());
		assertEquals("王小明", c.getString(0));
		assertEquals("baby_1", c.getString(1));
		c.close();
		db.close();

		// The avatar is stored under the SHA-1 of the uploaded picture. Only the current baby, id
		// 1, changes.
		String hash = pickAvatar(a, 0xFF3366CC);
		Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(hash, baby(1).avatar);
		assertEquals("baby_2", baby(2).avatar);
		assertNotNull(Backend.state().files.get(hash));
	}

	@Test
	public void babyListSetsCurrentDeletesAndShowsPendingRequests() {
		// A pending request is placed straight into the backend so the audit list has a row to
		// show.
		State.Audit pending = new State.Audit();
		pending.uid = 1;
		pending.classId = 2;
		pending.babyName = "王小刚";
		pending.relation = "妈妈";
		Backend.state().audits.add(pending);
		BabySetActivity set = Robolectric.buildActivity(BabySetActivity.class).setup().get();
		Backend.waitFor(() -> "王小明".equals(text(set, R.id.tvBabyName)));
		set.findViewById(R.id.btnBabyList).performClick();
		Intent toList = shadowOf(set).getNextStartedActivity();
		assertEquals(BabyListActivity.class.getName(), toList.getComponent().getClassName());

		BabyListActivity a = Robolectric.buildActivity(BabyListActivity.class, toList).setup().get();
		ListView lv = a.findViewById(R.id.lvBabyList);
		ListView audit = a.findViewById(R.id.lvBabyListAudit);
		Backend.waitFor(() -> lv.getAdapter() != null && audit.getAdapter() != null);
		assertEquals("王小明", name(lv, 0));
		assertEquals("王小红", name(lv, 1));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.tvCurrentBaby).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tvCurrentBaby).getVisibility());
		View pendingRow = audit.getAdapter().getView(0, null, audit);
		assertEquals("王小刚", ((TextView) pendingRow.findViewById(R.id.tvName)).getText().toString());
		assertEquals("妈妈", ((TextView) pendingRow.findViewById(R.id.tv_relationship)).getText().toString());

		// the current baby's popup offers neither action
		View pop = longPress(a, lv, 0);
		assertEquals(View.GONE, pop.findViewById(R.id.set).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.del).getVisibility());
		pop.findViewById(R.id.cancel).performClick();

		// set as current: the long press opens only the popup, not the details
		pop = longPress(a, lv, 1);
		// A long press must not also count as an item click.
		assertNull(shadowOf(a).getNextStartedActivity());
		pop.findViewById(R.id.set).performClick();
		// After the change the list reloads with the new current baby first.
		Backend.waitFor(() -> "王小红".equals(name(lv, 0)));
		assertEquals(2, Backend.state().currentBaby(1).id);
		// the marker follows the current baby, also on a reused row
		View reused = lv.getAdapter().getView(0, null, lv);
		// The recycled view comes from row 0, where the marker is visible, so the adapter must
		// hide it again for row 1.
		assertEquals(View.GONE, lv.getAdapter().getView(1, reused, lv).findViewById(R.id.tvCurrentBaby).getVisibility());

		// back: the settings screen shows the new current baby
		a.findViewById(R.id.iv_return).performClick();
		ShadowActivity sa = shadowOf(a);
		// Robolectric does not carry the list's result back by itself, so its result code and
		// intent are handed to the settings screen here.
		shadowOf(set).receiveResult(toList, sa.getResultCode(), sa.getResultIntent());
		assertEquals("王小红", text(set, R.id.tvBabyName));
		assertEquals("大一班", text(set, R.id.tvBabyClassName));

		// delete the other one
		pop = longPress(a, lv, 1);
		pop.findViewById(R.id.del).performClick();
		// Deleting baby 1 removes it from the backend and leaves one row in the list.
		Backend.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertNull(baby(1));
		assertEquals("王小红", name(lv, 0));
	}

	@Test
	public void babyDetailsShowTheBabyAndSaveANewAvatarThatTheListShows() throws Exception {
		BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lvBabyList);
		Backend.waitFor(() -> lv.getAdapter() != null);
		// Clicking row 1 opens the details for that baby. The details screen hides the baby-list
		// button.
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals(BabyInfoDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		BabyInfoDetailActivity a = Robolectric.buildActivity(BabyInfoDetailActivity.class, toDetail).setup().get();
		assertEquals("王小红", text(a, R.id.tvBabyName));
		assertEquals("女孩", text(a, R.id.tvBabySex));
		assertEquals("大一班", text(a, R.id.tvBabyClassName));
		assertEquals("大班", text(a, R.id.tvBabyGradeName));
		assertEquals(View.GONE, a.findViewById(R.id.btnBabyList).getVisibility());

		String hash = pickAvatar(a, 0xFFCC3366);
		Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(hash, baby(2).avatar);
		assertEquals("baby_1", baby(1).avatar);

		a.findViewById(R.id.iv_return).performClick();
		// Once the details result is handed back, the list's item carries the new avatar hash.
		shadowOf(list).receiveResult(toDetail, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(hash, ((BabyInfo) lv.getAdapter().getItem(1)).getAvatar());
	}

	@Test
	public void unstartedPagesOpenWithTheirTitles() {
		BabyConnectActivity connect = Robolectric.buildActivity(BabyConnectActivity.class).setup().get();
		assertEquals("选择宝宝", text(connect, R.id.title_top));
		connect.findViewById(R.id.iv_return).performClick();
		assertTrue(connect.isFinishing());
		CaseRefuseActivity refuse = Robolectric.buildActivity(CaseRefuseActivity.class).setup().get();
		assertEquals("拒绝原因", text(refuse, R.id.title_top));
		assertEquals(View.GONE, refuse.findViewById(R.id.iv_return).getVisibility());
		AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
		assertTrue(hasText(add.getWindow().getDecorView(), "添加儿童"));
	}

	@Test
	public void withoutABabySettingsOpenTheList() throws Exception {
		// This account has no baby, so the settings screen opens the list instead.
		Backend.login("13800000003", "123456", "0");
		BabySetActivity a = Robolectric.buildActivity(BabySetActivity.class).setup().get();
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(BabyListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineSettingsShowTheStoredBaby() throws Exception {
		BabySetActivity online = Robolectric.buildActivity(BabySetActivity.class).setup().get();
		Backend.waitFor(() -> "王小明".equals(text(online, R.id.tvBabyName)));
		// the helper is a per-process singleton; each test has a new application (and data directory)
		Field f = DatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// The client is a static field shared by every test. The interceptor fails every request,
		// so only the stored copy can fill the screen, and it is removed in finally so later tests
		// are online again.
		List<Interceptor> interceptors = client().interceptors();
		Interceptor offline = chain -> {
			throw new IOException("offline");
		};
		interceptors.add(offline);
		try {
			BabySetActivity a = Robolectric.buildActivity(BabySetActivity.class).setup().get();
			Backend.waitFor(() -> "王小明".equals(text(a, R.id.tvBabyName)));
			assertEquals("小一班", text(a, R.id.tvBabyClassName));
		} finally {
			interceptors.remove(offline);
		}
	}

	@Test
	public void expiredSessionLogsInAgainAndRetries() {
		// With every session cleared, the list still loads both babies after logging in again.
		Backend.state().sessions.clear();
		BabyListActivity a = Robolectric.buildActivity(BabyListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lvBabyList);
		Backend.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
	}

	private static BabyInfoActivity babyInfo(String code) {
		// The class code travels as the classId extra, as the invite-code screen sends it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BabyInfoActivity.class).putExtra("classId", code);
		return Robolectric.buildActivity(BabyInfoActivity.class, i).setup().get();
	}

	/** the name dialog: typed, then closed (its cancel sets the name) */
	private static void enterName(BabyInfoActivity a, String name) {
		a.findViewById(R.id.rl1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etBabyName)).setText(name);
		d.cancel();
		// Dialog.cancel delivers its cancel listener through the main looper, so the looper is run
		// before the name is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(name, text(a, R.id.tv_name));
	}

	/** avatar tap → gallery → crop (writes a picture) → result 3; returns the picture's hash */
	private static String pickAvatar(Activity a, int colour) throws Exception {
		a.findViewById(R.id.avatar).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ll_location).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A content URI is enough here, because the screen only passes it on to the crop intent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Each test gives its own colour, so the two avatar tests write different pictures with
		// different hashes.
		b.eraseColor(colour);
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		byte[] bytes = java.nio.file.Files.readAllBytes(out.toPath());
		// The hash is computed from the bytes written, to match the key the backend files the
		// upload under.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
	}

	/** a real long press on the row (down, held, up), then the popup's view */
	private static View longPress(BabyListActivity a, ListView lv, int position) {
		View row = row(lv, position);
		// The touch lands at the row's centre, in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The main looper is advanced 200 ms past the long-press timeout so the long press fires
		// before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Lays the list out at 480x800 so its rows exist as children. A list position becomes a child
	 * index by subtracting the first visible position.
	 */
	private static View row(ListView lv, int position) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String name(ListView lv, int position) {
		return ((TextView) row(lv, position).findViewById(R.id.tvName)).getText().toString();
	}

	private static State.Baby baby(int id) {
		// Returns null when no baby has that id, which is how a deletion is checked.
		for (State.Baby b : Backend.state().babies) if (b.id == id) return b;
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first for a TextView whose text equals s.
	 */
	private static boolean hasText(View v, String s) {
		if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), s)) return true;
		}
		return false;
	}

	/** waits until the app's HTTP calls are done and their callbacks have run */
	private static void settle() throws Exception {
		// The wait comes first so every reply has arrived; idling then runs the callbacks those
		// replies posted to the main thread.
		Backend.waitFor(() -> client().getDispatcher().getRunningCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static OkHttpClient client() {
		try {
			// The static client is read by reflection; a missing field fails the test as an
			// AssertionError.
			Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
			f.setAccessible(true);
			return (OkHttpClient) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
