/*
 * Robolectric tests that drive the school-content screens against the in-process `Backend` and
 * check both the views and the app's local SQLite tables. Each test starts from `setUp`, which
 * resets the backend and logs in. The test then builds an activity and passes `Backend.waitFor` a
 * condition that only holds once the asynchronous loads have landed. The helpers read `TextView`s
 * and unwrap the header adapter of pull-to-refresh lists. They also synthesize drag gestures,
 * count rows through `DatabaseManager`, and work out calendar and menu positions from `today`.
 * Expected titles, counts and times come from the backend's reset data, plus the records a test
 * adds.
 */
package cn.bradalio.ppjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;

import backend.Server;
import backend.State;
import cn.bradalio.ppjy.activity.GradeNotificationActivity;
import cn.bradalio.ppjy.activity.ImagePagerActivity;
import cn.bradalio.ppjy.activity.NewsDetailsActivity;
import cn.bradalio.ppjy.activity.SchoolAnnoActivity;
import cn.bradalio.ppjy.activity.ShowNewsActivity;
import cn.bradalio.ppjy.activity.SignActivity;
import cn.bradalio.ppjy.activity.SplashActivity;
import cn.bradalio.ppjy.activity.WeekCookActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** School content: notice board and articles, info pages, class notices, weekly menu, sign-in and health calendars. */
@RunWith(RobolectricTestRunner.class)
public class SchoolContentTest {
	/**
	 * Formats fixture epoch values in the JVM default zone with a 24-hour hour field, so the
	 * expected strings match what the app renders in the same JVM.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * JUnit makes a new instance for each test method, so each test reads the date once at its
	 * start. Every calendar cell, month title and menu date below is derived from this value.
	 */
	private final LocalDate today = LocalDate.now();

	@Before
	public void setUp() throws Exception {
		// The state must be reset before logging in, so that sessions, articles and notices left
		// by an earlier test cannot leak into this one.
		Backend.reset();
		// The third argument is what separates this login from the `"2"` logins in the principal
		// tests. Notices posted by this account show no delete button.
		Backend.login("13800000001", "123456", "0");
	}

