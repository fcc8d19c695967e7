/*
 * Robolectric tests for buying watch time, following the purchase chain: the package list, the
 * quantity screen, the pay screen, the payment SDK's `PaymentActivity` and its answer, then the
 * purchase records. `setUp` resets the backend and logs in a parent before each test, and
 * assertions read the backend's `charges`, `payReports`, users and `sessions` through
 * `Backend.state()`. Prices travel in cents: a price of 2000 is shown as ￥20.0, and a count of 2
 * makes a charge of 4000. The helpers `payScreen`, `pay` and `answer` must be called in that
 * order, because `answer` needs the intent that `pay` captured.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Purchases;
import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.BuyAccessActivity;
import cn.bradalio.ppjy.activity.BuyCountActivity;
import cn.bradalio.ppjy.activity.BuyDescriptionActivity;
import cn.bradalio.ppjy.activity.BuyRecodeActivity;
import cn.bradalio.ppjy.activity.BuyServiceActivity;
import cn.bradalio.ppjy.activity.PayDetailActivity;

/** Purchases: packages, quantity, payment (the payment stand-in answers unpaid) and purchase records. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

	/**
	 * The content text a month package carries; tests pass it as the `content` extra and expect it
	 * to be echoed unchanged.
	 */
	private static final String MONTH = "包月套餐：30天内不限时观看";

	@Before
	public void setUp() throws Exception {
		Backend.reset();
		// Every screen here talks to the backend, so each test starts logged in as a parent
		// account.
		Backend.login("13800000001", "123456", "0");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String started(Activity a) {
		// Pops the next started intent and gives its class name; it fails when nothing was
		// started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static ListView filled(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// The adapter is only set once the list request returns, so a non-null adapter marks a
		// filled list.
		Backend.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The pay screen for n of the month package, as BuyCountActivity opens it. */
	private static BuyAccessActivity payScreen(int n) {
		// `content` is put as a CharSequence, matching how the quantity screen sends it (read back
		// with `getCharSequenceExtra` below). `combo` is the backend's first combo serialized with
		// Gson, since the pay screen receives it as a JSON string.
		Intent i = new Intent().putExtra("price", 2000).putExtra("count", n).putExtra("content", (CharSequence) MONTH)
				.putExtra("combo", new Gson().toJson(Backend.state().combos.get(0)));
		return Robolectric.buildActivity(BuyAccessActivity.class, i).setup().get();
	}

	/** Clicks a channel; returns the intent sent to the payment SDK once the charge is made. */
	private static Intent pay(BuyAccessActivity a, int channel) {
		// The channel click sends the charge request asynchronously; `peek` polls without
		// consuming, so `get` can then take the same intent.
		a.findViewById(channel).performClick();
		ShadowActivity s = shadowOf(a);
		Backend.waitFor(() -> s.peekNextStartedActivityForResult() != null);
		return s.getNextStartedActivityForResult().intent;
	}

	/** Runs the payment stand-in on the charge and hands its answer back to the pay screen. */
	private static void answer(BuyAccessActivity a, Intent toSdk) {
		// The intent names an alias; resolving it shows the manifest maps it to the SDK's
		// `PaymentActivity`, which is then run on the same intent. `receiveResult` delivers its
		// result code and data to the pay screen's `onActivityResult`.
		assertEquals("cn.bradalio.ppjy.wxapi.WXPayEntryActivity", toSdk.getComponent().getClassName());
		assertEquals(PaymentActivity.class.getName(),
				a.getPackageManager().resolveActivity(toSdk, 0).activityInfo.targetActivity);
		PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, toSdk).setup().get();
		shadowOf(a).receiveResult(toSdk, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
	}

	@Test
	public void packagesShowAndLeadToCountInstructionsAndDetail() {
		BuyServiceActivity a = Robolectric.buildActivity(BuyServiceActivity.class).setup().get();
		ListView lv = filled(a, R.id.lvTaoCan);
		// Three packages; row 1 carries price 9000 cents, shown as 90.0 and passed on unchanged as
		// the `price` extra.
		assertEquals(3, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("包学期套餐", text(row, R.id.tvTaoCanName));
		assertEquals("90.0", text(row, R.id.tv_price_record));
		ImageView picture = (ImageView) row.findViewById(R.id.iv_icon_buy);
		// The package picture loads asynchronously, so the drawable is polled.
		Backend.waitFor(() -> picture.getDrawable() != null);

		row.findViewById(R.id.btnBuyRecord).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(BuyCountActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(9000, buy.getIntExtra("price", 0));
		assertEquals("包学期套餐：150天内不限时观看", buy.getStringExtra("content"));
		assertTrue(buy.getStringExtra("combo").contains("\"paths\":\"combo_2#combo_1\""));

		a.findViewById(R.id.btn_buy).performClick();
		assertEquals(BuyDescriptionActivity.class.getName(), started(a));
		// Clicking the list row itself (position 1) opens the detail screen, not the buy flow.
		lv.performItemClick(row, 1, 1);
		assertEquals(PayDetailActivity.class.getName(), started(a));
	}

	@Test
	public void countChangesAndOpensPayment() {
		Intent i = new Intent().putExtra("content", MONTH).putExtra("price", 2000).putExtra("combo", "{\"id\":1}");
		BuyCountActivity a = Robolectric.buildActivity(BuyCountActivity.class, i).setup().get();
		assertEquals(MONTH, text(a.getWindow().getDecorView(), R.id.content_buy));
		EditText count = (EditText) a.findViewById(R.id.buyCount);
		// Start 1, then +1 +1 −1 gives 2, so the asserted "2" also pins the default count to 1.
		a.findViewById(R.id.ivIncrease).performClick();
		a.findViewById(R.id.ivIncrease).performClick();
		a.findViewById(R.id.ivDecrease).performClick();
		assertEquals("2", count.getText().toString());

		a.findViewById(R.id.buyOk).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BuyAccessActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("count", 0));
		assertEquals(2000, next.getIntExtra("price", 0));
		assertEquals(MONTH, next.getCharSequenceExtra("content").toString());
		// The combo JSON is passed through untouched.
		assertEquals("{\"id\":1}", next.getStringExtra("combo"));
	}

	@Test
	public void unpaidChargeIsReportedAndCreditsNothing() throws Exception {
		BuyAccessActivity a = payScreen(2);
		View v = a.getWindow().getDecorView();
		// 2000 cents shows as ￥20.0; times the count of 2 gives ￥40.0.
		assertEquals("￥20.0", text(v, R.id.tvPriceBuyAccess));
		assertEquals("x 2", text(v, R.id.count_buyAccess));
		assertEquals("￥40.0", text(v, R.id.tvCountPrice));

		Intent toSdk = pay(a, R.id.ll_weiXin);
		// The charge JSON the pay screen handed to the SDK; its order number must match the charge
		// the backend recorded.
		JSONObject charge = new JSONObject(toSdk.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		State.Charge made = Backend.state().charges.get(0);
		assertEquals(charge.getString("order_no"), made.order_no);
		// 2000 × 2 = 4000 cents; the WeChat row maps to channel "wx".
		assertEquals(4000, made.amount);
		assertEquals("wx", made.channel);
		assertFalse(made.paid);
		// While a charge is outstanding, the other channel's listener is removed so a second
		// charge can't be started; it returns after the answer.
		assertFalse(a.findViewById(R.id.ll_ali).hasOnClickListeners());

		answer(a, toSdk);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The SDK answers "fail" for a charge not marked paid.
		assertEquals("fail", shadowOf(shown).getMessage().toString());
		assertTrue(a.findViewById(R.id.ll_ali).hasOnClickListeners());
		// After the first report, a 300 ms pause and one more wait give a second report time to
		// arrive, so the size check of 1 rules out a duplicate.
		Backend.waitFor(() -> !Backend.state().payReports.isEmpty());
		Thread.sleep(300);
		Backend.waitFor(() -> true);
		assertEquals(1, Backend.state().payReports.size());
		assertEquals(made.order_no, Backend.state().payReports.get(0).get("order_no"));
		assertEquals("4000", Backend.state().payReports.get(0).get("amount"));
		State.User me = Backend.state().user("13800000001", "0");
		// Nothing was paid, so the user's watch-time fields stay 0.
		assertEquals(0, me.dueTime);
		assertEquals(0, me.dueDay);
	}

	@Test
	public void paidChargeAddsWatchTimeAndIsListedInRecords() {
		BuyAccessActivity a = payScreen(2);
		Intent toSdk = pay(a, R.id.ll_ali);
		// Before any paid charge, the records list is empty.
		ListView none = filled(Robolectric.buildActivity(BuyRecodeActivity.class).setup().get(), R.id.lv_recode);
		assertEquals(0, none.getAdapter().getCount());

		// Marking the charge paid before the SDK runs makes its answer a success.
		Purchases.markPaid(Backend.state().charges.get(0).order_no);
		answer(a, toSdk);
		State.User me = Backend.state().user("13800000001", "0");
		Backend.waitFor(() -> me.dueDay > 0);
		// `dueDay` is an epoch time in ms. Two month packages of 30 days add about 60 days; the
		// elapsed milliseconds and integer division can make it 59.
		long days = (me.dueDay - System.currentTimeMillis()) / 86400000L;
		assertTrue(days == 59 || days == 60);

		BuyRecodeActivity r = Robolectric.buildActivity(BuyRecodeActivity.class).setup().get();
		ListView lv = filled(r, R.id.lv_recode);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("包月套餐", text(row, R.id.tvTaoCanName));
		// 4000 cents of the two packages, shown as 40.0.
		assertEquals("40.0", text(row, R.id.tv_price_record));
		lv.performItemClick(row, 0, 0);
		assertEquals(PayDetailActivity.class.getName(), started(r));
	}

	@Test
	public void emptyOrZeroCountIsRefusedAndBackStillWorks() {
		Intent i = new Intent().putExtra("content", MONTH).putExtra("price", 2000).putExtra("combo", "{}");
		BuyCountActivity a = Robolectric.buildActivity(BuyCountActivity.class, i).setup().get();
		EditText count = (EditText) a.findViewById(R.id.buyCount);
		// Both an empty field and "0" are refused with the same toast, and nothing is started.
		for (String typed : new String[] { "", "0" }) {
			count.setText(typed);
			a.findViewById(R.id.buyOk).performClick();
			assertEquals("请正确购买数量", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		}
		// After "0", decrease leaves the count at 0 instead of going negative.
		a.findViewById(R.id.ivDecrease).performClick();
		assertEquals("0", count.getText().toString());
		// With an empty field, the return button still finishes the screen, so the count check
		// does not block leaving.
		count.setText("");
		a.findViewById(R.id.iv_return_buyCount).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void expiredSessionLogsInAgainAndCarriesOn() {
		// Clearing the backend's sessions expires the login. Each screen below must log in again
		// and repeat its request: the package list, the records and a charge.
		Backend.state().sessions.clear();
		ListView packages = filled(Robolectric.buildActivity(BuyServiceActivity.class).setup().get(), R.id.lvTaoCan);
		assertEquals(3, packages.getAdapter().getCount());

		Backend.state().sessions.clear();
		ListView records = filled(Robolectric.buildActivity(BuyRecodeActivity.class).setup().get(), R.id.lv_recode);
		assertEquals(0, records.getAdapter().getCount());

		BuyAccessActivity a = payScreen(1);
		Backend.state().sessions.clear();
		assertNotNull(pay(a, R.id.ll_bank));
		// The bank row maps to channel "upmp"; a count of 1 gives 2000 cents.
		assertEquals("upmp", Backend.state().charges.get(0).channel);
		assertEquals(2000, Backend.state().charges.get(0).amount);
	}
}
