/*
 * A month calendar widget that shows one month at a time as a 7-column GridView inside a
 * ViewFlipper and marks days with health records. Each day's data comes from a server and is
 * cached per year and month in a local "health" table. Prev/next buttons, horizontal flings and a
 * date picker on the header all change the static jumpMonth offset from today's month. Each move
 * builds a CalendarAdapter for that offset to learn the target year and month, then either renders
 * the cached JSON through setView or fetches it and stores the reply. Replies whose status is not
 * 1 go to loginAgain, which either logs in and repeats the same request or shows the month without
 * marks. Each transition inserts the new grid at flipper index 1, animates to it, then removes
 * index 0. Taps on in-range days report year, month and day to an optional ClickDataListener.
 */
package cn.bradalio.ppjy.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.CalendarAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.HealthEntity;
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.helper.ClickDataListener;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;

import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历控件
 */
public class HCalendarView extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Used for inflating and for dialogs, and cast to Activity in addGridView, so this view must
     * be built with an Activity context.
     */
    private Context mContext;

    /**
     * Request kinds passed to loginAgain; they pick which request to resend after a re-login, or
     * which empty month view to add.
     */
    private final static int LOGINCURRENT = 0;
    private final static int LOGINNEXT = 1;
    private final static int LOGINPRE = 2;
    private final static int LOGINSELECT = 3;

    /**
     * Log tag used when logging next-month button clicks.
     */
    private final String TAG = CalendarView.class.getSimpleName();

    /**
     * Today's year, 1-based month and day, filled once by setCurrentDay. They stay fixed while
     * navigating; every adapter receives them together with the jump offset.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;

    /**
     * Holds today's date as formatted by setCurrentDay, with the month not zero-padded; it is only
     * parsed into year_c, month_c and day_c.
     */
    private String currentDate = "";
    private TextView currentMonth;
    private ImageView prevMonth;
    private ImageView nextMonth;

    /**
     * Optional; the item-click handler checks it for null before reporting a tapped day.
     */
    private ClickDataListener clickDataListener;
    // 每次添加gridview到viewflipper中时给的标记
    private int gvFlag = 0;
    // 获取手势控制器
    private GestureDetector gestureDetector = null;
    // 日历变量
    private CalendarAdapter calV = null;
    /**
     * The flipper holds the visible month grid. gridView is replaced by a fresh instance on every
     * addGridView call, so it always refers to the newest grid.
     */
    private ViewFlipper flipper = null;
    private GridView gridView = null;

    // 跳转月份,相对当前月的偏移,每次滑动在之前基础上加减1
    private static int jumpMonth = 0;
    // 跳转年数
    private static int jumpYear = 0;

    /**
     * The health entries of the month being loaded. Navigation methods clear it before querying,
     * so an empty or failed fetch renders a month without marks. Parsing replaces the whole list,
     * so a reference taken earlier from getHealthListEntity sees the clear but not the new
     * entries.
     */
    private List<HealthEntity> listHeathEntity = new ArrayList<HealthEntity>();

    /**
     * Inflation, listeners, today's date and the first month's grid are all set up during
     * construction through initView.
     */
    public HCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HCalendarView(Context context) {
        // Code-only constructor; passes null attributes to the XML constructor.
        this(context, null);
    }

    /**
     * Resets the shared static offsets, inflates the layout and shows today's month from the cache
     * only. On a cache miss it shows the month without health marks and sends no request. On a hit
     * it parses the newest stored reply.
     */
    private void initView() {
        jumpMonth = 0;
        jumpYear = 0;
        // Passing this as root attaches the inflated children to this LinearLayout, so the later
        // findViewById calls on this find the flipper.
        View view = View.inflate(mContext, R.layout.calen_calendar, this);

        currentMonth = (TextView) view.findViewById(R.id.currentMonth);
        prevMonth = (ImageView) view.findViewById(R.id.prevMonth);
        nextMonth = (ImageView) view.findViewById(R.id.nextMonth);
        setListener();
        // Must run before the query below, because year_c and month_c are still 0 until it fills
        // them.
        setCurrentDay();
        gestureDetector = new GestureDetector(mContext, new MyGestureListener());
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Empties the flipper so the first grid becomes child 0, which every later transition
        // removes as the outgoing view.
        flipper.removeAllViews();

        DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        // Looks up cached rows for today's year and month; both values are compared as quoted
        // text.
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + year_c + "' "
                + "and month = '" + month_c + "'", null);
        // No cached reply: the adapter gets null health data, so the grid shows plain days, and no
        // network request is made here.
        if (cursor.getCount() == 0) {
            // 没有缓存数据,初始化数据
            calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                    month_c, day_c, null, null);
            addGridView();
            gridView.setAdapter(calV);
            flipper.addView(gridView);
            addTextToTopTextView(currentMonth);
        } else {
            // If several rows match, the last one is used. Column 1 is read as the stored JSON
            // reply.
            if (cursor.moveToLast()) {
                String response = cursor.getString(1);
                if (response != null && response != "") {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");
                        // Only status 1 adds a grid. Any other status, or a JSON error, leaves the
                        // flipper empty and the header text unset.
                        if (status == 1) {
                            listHeathEntity = HealthEntity.getListHealthEntity(jsonObj.getJSONArray("data"));
                            addGridView();
                            calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth,
                                    jumpYear, year_c, month_c, day_c, null, listHeathEntity);
                            gridView.setAdapter(calV);
                            addTextToTopTextView(currentMonth);
                            flipper.addView(gridView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    // 设置上月，下月监听
    private void setListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        currentMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's year and month, not on the month currently shown,
                // and on today's day of month taken from a new Calendar instance.
                DatePickerDialog dialog = new DatePickerDialog(mContext, HCalendarView.this, year_c, month_c - 1,
                        Calendar.getInstance().get(Calendar.DATE));// 注意dialog中month是从0开始算起得，所以要减一
                dialog.show();
            }
        });
    }

    //设置点击监听
    public void setClickDataListener(ClickDataListener clickDataListener) {
        this.clickDataListener = clickDataListener;
    }

    /**
     * 设置当前日期
     */
    private void setCurrentDay() {
        // SimpleDateFormat's "M" gives a 1-based month without padding, so splitting on "-" yields
        // year, month 1–12 and day as integers.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
        currentDate = (sdf.format(date));
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    /**
     * 进入下一个月
     **/
    private void enterNextMonth(int gvFlag) {
        // Moves the offset one month forward. The adapter built here is only used to ask which
        // year and month the new offset lands on; the displayed adapter is built later by setView
        // or addNextView.
        listHeathEntity.clear();
        jumpMonth++;
        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, null);

        DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                + "and month = '" + calV.getShowMonth() + "'", null);
        // A cached month is shown at once through setView; otherwise the rendering happens later
        // in the request callbacks.
        if (cursor.getCount() == 0) {
            //没有数据，请求数据
            sendNextRequest();
        } else {
            //有数据加载数据
            setView(cursor);
        }
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sends an asynchronous GET with the shown year and month. Both callbacks read calV when they
     * run, so they act on whatever month calV holds at that moment.
     */
    private void sendNextRequest() {
        ParameterEntity param = new ParameterEntity();
        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());
        OkHttpClientManager.getAsyn("http://api.example:3003/queryBabyHealth" + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // When the request fails, the cache is checked again. A cached reply is rendered;
                // otherwise the month is shown with the list cleared by enterNextMonth.
                DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
                SQLiteDatabase db = manager.getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                        + "and month = '" + calV.getShowMonth() + "'", null);
                if (cursor.getCount()!= 0) {
                    setView(cursor);
                } else {
                    addNextView(0);
                }
                cursor.close();
                db.close();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("签到情况" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    // Status 1: the month is shown with the parsed entries first. UpdateCalendarDB
                    // then runs against the calV that addNextView rebuilt for the same offset, so
                    // the reply is stored under the same year and month.
                    if (status == 1) {
                        JSONArray data = jsonObj.getJSONArray("data");
                        listHeathEntity = HealthEntity.getListHealthEntity(data);

                        addNextView(0);
                        UpdateCalendarDB(response);
                    } else {
                        // Any other status is handed to loginAgain with LOGINNEXT, so a retry
                        // repeats this next-month request.
                        loginAgain(jsonObj, LOGINNEXT);
                    }
                } catch (Exception e) {
                    // Parse or network-layer exceptions go to ExceptionUtil, and no grid is added
                    // in that case.
                    ExceptionUtil.handleException(e);
                }
            }
        });
    }

    /**
     * The grid is built with the current jumpMonth and listHeathEntity. Its parameter is a local
     * copy, so the increment does not touch the field: 0 becomes 1, the new grid goes in after the
     * old one at 0, showNext slides left to it, and removing index 0 leaves the new grid as the
     * only child at 0.
     */
    private void addNextView(int gvFlag) {
        addGridView();
        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, listHeathEntity);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        gvFlag++;
        flipper.addView(gridView, gvFlag);

        this.flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_left_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_left_out));
        this.flipper.showNext();
        flipper.removeViewAt(0);
    }

    /**
     * 进入上一个月
     */
    private void enterPrevMonth(int gvFlag) {
        // Mirrors enterNextMonth with the offset one month back and sendPrevRequest on a cache
        // miss.
        listHeathEntity.clear();
        jumpMonth--; // 上一个月

        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, null);

        DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                + "and month = '" + calV.getShowMonth() + "'", null);
        if (cursor.getCount() == 0) {
            sendPrevRequest();
        } else {
            //有数据加载数据
            setView(cursor);
        }
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * With gvFlag 0 the new grid goes to index 1. showPrevious from child 0 wraps around to the
     * last child, index 1, with a right slide. Removing index 0 then leaves the new grid alone.
     * The flipper background is set to white before the swap and to transparent after it.
     */
    private void addPreView(int gvFlag) {
        addGridView();
        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, listHeathEntity);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);

        flipper.setBackgroundResource(R.color.white);
        this.flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_out));
        this.flipper.showPrevious();
        flipper.removeViewAt(0);
        flipper.setBackgroundResource(R.color.transparent);
    }

    /**
     * Same flow as sendNextRequest, but it renders through addPreView and re-logs in with
     * LOGINPRE.
     */
    private void sendPrevRequest() {
        ParameterEntity param = new ParameterEntity();
        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());
        OkHttpClientManager.getAsyn("http://api.example:3003/queryBabyHealth" + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
                SQLiteDatabase db = manager.getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                        + "and month = '" + calV.getShowMonth() + "'", null);
                if (cursor.getCount() != 0) {
                    setView(cursor);
                } else {
                    addPreView(0);
                }
                cursor.close();
                db.close();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("签到情况" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    if (status == 1) {

                        JSONArray data = jsonObj.getJSONArray("data");
                        listHeathEntity = HealthEntity.getListHealthEntity(data);

                        addPreView(0);
                        UpdateCalendarDB(response);
                    } else {
                        loginAgain(jsonObj, LOGINPRE);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e);
                }
            }
        });
    }

    /**
     * 进入当前月
     **/
    public void enterCurrentMonth(int gvFlag) {
        // Public entry that jumps back to today's month. Both offsets are zeroed before the
        // adapter is built, so the cache lookup and request use year_c and month_c.
        listHeathEntity.clear();
        jumpMonth = 0;
        jumpYear = 0;

        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, null);

        DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                + "and month = '" + calV.getShowMonth() + "'", null);
        if (cursor.getCount() == 0) {
            sendCurrentRequest();
        } else {
            //有数据加载数据
            setView(cursor);
        }
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void sendCurrentRequest() {
        ParameterEntity param = new ParameterEntity();
        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());
        OkHttpClientManager.getAsyn("http://api.example:3003/queryBabyHealth" + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Offsets are zeroed again before the cache fallback, so the grid built by setView
                // or addCurrentView is today's month.
                jumpMonth = 0;
                jumpYear = 0;
                DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
                SQLiteDatabase db = manager.getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                        + "and month = '" + calV.getShowMonth() + "'", null);
                if (cursor.getCount() != 0) {
                    setView(cursor);
                } else {
                    addCurrentView();
                }
                cursor.close();
                db.close();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("签到情况" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    if (status == 1) {
                        JSONArray data = jsonObj.getJSONArray("data");
                        listHeathEntity = HealthEntity.getListHealthEntity(data);

                        addCurrentView();
                        UpdateCalendarDB(response);
                    }else {
                        // Non-success status: loginAgain with LOGINCURRENT, which resends this
                        // request or shows an unmarked current month.
                        loginAgain(jsonObj,LOGINCURRENT);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e);
                }
            }
        });
    }

    /**
     * Same insert-at-1, showPrevious and remove-0 sequence as addPreView, with the offsets forced
     * to 0 and no background change. The local gvFlag hides the field of the same name.
     */
    private void addCurrentView() {
        addGridView();
        jumpMonth = 0;
        jumpYear = 0;
        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, listHeathEntity);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        int gvFlag = 0;
        flipper.addView(gridView, gvFlag + 1);
        this.flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_in));
        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_out));
        this.flipper.showPrevious();
        flipper.removeViewAt(0);
    }

    /**
     * Renders a cached month for every navigation path, using the current jumpMonth. It always
     * uses right-slide animations and showPrevious, whichever direction the move went. If the
     * stored status is not 1 or the JSON fails to parse, the displayed grid is left unchanged.
     */
    private void setView(Cursor cursor) {
        if (cursor.moveToLast()) {
            String response = cursor.getString(1);
            if (response != null && response != "") {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    if (status == 1) {

                        JSONArray data = jsonObj.getJSONArray("data");
                        listHeathEntity = HealthEntity.getListHealthEntity(data);

                        addGridView();
                        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth,
                                jumpYear, year_c, month_c, day_c, null, listHeathEntity);
                        gridView.setAdapter(calV);
                        addTextToTopTextView(currentMonth);
                        // Inserted at 1 so that showPrevious wraps from child 0 to it and
                        // removeViewAt(0) drops the old grid.
                        flipper.addView(gridView, 1);
                        this.flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_right_in));
                        this.flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_right_out));
                        this.flipper.showPrevious();
                        flipper.removeViewAt(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Branches on the reply's errno. A missing errno throws JSONException, which the caller's
     * catch passes to ExceptionUtil. For 1011 it posts the stored phone, password and role, and
     * only on login status 1 resends the request chosen by type. For 1027 it shows the month with
     * the current list. Any other errno, or a type that matches no branch, does nothing.
     */
    private void loginAgain(JSONObject jsonObj, final int type) throws JSONException {
        if (jsonObj.getInt("errno") == 1011) {
            //重新登录
            OkHttpClientManager.postAsyn("http://api.example:3003/login", new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("phone", TApplication.user),
                    new OkHttpClientManager.Param("password", TApplication.psw), new OkHttpClientManager.Param("role", TApplication.role)},
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ExceptionUtil.handleException(e);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                if (jsonObj.getInt("status") == 1) {
                                    if (type == LOGINCURRENT) {
                                        sendCurrentRequest();
                                    } else if (type == LOGINPRE) {
                                        sendPrevRequest();
                                    } else if (type == LOGINNEXT) {
                                        sendNextRequest();
                                    }
                                }
                            } catch (Exception e) {
                                ExceptionUtil.handleException(e);
                            }
                        }
                    });

        } else if (jsonObj.getInt("errno") == 1027) {
            //没有数据
            if (type == LOGINCURRENT) {
                addCurrentView();
            } else if (type == LOGINPRE) {
                addPreView(0);
            } else if (type == LOGINNEXT) {
                addNextView(0);
            }
        }
    }

    /**
     * Stores a server reply under calV's year and month. It updates the existing row when the
     * lookup finds one and inserts otherwise, so repeated fetches of a month replace its reply
     * rather than adding rows.
     */
    private void UpdateCalendarDB(String response) {
        DatabaseManager manager = new DatabaseManager(mContext, TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                + "and month = '" + calV.getShowMonth() + "'", null);
        if (cursor.getCount() != 0) {
            manager.updateHealth(response,
                    Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
        } else
            manager.addHealth(response,
                    Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
    }

    /**
     * 进入选中的月份
     */
    public void enterSelectedMonth(int gvFlag, int mYear, int mMonth) {
        // Public; converts a picked year and month into jumpMonth. Every branch below works out to
        // (mYear - year_c) * 12 + (mMonth - month_c). For example, with today in month 11 of year
        // Y, picking month 2 of Y+1 gives py = 1 and jumpMonth = 12 + 2 - 11 = 3. jumpYear is not
        // changed.
        int py = 0;
        int pm = 0;
        Log.e("select", "mYear" + mYear);
        Log.e("select", "mMonth" + mMonth);
        Log.e("select", "year_c" + year_c);
        Log.e("select", "month_c" + month_c);

        py = Math.abs(year_c - mYear);
        pm = Math.abs(month_c - mMonth);

        addGridView();
        if (mYear < year_c) {
            jumpMonth = 0
                    - (py * 12 + month_c - mMonth);
            Log.e("select", "年小" + jumpMonth);
        } else if (mYear == year_c) {

            if (mMonth < month_c) {
                jumpMonth = 0 - month_c + mMonth;
                Log.e("select", "年同月小" + jumpMonth);
            } else {
                jumpMonth = 0 - month_c + mMonth;
                Log.e("select", "年同月大" + jumpMonth);
            }
        } else {
            jumpMonth = py * 12 + mMonth - month_c + 0;
            Log.e("select", "年大" + jumpMonth);

        }

        calV = new CalendarAdapter(mContext, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c, null, null);

        DatabaseManager manager = new DatabaseManager(TApplication.getInstance().getApplicationContext(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from health" + " where year = '" + calV.getShowYear() + "' "
                + "and month = '" + calV.getShowMonth() + "'", null);
        // A cache miss goes through sendNextRequest, so a picked month is shown with the left
        // slide and any re-login retries as LOGINNEXT, even when the picked month is earlier.
        if (cursor.getCount() == 0) {
            sendNextRequest();
        } else {
            //有数据加载数据
            setView(cursor);
        }
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Writes the year, "年", the month, "月" and a tab from calV. It must run after calV has been
     * rebuilt for the month being shown.
     */
    private void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        Log.e("addTextTop", textDate.toString());
        view.setText(textDate);
    }

    /**
     * 创建当前显示月份的日历表格
     */
    private void addGridView() {

        // The Activity cast throws ClassCastException for a non-Activity context. The display
        // width is split evenly over the seven columns.
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();

        gridView = new GridView(mContext);

        gridView.setNumColumns(7);
        gridView.setColumnWidth(Width / 7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除gridView边框
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Touches go to the gesture detector first. It returns true only when the listener
        // consumes the event, as onFling does, so plain taps still reach the grid's item click
        // handler.
        gridView.setOnTouchListener(new OnTouchListener() {
            // 将gridview中的触摸事件回传给gestureDetector
            public boolean onTouch(View v, MotionEvent event) {
                return HCalendarView.this.gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only positions satisfying both bounds are reported. For example, with start 10
                // and end 45, positions 3 through 38 pass.
                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                if (startPosition <= position + 7
                        && position <= endPosition - 7) {

                    // Text before the first "." of the adapter's date string for that cell is
                    // taken as the day.
                    String scheduleDay = calV.getDateByClickItem(position)
                            .split("\\.")[0]; // 这一天的阳历
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();

                    // 点击项背景改变
                    ((CalendarAdapter) parent.getAdapter())
                            .setColorDataPosition(position);

                    if (clickDataListener != null) {

                        clickDataListener.clickData(scheduleYear, scheduleMonth, scheduleDay);
                    }
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the two arrow images are handled here; the header has its own listener set in
        // setListener.
        switch (v.getId()) {
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMonth(gvFlag);
                Log.d(TAG, "gvFlag=" + gvFlag);
                break;
        }
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 监听手势的滑动效果
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A horizontal drag of more than 120 px decides the direction. For example, a fling
            // from x = 400 to x = 250 gives 150 > 120, so the next month is shown; a drag to the
            // right shows the previous month. Anything shorter returns false and does nothing.
            int gvFlag = 0;
            if (e1.getX() - e2.getX() > 120) {
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }
    }

    /**
     * 高度不受父布局限制，展开显示全部内容
     **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to
        // fit. AT_MOST with this huge bound lets the view grow to its full content height even
        // inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // 注意DatePickerDialog中月从0开始，而CalendarAdapter中的month是从一开始
        int showMonth = month + 1;
        // The picked day is ignored; only year and 1-based month are used to move the calendar.
        enterSelectedMonth(gvFlag, year, showMonth);
    }

    /**
     * 返回当前月的健康数据
     *
     * @return
     */
    public List<HealthEntity> getHealthListEntity() {
        // Returns the live list field, not a copy, so a later clear during navigation empties what
        // the caller holds.
        return listHeathEntity;
    }

}