	/** Local ms of 2015-12-22 15:30: an afternoon time, shown as 15:30 only with a 24-hour clock. */
	private static long afternoon() {
		// Goes through the system zone so the app, formatting in that same zone, gets 15:30 back.
		// A 12-hour pattern would render it as 03:30, which is what the board check catches.
		return LocalDate.of(2015, 12, 22).atTime(15, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Builds a board article of the given `ac_type`. The title `"公告"+id` and the content
	 * `"<p>内容"+id+"</p>"` let each article be told apart. For example, `article(30, 1, 7, 5, t)`
	 * gives the content snippet `内容30` that the info-page test looks for.
	 */
	private static State.Article article(int id, int type, int read, int author, long time) {
		State.Article a = new State.Article();
		a.id = id;
		a.school = 1;
		a.ac_type = type;
		a.read = read;
		a.author = author;
		a.time = time;
		a.title = "公告" + id;
		a.content = "<p>内容" + id + "</p>";
		a.image = "article_1";
		return a;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static BaseAdapter rows(ListView list) {
		// Once headers are added, the list's adapter is a `HeaderViewListAdapter`. Unwrapping it
		// counts data rows only, so ten articles give 10, not 10 plus headers. It is null before
		// the first load, which is why several waits check `rows(list) != null` first.
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** A row as the list shows it; position counts the list's headers. */
	private static View row(ListView list, int position) {
		// Goes through the wrapping adapter, so positions include headers. On the notice board,
		// position 2 is the first article because two header views come before it.
		return list.getAdapter().getView(position, null, list);
	}

	private static void idle() {
		// Runs the main-looper tasks due within the next 100 ms of fake time, so that posted
		// scroll and refresh-state callbacks take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A finger drag of 300 px on a pull-to-refresh list: down pulls from the start, up from the end. */
	private static void pull(PullToRefreshListView view, boolean down) {
		// Down drags from y=100 to y=400, which pulls from the top. Up drags from 400 to 100,
		// which pulls from the bottom. The `MOVE` event at the midpoint (250) gives the library an
		// in-between position before the release.
		float from = down ? 100 : 400, to = down ? 400 : 100;
		// All three events share down time `t` and are stamped 10 ms apart, so the gesture reads
		// as one continuous drag.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static long count(String sql) {
		Context context = RuntimeEnvironment.getApplication();
		// Opens a new helper on the app's database name for each call, and try-with-resources
		// closes it. `longForQuery` returns the first column of the first row, which is the
		// `count(*)` value.
		try (SQLiteDatabase db = new DatabaseManager(context, TApplication.db_name).getReadableDatabase()) {
			return DatabaseUtils.longForQuery(db, sql, null);
		}
	}

	private static SchoolAnnoActivity noticeBoard() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolAnnoActivity.class);
		return Robolectric.buildActivity(SchoolAnnoActivity.class, intent.putExtra("type", 0).putExtra("title", "校园公告")).setup().get();
	}

	@Test
	public void noticeBoardShowsTheSchoolPagesArticlesAndOpensTheInfoTiles() {
		// Gives the first article an afternoon time so the `"15:30"` check can only pass with a
		// 24-hour format.
		Backend.state().articles.get(0).time = afternoon();
		// Adds nine type-0 articles with read counts 0 to 8 and times just below the literal, each
		// 1 ms older than the previous one. The first article still shows first in row 2. Together
		// with the three fixture articles this makes 12, of which the first page shows 10.
		for (int i = 0; i < 9; i++) {
			Backend.state().articles.add(article(20 + i, 0, i, 2, 1440000000000L - i));
		}
		SchoolAnnoActivity board = noticeBoard();
		PullToRefreshListView pull = board.findViewById(R.id.list_anno);
		ListView list = pull.getRefreshableView();
		// Waits on both the rows and the school header, so the assertions below race neither load.
		Backend.waitFor(() -> rows(list).getCount() == 10 && text(board, R.id.title_school).equals("阳光幼儿园"));
		assertTrue(text(board, R.id.content_school).startsWith("阳光幼儿园创办于2005年"));
		// The school's info must also be stored exactly once in `schoolInfo`, not once per load.
		assertEquals(1, count("select count(*) from schoolInfo where name = '阳光幼儿园'"));
		View first = row(list, 2);
		assertEquals("元旦放假通知", text(first, R.id.title_notice));
		assertEquals("12", text(first, R.id.count_notice));
		assertEquals("2015-12-22 15:30", text(first, R.id.time_notic));

		// Pairs each tile with the type it must send. Note the order: `l2` opens type 3 and `l3`
		// opens type 2.
		int[][] tiles = { { R.id.l1_anno, 1 }, { R.id.l2_anno, 3 }, { R.id.l3_anno, 2 } };
		String[] titles = { "园所介绍", "招生简章", "教师风采" };
		for (int i = 0; i < 3; i++) {
			board.findViewById(tiles[i][0]).performClick();
			// `getNextStartedActivity` removes the intent it returns, so each loop pass sees only
			// the start caused by its own click.
			Intent next = shadowOf(board).getNextStartedActivity();
			assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(tiles[i][1], next.getIntExtra("type", -1));
			assertEquals(titles[i], next.getStringExtra("title"));
		}

		// Scrolls to near the end so the upward pull starts from the list's end. `idle` lets the
		// scroll take effect before the drag.
		list.setSelection(list.getCount() - 2);
		idle();
		pull(pull, false);
		// 12 is the full set (3 + 9) after the second page is appended. Waiting for refreshing to
		// stop makes sure `autoRefresh` starts from an idle list.
		Backend.waitFor(() -> rows(list).getCount() == 12 && !pull.isRefreshing());
		pull.autoRefresh();
		// A refresh from the top brings the count back to 10, so it replaces the rows with the
		// first page rather than appending.
		Backend.waitFor(() -> rows(list).getCount() == 10);
	}

	@Test
	public void articleShowsItsAuthorAndCountsARead() {
		SchoolAnnoActivity board = noticeBoard();
		PullToRefreshListView pull = board.findViewById(R.id.list_anno);
		ListView list = pull.getRefreshableView();
		Backend.waitFor(() -> rows(list).getCount() == 3);
		// Position and id 2 both point at the first article, past the two headers.
		list.performItemClick(row(list, 2), 2, 2);
		// The board's own intent is fed to `ShowNewsActivity`, so the extras it actually sends are
		// what the detail screen gets.
		Intent open = shadowOf(board).getNextStartedActivity();
		ShowNewsActivity news = Robolectric.buildActivity(ShowNewsActivity.class, open).setup().get();
		assertEquals("元旦放假通知", text(news, R.id.titleShowNews));
		// The board showed 12 for this article; the detail screen shows the count with this read
		// included.
		assertEquals("13", text(news, R.id.countShowNews));
		// The fixture time is formatted with `TIME` in the same zone the app uses, so the check
		// holds in any zone.
		assertEquals(TIME.format(new Date(1450742400000L)), text(news, R.id.timeShowNews));
		assertTrue(shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("元旦放假三天"));
		// The author arrives by a later load. Checking `read` on the backend confirms the read was
		// recorded there, not only shown on screen.
		Backend.waitFor(() -> text(news, R.id.author).equals("李园长") && Backend.state().articles.get(0).read == 13);

		// Pulling down on the still-open board refreshes it, so the row picks up the new count.
		pull(pull, true);
		Backend.waitFor(() -> text(row(list, 2), R.id.count_notice).equals("13"));
	}

	@Test
	public void infoPagesShowTheNewestArticleOfTheirTypeWithItsAuthor() {
		// Adds a type-1 article that is newer than any other, so the type-1 page must show it
		// rather than an older one.
		Backend.state().articles.add(article(30, 1, 7, 5, afternoon()));
		// Each row holds the type, the title, the read count, the author, a content snippet and
		// the time.
		Object[][] pages = { { 1, "园所介绍", "7", "张老师", "内容30", "2015-12-22 15:30" },
				{ 3, "招生简章", "77", "李园长", "招收3至6周岁幼儿", TIME.format(new Date(1442966400000L)) },
				{ 2, "教师风采", "56", "李园长", "张老师从教十年", TIME.format(new Date(1442102400000L)) } };
		for (Object[] page : pages) {
			Intent intent = new Intent().putExtra("type", (int) page[0]).putExtra("title", (String) page[1]);
			NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
			// Read count and author are waited for because they appear only after the load. The
			// title is set at once and checked afterwards.
			Backend.waitFor(() -> text(details, R.id.tv_read).equals(page[2]) && text(details, R.id.tv_name).equals(page[3]));
			assertEquals(page[1], text(details, R.id.title_top));
			assertEquals(page[5], text(details, R.id.tv_time));
			assertTrue(shadowOf((WebView) details.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains((String) page[4]));
		}
	}

	private static ListView noticeList() {
		GradeNotificationActivity notices = Robolectric.buildActivity(GradeNotificationActivity.class).setup().get();
		return ((PullToRefreshListView) notices.findViewById(R.id.mixlist)).getRefreshableView();
	}

	@Test
	public void principalDeletesOwnClassNoticeWithItsImages() throws Exception {
		// Logs in as a second account with role `"2"`, replacing the login made in `setUp`. This
		// account sees four notices rather than three.
		Backend.login("13800000002", "123456", "2");
		ListView list = noticeList();
		Backend.waitFor(() -> rows(list) != null && rows(list).getCount() == 4);
		// Uses the unwrapped adapter, so position 2 here is the third notice itself, with no
		// headers counted.
		View own = rows(list).getView(2, null, list);
		assertEquals("李园长", text(own, R.id.tv_name));
		assertEquals("下周一全园体检，请家长提前告知孩子。", text(own, R.id.msg));
		// The notice's image container holds exactly one child.
		assertEquals(1, ((android.view.ViewGroup) own.findViewById(R.id.ll)).getChildCount());
		// The delete button is hidden on a notice from another author and shown on this account's
		// own notice.
		assertEquals(View.GONE, rows(list).getView(0, null, list).findViewById(R.id.del).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.del).getVisibility());

		own.findViewById(R.id.del).performClick();
		Backend.waitFor(() -> rows(list).getCount() == 3);
		// Deleting removes notice 4 and its `notice_2` file from the backend, while `notice_1`
		// stays.
		assertTrue(Backend.state().notices.stream().noneMatch(n -> n.id == 4));
		assertFalse(Backend.state().files.containsKey("notice_2"));
		assertTrue(Backend.state().files.containsKey("notice_1"));
	}

	@Test
	public void noticesReloginAfterALostSessionAndParentsDeleteNothing() {
		// Dropping every backend session makes the first notice request fail. The three rows can
		// then only appear if the app logs in again and retries.
		Backend.state().sessions.clear();
		ListView list = noticeList();
		Backend.waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, rows(list).getView(i, null, list).findViewById(R.id.del).getVisibility());
		}
		assertEquals("张老师", text(rows(list).getView(0, null, list), R.id.tv_name));
	}

	@Test
	public void splashKeepsTheUidSoOwnNoticesStayDeletable() throws Exception {
		Backend.login("13800000002", "123456", "2");
		Context context = RuntimeEnvironment.getApplication();
		// Marks the first launch as done so `SplashActivity` does not start as on a first run.
		context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
		// The session count is recorded so the wait below can tell that the splash itself logged
		// in again.
		int sessions = Backend.state().sessions.size();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Backend.waitFor(() -> Backend.state().sessions.size() > sessions && count("select count(*) from chatUser") > 0);
		// The stored uid is what lets the notice list recognise this account's notice as its own,
		// which the delete button at position 2 then confirms.
		assertEquals(1, count("select count(*) from users where uid = '2'"));
		ListView list = noticeList();
		Backend.waitFor(() -> rows(list) != null && rows(list).getCount() == 4);
		assertEquals(View.VISIBLE, rows(list).getView(2, null, list).findViewById(R.id.del).getVisibility());
	}

	private static String day(ListView list, int position, int id) {
		// Goes through `row`, so positions count the list's headers.
		return text(row(list, position), id);
	}

	@Test
	public void weeklyMenuShowsFiveMealsUnderEachDateForThisNextAndLastWeek() throws Exception {
		State.Menu next = new State.Menu();
		next.school = 1;
		// Adds a menu for the week after the fixture's week, so next week shows dishes while last
		// week has none.
		next.week = Backend.state().menus.get(0).week + 1;
		next.dish_name = "#粥&包子&米饭、虾仁&酸奶&面条";
		Backend.state().menus.add(next);
		WeekCookActivity cook = Robolectric.buildActivity(WeekCookActivity.class).setup().get();
		ListView list = cook.findViewById(R.id.lv_weekcook);
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		// 42 rows are 7 days × (1 date row + 5 meal rows). Day d's date row is at 6d and its meals
		// at 6d+1 to 6d+5. For example, Friday (d=4) is at 24 with dinner at 29, and Saturday is
		// at 30.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 42);
		assertEquals("星期一", day(list, 0, R.id.week_date));
		// Weeks start on Monday, matching `today.with(DayOfWeek.MONDAY)`.
		assertEquals(monday.toString(), day(list, 0, R.id.year_month_day_date));
		String[] meals = { "早餐", "早加餐", "午餐", "午加餐", "晚餐" };
		String[] monday_ = { "牛奶", "饼干", "米饭、红烧鸡块、青菜", "苹果", "面条" };
		for (int i = 0; i < 5; i++) {
			assertEquals(meals[i], day(list, 1 + i, R.id.cook_name));
			assertEquals(monday_[i], day(list, 1 + i, R.id.food_name));
		}
		assertEquals("星期五", day(list, 24, R.id.week_date));
		assertEquals("粥", day(list, 29, R.id.food_name));
		assertEquals("星期六", day(list, 30, R.id.week_date));
		assertEquals(monday.plusDays(5).toString(), day(list, 30, R.id.year_month_day_date));
		// Meals with no dish show 未安排. Positions 31 and 35 are Saturday's first and last meals.
		assertEquals("未安排", day(list, 31, R.id.food_name));
		assertEquals("未安排", day(list, 35, R.id.food_name));

		cook.findViewById(R.id.next_week).performClick();
		Backend.waitFor(() -> list.getAdapter().getCount() == 42 && day(list, 0, R.id.year_month_day_date).equals(monday.plusDays(7).toString()));
		assertEquals("粥", day(list, 1, R.id.food_name));
		assertEquals("未安排", day(list, 7, R.id.food_name));
		cook.findViewById(R.id.current_week).performClick();
		Backend.waitFor(() -> list.getAdapter().getCount() == 42 && day(list, 1, R.id.food_name).equals("牛奶"));
		cook.findViewById(R.id.last_week).performClick();
		Backend.waitFor(() -> list.getAdapter().getCount() == 42 && day(list, 0, R.id.year_month_day_date).equals(monday.minusDays(7).toString()));
		// Last week has no menu, so its first breakfast is unplanned.
		assertEquals("未安排", day(list, 1, R.id.food_name));

		// two quick taps: the week finally chosen, once
		cook.findViewById(R.id.next_week).performClick();
		// Starting from last week, two taps go to this week and then next week. The list must end
		// with one week of 42 rows showing next week's breakfast, not two replies appended.
		cook.findViewById(R.id.next_week).performClick();
		// Waits for HTTP calls to finish rather than for a condition, which an earlier reply could
		// satisfy for a moment.
		settle();
		assertEquals(42, list.getAdapter().getCount());
		assertEquals("粥", day(list, 1, R.id.food_name));
	}

	/** Idles until the app's HTTP calls are done and their replies have run. */
	private static void settle() throws Exception {
		// Reads `OkHttpClientManager`'s client by reflection. `f.get(null)` only works because the
		// field is static.
		java.lang.reflect.Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
		f.setAccessible(true);
		// The dispatcher's running-call count reaches zero once every request has finished. `idle`
		// then runs the main-thread callbacks the replies posted.
		com.squareup.okhttp.Dispatcher calls = ((com.squareup.okhttp.OkHttpClient) f.get(null)).getDispatcher();
		Backend.waitFor(() -> calls.getRunningCallCount() == 0);
		idle();
	}

	/**
	 * Type 1 opens the sign-in calendar and type 2 the health calendar. Both are the same
	 * activity, each with its own calendar view.
	 */
	private static SignActivity calendar(int type, String title) {
		Intent intent = new Intent().putExtra("type", type).putExtra("title", title);
		return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
	}

	private static GridView month(View calendar) {
		// The flipper's current child is the month now on screen. Turning the month swaps in
		// another grid, so callers fetch it again after each turn.
		return (GridView) ((ViewFlipper) calendar.findViewById(R.id.flipper)).getCurrentView();
	}

	private String monthTitle(LocalDate d) {
		// Months are not zero-padded and a tab follows, as in `2016年3月\t`.
		return d.getYear() + "年" + d.getMonthValue() + "月\t";
	}

	/** Today's cell: the first row starts on Sunday. */
	private int todayCell() {
		// `getValue` runs from Monday=1 to Sunday=7, and `% 7` turns Sunday into 0 to give the
		// column of the 1st. For a month starting on Wednesday (3), day 10 is cell 3 + 10 − 1 =
		// 12.
		return today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + today.getDayOfMonth() - 1;
	}

	private static ImageView mark(GridView grid, int position) {
		// Builds a fresh cell view each time and returns its mark image.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.img);
	}

	private static Intent tapPhoto(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void showsPhotos(Intent intent, String url) {
		assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<?> urls = (ArrayList<?>) intent.getSerializableExtra("image_urls");
		assertEquals(url, urls.get(0));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		// The pager must have one page per URL passed in.
		assertEquals(urls.size(), ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void signCalendarMarksFetchedMonthsAndShowsADaysTimesAndPhoto() {
		SignActivity sign = calendar(1, "签到");
		View calendar = sign.findViewById(R.id.calendarview);
		assertTrue(month(calendar).isShown());
		calendar.findViewById(R.id.prevMonth).performClick();
		// Turns back a month and then forward again, so the current month's grid has been rebuilt
		// before it is checked.
		Backend.waitFor(() -> text(calendar, R.id.currentMonth).equals(monthTitle(today.minusMonths(1))));
		calendar.findViewById(R.id.nextMonth).performClick();
		Backend.waitFor(() -> text(calendar, R.id.currentMonth).equals(monthTitle(today)));
		GridView grid = month(calendar);
		assertEquals(View.VISIBLE, mark(grid, todayCell()).getVisibility());
		String where = " where year = " + today.getYear() + " and month = " + today.getMonthValue();
		// Exactly one row is stored for this month, not one per load.
		assertEquals(1, count("select count(*) from sign" + where));

		grid.performItemClick(grid.getAdapter().getView(todayCell(), null, grid), todayCell(), todayCell());
		// Tapping today's cell fills in the day's time, the error label and the photo.
		assertEquals("08:05", text(sign, R.id.tv1_sign_time));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.tv2_sign_error).getVisibility());
		showsPhotos(tapPhoto(sign, R.id.iv1_sign_photo), "http://img.example/sign_1");
	}

	@Test
	public void healthCalendarMarksThePickedMonthAndShowsADaysTemperature() {
		SignActivity health = calendar(2, "健康管理");
		View calendar = health.findViewById(R.id.calendarview2);
		assertTrue(month(calendar).isShown());
		calendar.findViewById(R.id.currentMonth).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// `DatePicker` months are zero-based, hence the −1.
		picker.updateDate(today.getYear(), today.getMonthValue() - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String where = " where year = " + today.getYear() + " and month = " + today.getMonthValue();
		// The picked month is fetched and stored before the grid is checked.
		Backend.waitFor(() -> count("select count(*) from health" + where) == 1);
		GridView grid = month(calendar);
		assertEquals(R.drawable.cal_heat_n, shadowOf(mark(grid, todayCell()).getDrawable()).getCreatedFromResId());

		grid.performItemClick(grid.getAdapter().getView(todayCell(), null, grid), todayCell(), todayCell());
		assertEquals("36.5℃", text(health, R.id.tv3_health_temperature));
		assertEquals("08:06", text(health, R.id.tv3_health_time));
		showsPhotos(tapPhoto(health, R.id.iv3_health_photo), "http://img.example/health_1");

		// opened again: the stored month shows at once
		GridView reopened = month(calendar(2, "健康管理").findViewById(R.id.calendarview2));
		assertEquals(R.drawable.cal_heat_n, shadowOf(mark(reopened, todayCell()).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void signMonthsAreCachedLocallyAndMonthsWithoutRecordsShowNoMarks() {
		SignActivity sign = calendar(1, "签到");
		View calendar = sign.findViewById(R.id.calendarview);
		String where = " where year = " + today.getYear() + " and month = " + today.getMonthValue();
		// Tapping today loads and stores the current month.
		sign.findViewById(R.id.tv_today).performClick();
		Backend.waitFor(() -> count("select count(*) from sign" + where) == 1);
		assertEquals(View.VISIBLE, mark(month(calendar), todayCell()).getVisibility());

		// With the backend's sign records cleared, last month has none. No cell is marked and no
		// row is stored for it.
		Backend.state().signs.clear();
		calendar.findViewById(R.id.prevMonth).performClick();
		LocalDate last = today.minusMonths(1);
		Backend.waitFor(() -> text(calendar, R.id.currentMonth).equals(monthTitle(last)));
		GridView empty = month(calendar);
		for (int i = 0; i < empty.getAdapter().getCount(); i++) {
			assertEquals(View.INVISIBLE, mark(empty, i).getVisibility());
		}
		assertEquals(0, count("select count(*) from sign where year = " + last.getYear() + " and month = " + last.getMonthValue()));

		calendar.findViewById(R.id.nextMonth).performClick();
		// Asserted right after the tap with no wait, so the current month must come from local
		// storage.
		assertEquals(monthTitle(today), text(calendar, R.id.currentMonth));
		assertEquals(View.VISIBLE, mark(month(calendar), todayCell()).getVisibility());

		// opened again: the stored month shows at once
		assertEquals(View.VISIBLE, mark(month(calendar(1, "签到").findViewById(R.id.calendarview)), todayCell()).getVisibility());
	}

	@Test
	public void calendarsTurnTheMonthAfterLoggingInAgainOnALostSession() {
		View sign = calendar(1, "签到").findViewById(R.id.calendarview);
		// The session is dropped just before the month turn, so turning the month needs a fresh
		// login.
		Backend.state().sessions.clear();
		sign.findViewById(R.id.prevMonth).performClick();
		Backend.waitFor(() -> text(sign, R.id.currentMonth).equals(monthTitle(today.minusMonths(1))));
		View health = calendar(2, "健康管理").findViewById(R.id.calendarview2);
		// The health calendar is checked the same way, this time turning forward a month.
		Backend.state().sessions.clear();
		health.findViewById(R.id.nextMonth).performClick();
		Backend.waitFor(() -> text(health, R.id.currentMonth).equals(monthTitle(today.plusMonths(1))));
	}
}
