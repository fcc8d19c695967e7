/*
 * Shows a seven-day meal plan, Monday to Sunday, and lets the user step to earlier or later weeks.
 * onCreate works out a week index counted from the epoch and requests that week's menu. The
 * radio-group listener shifts both that index and a relative week offset, clears the shared lists
 * and requests again. Each reply is split by '#' into days and by '&' into up to five meals, which
 * are stored as WeekCookEntity objects. initData then builds the dated titles, and setDate
 * flattens everything into header and meal rows for WeekCookAdapter. Replies for a week that is no
 * longer selected are dropped.
 */
package cn.bradalio.ppjy.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.WeekCookAdapter;
import cn.bradalio.ppjy.entity.WeekCookEntity;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;

import com.squareup.okhttp.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类说明：周食谱
 * 
 * 适配星期一到星期日，具体日期。
 * 
 */
public class WeekCookActivity extends BaseActivity {
	/**
	 * Epoch milliseconds, read once in onCreate. The current-week button recomputes the week index
	 * from this stored value rather than from the clock, so the base week stays fixed while the
	 * screen is open.
	 */
	private long currentTime;
	/**
	 * Absolute week index. It is sent to the server as the week parameter, and onResponse compares
	 * against it to drop stale replies. It moves in step with weeks.
	 */
	private int currentWeek;
	private ListView lv;
	private RadioGroup group;
	private RadioButton btnCurrentWeek;
	private RadioButton btnLastWeek;
	private RadioButton btnNextWeek;
	/**
	 * Week offset relative to today's week: 0 for this week, -1 for last week, 1 for next. Only
	 * the displayed dates use it; the request uses currentWeek.
	 */
	private int weeks = 0;
	/**
	 * Flat list rows: for each day, one header map followed by its five meal maps, which makes 42
	 * entries after setDate.
	 */
	private List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
	/**
	 * Only the seven day-header maps. They are the same instances that mylist holds, and the
	 * adapter receives both lists.
	 */
	private List<Map<String, String>> splitList = new ArrayList<Map<String, String>>();
	/**
	 * Seven yyyy-MM-dd dates, Monday first. initData fills them and setDate reads them by index.
	 */
	private List<String> listDateTitle = new ArrayList<String>();
	/**
	 * Holds either zero or seven parsed days. setDate treats an empty list as nothing prepared for
	 * every meal.
	 */
	private List<WeekCookEntity> listCook = new ArrayList<WeekCookEntity>();
	private ImageView iv_return;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weekcook);
		// Views must be found before listeners are attached. findViews checks the current-week
		// button before the listener exists, so that check sends no request, and the fetch below
		// is the only initial one.
		findViews();
		initListeners();
		// 通过getTimeInMillis方法将Calendar转化为距离历元的毫秒数
		Calendar c = Calendar.getInstance();
		currentTime = c.getTimeInMillis();
		// Whole weeks since the epoch: the millisecond count divided by 604800000 and floored. For
		// example, 1,209,600,000 ms gives week 2.
		currentWeek = (int) Math.floor(currentTime / (7 * 24 * 60 * 60 * 1000.0));
		// 通过getTime方法将Calendar转化为日期
		String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		String strCurrentTime = String.valueOf(currentTime);
		System.out.println("距离历元年周数： " + currentWeek);
		System.out.println("距离历元年毫秒数： " + strCurrentTime);
		System.out.println("当天日期date： " + date);
		// With no network nothing is requested and the list is not filled.
		if(NetworkUtil.checkNetWorkStatus(this)){
			getDataFromNetwork(currentWeek);
		}
	}

	// 从网络获得数据
	private void getDataFromNetwork(long numWeek) {
		// Posts the week index asynchronously. The callback captures numWeek, so each reply can be
		// matched against whatever week is selected when it arrives. Failures while building the
		// request and transport errors both go to ExceptionUtil.
		try {
			OkHttpClientManager
					.postAsyn(
							"http://menu.example:3003/menuQuery ",
							new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("week", String.valueOf(numWeek)) },
							// URL和参数。其中参数为一个Param的数组
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									ExceptionUtil.handleException(e);
								}

								@Override
								public void onResponse(String response) {
									System.out.println("response: " + response);
									// 已切换到别的周：丢弃这条旧回复
									if (numWeek != currentWeek) return;
									try {
										JSONObject jsonObj = new JSONObject(response);
										// Only status 1 is parsed. Any other status goes to
										// errorHandle with the week-cook request type, which is
										// the type doAgain answers by fetching again.
										if (jsonObj.getInt("status") == 1) {
											// 同一周连点两次时，后到的回复替换先到的，不再追加
											listCook.clear();
											listDateTitle.clear();
											mylist.clear();
											splitList.clear();
											JSONArray data = jsonObj.getJSONArray("data");
											System.out.println("data.length" + data.length());
											// An empty data array still calls initData, so the
											// seven days appear with the not-prepared text instead
											// of an empty list.
											if (data.length() != 0) {
												// 切割星期
												String[] dayCook = data
														.getJSONObject(0)
														.getString("dish_name")
														.split("#");
												// 从下标1开始平移到0，不足7天的补位
												String[] dayCookTrim = new String[7];
												System.out.println("多少天的伙食" + dayCook.length);
												// Element 0 of the '#' split is skipped, and days 1
												// to 7 land in slots 0 to 6. String.split drops
												// trailing empty parts, so a short array is padded:
												// '#x#y' splits into three parts and yields x, y,
												// then five 未安排 entries. An empty middle part, as in
												// '#x##y', is replaced the same way.
												for (int i = 1; i <= 7; i++) {
													if (dayCook.length <= 7) {
														if (i < dayCook.length) {
															if (dayCook[i] == null
																	|| "".equals(dayCook[i])) {
																dayCookTrim[i - 1] = "未安排";
															} else {
																dayCookTrim[i - 1] = dayCook[i];
															}
														} else {
															dayCookTrim[i - 1] = "未安排";
														}
													} else {
														// In this branch dayCook has at least eight
														// elements, so indexes 1 to 7 exist. Parts past
														// index 7 are ignored, and empty parts are copied
														// unchanged.
														dayCookTrim[i - 1] = dayCook[i];
													}
												}
												for (int i = 0; i < dayCookTrim.length; i++) {
													System.out.println("dayCookTrim" + i + ":"
															+ dayCookTrim[i]);
													// 分割当天的各餐
													String[] everyDayCook = dayCookTrim[i]
															.split("&");
													WeekCookEntity cook = new WeekCookEntity();
													// The five slots map in order to breakfast,
													// breakfast extra, lunch, lunch extra and dinner. A
													// day with fewer than five '&' parts leaves the
													// remaining slots null, so a 未安排 day yields
													// breakfast 未安排 and four nulls. More than five parts
													// throws ArrayIndexOutOfBoundsException; the outer
													// catch handles it and initData is not reached.
													String[] everyCook = new String[5];
													System.out.println("everyDayCook.length"
															+ everyDayCook.length);
													System.out.println("everyCook.length"
															+ everyCook.length);
													for (int j = 0; j < everyDayCook.length; j++) {
														System.out.println("j:" + j);
														everyCook[j] = everyDayCook[j];
													}
													cook.setBreakfast(everyCook[0]);
													cook.setBreakfastAdd(everyCook[1]);
													cook.setLunch(everyCook[2]);
													cook.setLunchAdd(everyCook[3]);
													cook.setDinner(everyCook[4]);
													System.out.println(i + "i: " + cook.toString());
													listCook.add(cook);
												}
												// listCook now holds exactly seven entries, and
												// setDate reads them by index 0 to 6.
												initData();
											} else {
												initData();
											}
										} else {
											errorHandle(jsonObj, Config.HTTPCONFIG_GETWEEKCOOKDATA);
										}
									} catch (Exception e) {
										// Parse errors, including a missing status or data key, go
										// to ExceptionUtil, and the list is not rebuilt.
										ExceptionUtil.handleException(e);
									}
								}
							});
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	/**
	 * Requires listDateTitle to already hold seven dates, or get(i) throws. Each day gets a header
	 * map (itemTitle = day name, itemTitle1 = its date) that goes into both lists. Five meal maps
	 * follow, in mylist only, with itemTitle the meal name, itemTitle2 the meal position 0 to 4 as
	 * text, and itemTitle3 the dish. When listCook is empty every dish becomes the no_prepare
	 * string, and dishes taken from an entity may be null.
	 */
	private void setDate() {
		Map<String, String> mp = new HashMap<String, String>();
		// Read once; it is 0 or 7, depending on whether the reply carried data.
		int size=listCook.size();
		mp.put("itemTitle", "星期一");
		mp.put("itemTitle1", listDateTitle.get(0));
		mylist.add(mp);
		// The same map object goes into both lists, so each header row in splitList is the very
		// instance that sits in mylist.
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(0).getBreakfast());
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(0).getBreakfastAdd());
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(0).getLunch());
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(0).getLunchAdd());
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(0).getDinner());
				break;
			}
			mylist.add(map);
		}
		// Tuesday repeats Monday's block, using listCook index 1 and date index 1.
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期二");
		mp.put("itemTitle1", listDateTitle.get(1));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(1).getBreakfast());
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(1).getBreakfastAdd());
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(1).getLunch());
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(1).getLunchAdd());
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(1).getDinner());
				break;
			}
			mylist.add(map);
		}
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期三");
		mp.put("itemTitle1", listDateTitle.get(2));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(2).getBreakfast());
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(2).getBreakfastAdd());
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(2).getLunch());
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(2).getLunchAdd());
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else map.put("itemTitle3", listCook.get(2).getDinner());
				break;
			}
			mylist.add(map);
		}
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期四");
		mp.put("itemTitle1", listDateTitle.get(3));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					// From Thursday on, each lookup sits inside a try, so a listCook index past
					// the end falls back to the no_prepare text instead of stopping the rest of
					// the week.
					map.put("itemTitle3", listCook.get(3).getBreakfast());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(3).getBreakfastAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(3).getLunch());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(3).getLunchAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(3).getDinner());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			}
			mylist.add(map);
		}
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期五");
		mp.put("itemTitle1", listDateTitle.get(4));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(4).getBreakfast());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(4).getBreakfastAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(4).getLunch());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(4).getLunchAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(4).getDinner());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			}
			mylist.add(map);
		}
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期六");
		mp.put("itemTitle1", listDateTitle.get(5));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(5).getBreakfast());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(5).getBreakfastAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(5).getLunch());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(5).getLunchAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(5).getDinner());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			}
			mylist.add(map);
		}
		// Sunday is the last block; after it, mylist holds 42 rows and splitList 7.
		mp = new HashMap<String, String>();
		mp.put("itemTitle", "星期天");
		mp.put("itemTitle1", listDateTitle.get(6));
		mylist.add(mp);
		splitList.add(mp);
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				map.put("itemTitle", "早餐");
				map.put("itemTitle2", "0");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(6).getBreakfast());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 1:
				map.put("itemTitle", "早加餐");
				map.put("itemTitle2", "1");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(6).getBreakfastAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 2:
				map.put("itemTitle", "午餐");
				map.put("itemTitle2", "2");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(6).getLunch());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 3:
				map.put("itemTitle", "午加餐");
				map.put("itemTitle2", "3");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(6).getLunchAdd());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			case 4:
				map.put("itemTitle", "晚餐");
				map.put("itemTitle2", "4");
				if(size==0)
					map.put("itemTitle3",getString(R.string.no_prepare));
				else try {
					map.put("itemTitle3", listCook.get(6).getDinner());
				} catch (Exception e) {//数据可能越界，所以全部加上try捕获一下
					map.put("itemTitle3",getString(R.string.no_prepare));
				}
				break;
			}
			mylist.add(map);
		}
	}

	/**
	 * Registers the week switcher and the back arrow; the back arrow closes the activity.
	 */
	private void initListeners() {
		group.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		iv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

	/**
	 * Handles the three week buttons. Each branch updates weeks and currentWeek and highlights the
	 * chosen button. Then every branch clears the shared lists and requests currentWeek again.
	 */
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.current_week) {
				weeks = 0;
				// Recomputes from the stored currentTime. For a non-negative time, long division
				// by the int 604800000 gives the same index as onCreate.
				currentWeek = (int) Math
						.floor(currentTime / (7 * 24 * 60 * 60 * 1000));
				btnCurrentWeek.setBackgroundResource(R.color.main_yellow);
				btnNextWeek.setBackgroundResource(R.color.hint_gray);
				btnLastWeek.setBackgroundResource(R.color.hint_gray);
			} else if (checkedId == R.id.last_week) {
				weeks--;
				currentWeek--;
				// Unchecking the button right away lets the next tap check it again, so repeated
				// taps keep moving back one week at a time.
				btnLastWeek.setChecked(false);
				btnLastWeek.setFocusable(true);
				btnCurrentWeek.setBackgroundResource(R.color.hint_gray);
				btnNextWeek.setBackgroundResource(R.color.hint_gray);
				btnLastWeek.setBackgroundResource(R.color.main_yellow);
			} else if (checkedId == R.id.next_week) {
				weeks++;
				currentWeek++;
				// Same unchecking as for last week, so each tap moves forward one more week.
				btnNextWeek.setChecked(false);
				btnNextWeek.setFocusable(true);
				btnCurrentWeek.setBackgroundResource(R.color.hint_gray);
				btnNextWeek.setBackgroundResource(R.color.main_yellow);
				btnLastWeek.setBackgroundResource(R.color.hint_gray);
			}
			// The lists are emptied even when no request follows for lack of network. Any reply
			// still in flight for the previous week is then dropped by the week check in
			// onResponse.
			listCook.clear();
			listDateTitle.clear();
			mylist.clear();
			splitList.clear();
			if(NetworkUtil.checkNetWorkStatus(WeekCookActivity.this)){
				getDataFromNetwork(currentWeek);
			}
		}
	}

	/**
	 * Looks up the views and marks the current-week button as the initial selection, with the
	 * highlight color.
	 */
	private void findViews() {
		lv = (ListView) findViewById(R.id.lv_weekcook);
		// 去掉listview的滑动的边界阴影效果
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			// Build.VERSION.SDK is the API level as a string; the over-scroll setting is applied
			// from level 9 up.
			lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		group = (RadioGroup) findViewById(R.id.radiogroup_week);
		btnCurrentWeek = (RadioButton) findViewById(R.id.current_week);
		btnLastWeek = (RadioButton) findViewById(R.id.last_week);
		btnNextWeek = (RadioButton) findViewById(R.id.next_week);
		iv_return = (ImageView) findViewById(R.id.iv_return_tab01_weekcook);
		btnCurrentWeek.setChecked(true);
		btnCurrentWeek.setBackgroundResource(R.color.main_yellow);
	}

	// 获得当前周或其他周的日期
	private String getWeekDayOfWeek(int weeks, int day) {
		// Returns the yyyy-MM-dd date of a weekday (day 0 = Monday through 6 = Sunday) in the week
		// that is weeks away from the current one. It adds weeks*7 + mondayPlus + day days to
		// today. On a Wednesday mondayPlus is -2, so weeks = -1 and day = 6 add -3 days, which
		// gives last week's Sunday.
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus + day);
		Date monday = currentDate.getTime();
		// 此方法要注意定义时候的大小写
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(monday);
	}

	/**
	 * Same date arithmetic as getWeekDayOfWeek, but formatted in the default locale's date style
	 * instead of a fixed pattern.
	 */
	private String getWeekDayOfAWeek(int weeks, int day) {
		int mondayPlus = this.getMondayPlus();
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus + day);
		Date monday = currentDate.getTime();
		DateFormat df = DateFormat.getDateInstance();
		return df.format(monday);
	}

	// 获得星期一相对于当前星期的偏移量
	private int getMondayPlus() {
		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7; (d + 5) % 7 + 1 remaps it to
		// Monday = 1 through Sunday = 7, so Monday 2 gives 1 and Sunday 1 gives 7. The result 1 -
		// dayOfWeek is the day count back to Monday: 0 on Monday, -6 on Sunday. Sunday therefore
		// belongs to the week that began the Monday before.
		Calendar cd = Calendar.getInstance();
		// 获得今天是一周的第几天，星期一是第1天，星期日是第7天
		int dayOfWeek = (cd.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		if (dayOfWeek == 1) {
			return 0;
		} else {
			return 1 - dayOfWeek;// 获得星期一相对于当前星期的偏移量,比如星期1等于星期一为0天，星期二为-1天
		}
	}

	// 初始化数据
	private void initData() {
		// Appends seven dates for the week offset, so listDateTitle must be empty first;
		// onResponse clears it before this call. Every call builds a new WeekCookAdapter over the
		// shared lists. Any exception, including an index error in setDate, goes to ExceptionUtil.
		try {
			for (int i = 0; i < 7; i++) {
				String currentWeekDate = getWeekDayOfWeek(weeks, i);
				listDateTitle.add(currentWeekDate);
			
			}
			setDate();
			WeekCookAdapter adapter = new WeekCookAdapter(this, mylist,splitList);
			System.out.println("mylist"+mylist.size());
			System.out.println("splitList"+splitList.size());
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		// Fetches the selected week again when the retry type matches the one onResponse passed to
		// errorHandle.
		if (type == Config.HTTPCONFIG_GETWEEKCOOKDATA) {
			getDataFromNetwork(currentWeek);
		}
	}

}
