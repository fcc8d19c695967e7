/*
 * Builds a 42-cell month grid (6 rows of 7, Sunday first) entirely in the constructor, and getView
 * only reads the arrays it fills. The shown year and month come from the current date plus month
 * and year offsets. Each cell gets a "day.month" label: trailing days of the previous month, the
 * month itself, then leading days of the next. Each in-month day gets a mark from sign-in records
 * when that list is present, else from health records. getView colours today, in-month and
 * out-of-month days differently and highlights the cell chosen through setColorDataPosition.
 */
package cn.bradalio.ppjy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.HealthEntity;
import cn.bradalio.ppjy.entity.SignEntity;

import java.util.Calendar;
import java.util.List;

/**
 * 日历表格：6行7列（星期日在前），显示月份由当前年月加上跳转的月数、年数得到。
 * 有签到数据时标出签到情况，有健康数据时标出体温情况。
 */
public class CalendarAdapter extends BaseAdapter {

	/** 体温达到37.3℃为异常（单位0.1℃） */
	private static final int FEVER = 373;

	private Context context;
	private Resources res;
	private int showYear;
	private int showMonth;
	private int daysOfMonth;
	/** 当月1号是星期几，星期日为0 */
	private int dayOfWeek;
	private int lastDaysOfMonth;
	private int today = -1;
	private int colorDataPosition = -1;
	/** 每格的"日.月" */
	private String[] dayNumber = new String[42];
	/** 每格的标记图片，0为无标记 */
	private int[] marks = new int[42];

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, List<SignEntity> listSign, List<HealthEntity> listHealth) {
		this.context = context;
		this.res = res;
		// Counting months from year zero lets negative jumps cross year boundaries: year Y,
		// month_c 1 and jumpMonth -1 give 12*Y - 1, whose floorDiv by 12 is Y-1 and floorMod is
		// 11, so December of the year before.
		int months = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
		showYear = Math.floorDiv(months, 12);
		showMonth = Math.floorMod(months, 12) + 1;

		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only year, month and day 1 decide DAY_OF_WEEK
		// below.
		c.clear();
		c.set(showYear, showMonth - 1, 1);
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Calendar.SUNDAY is 1, so subtracting 1 puts Sunday in column 0, matching the
		// Sunday-first grid.
		dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		// Stepping back one month gives the previous month's length and number; January rolls back
		// to December.
		c.add(Calendar.MONTH, -1);
		lastDaysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int lastMonth = c.get(Calendar.MONTH) + 1;
		// December (12) wraps to 1.
		int nextMonth = showMonth % 12 + 1;

		for (int i = 0; i < dayNumber.length; i++) {
			if (i < dayOfWeek) {
				// If the 1st is a Wednesday (dayOfWeek 3) and the previous month has 30 days,
				// cells 0, 1 and 2 get 28, 29 and 30.
				dayNumber[i] = (lastDaysOfMonth - dayOfWeek + i + 1) + "." + lastMonth;
			} else if (i < dayOfWeek + daysOfMonth) {
				int day = i - dayOfWeek + 1;
				dayNumber[i] = day + "." + showMonth;
				if (showYear == year_c && showMonth == month_c && day == day_c) {
					today = i;
				}
				// Sign data takes precedence; health marks are used only when listSign is null.
				// Out-of-month cells keep mark 0.
				marks[i] = listSign != null ? signMark(listSign, day) : healthMark(listHealth, day);
			} else {
				// Forty-two cells always suffice: at most 6 leading days plus 31 days is 37.
				dayNumber[i] = (i - dayOfWeek - daysOfMonth + 1) + "." + nextMonth;
			}
		}
	}

	/** 签到和签离都有为已签到，只有其一为签到异常 */
	private int signMark(List<SignEntity> list, int day) {
		boolean in = false, out = false;
		for (SignEntity sign : list) {
			if (sign.getYear() == showYear && sign.getMonth() == showMonth && sign.getDay() == day) {
				// State 0 counts as signing in; any other state counts as signing out.
				if (sign.getState() == 0) {
					in = true;
				} else {
					out = true;
				}
			}
		}
		if (in && out) {
			return R.drawable.cal_sign_s;
		}
		// With neither record, 0 is returned and no mark is drawn.
		return in || out ? R.drawable.cal_sign_doubt_s : 0;
	}

	/** 当天最高体温正常或异常 */
	private int healthMark(List<HealthEntity> list, int day) {
		if (list == null) {
			return 0;
		}
		// max stays -1 unless a reading for that day is non-negative. For example, readings 365
		// and 374 give 374, which is at or above FEVER, so the warning icon is chosen.
		int max = -1;
		for (HealthEntity health : list) {
			if (health.getYear() == showYear && health.getMonth() == showMonth && health.getDay() == day) {
				max = Math.max(max, health.getTemperature());
			}
		}
		if (max < 0) {
			return 0;
		}
		return max >= FEVER ? R.drawable.cal_heat_w : R.drawable.cal_heat_n;
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calen_calendar_item, parent, false);
		}
		TextView tvDay = (TextView) convertView.findViewById(R.id.myText);
		ImageView ivMark = (ImageView) convertView.findViewById(R.id.img);
		// Only the day part of "day.month" is shown.
		tvDay.setText(dayNumber[position].split("\\.")[0]);
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
		if (position == today) {
			tvDay.setTextColor(res.getColor(R.color.blue_weekcook));
		} else {
			tvDay.setTextColor(res.getColor(inMonth ? R.color.black : R.color.hint_gray));
		}
		if (marks[position] != 0) {
			ivMark.setImageResource(marks[position]);
			ivMark.setVisibility(View.VISIBLE);
		} else {
			// The image is cleared and hidden because convertView may be a recycled cell that
			// showed a mark. INVISIBLE keeps the cell's size unchanged.
			ivMark.setImageDrawable(null);
			ivMark.setVisibility(View.INVISIBLE);
		}
		// The background is set on every call, so a recycled cell drops an earlier highlight.
		convertView.setBackgroundResource(position == colorDataPosition ? R.color.main_yellow : R.color.transparent);
		return convertView;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 当月1号所在格的位置加7 */
	public int getStartPositon() {
		// With dayOfWeek 3 this gives 10.
		return dayOfWeek + 7;
	}

	/** 当月最后一天所在格的位置加7 */
	public int getEndPosition() {
		// With dayOfWeek 3 and 30 days this gives 39.
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	/** "日.月" */
	public String getDateByClickItem(int position) {
		// The label may belong to the previous or the next month when a padding cell is clicked.
		return dayNumber[position];
	}

	/** 点击的格子改变背景 */
	public void setColorDataPosition(int position) {
		colorDataPosition = position;
		// Redrawing the grid moves the highlight to the new cell; a position of -1 matches no cell
		// and leaves none highlighted.
		notifyDataSetChanged();
	}
}
