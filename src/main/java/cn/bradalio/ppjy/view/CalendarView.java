/*
 * Shows a monthly sign-in calendar as a GridView inside a ViewFlipper, with days marked from
 * SignEntity records and the shown month set by an offset (jumpMonth/jumpYear) from today's date.
 * Arrow clicks, horizontal flings and a date picker change the offset and build a CalendarAdapter
 * only to learn the target year and month. The local "sign" table is checked next: a cached row is
 * rendered through setView, and a miss sends an asynchronous request whose status-1 reply is
 * rendered and written back to the table. Other statuses go to loginAgain, which either logs in
 * and repeats the same request or draws the month without sign data. jumpMonth and jumpYear are
 * static, so all instances share them, and initView resets them to zero.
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
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.entity.SignEntity;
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
 * 签到日历
 */
public class CalendarView extends LinearLayout implements View.OnClickListener,
        android.app.DatePickerDialog.OnDateSetListener {

    private final String TAG = CalendarView.class.getSimpleName();

    private ImageView prevMonth; // 上个月

    private ImageView nextMonth; // 下个月

    private TextView currentMonth; // 显示年月

    /**
     * Today's year, one-based month and day, filled by setCurrentDay; every adapter is built from
     * these plus the jump offsets.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    /**
     * Static, so one offset is shared by every CalendarView; enterSelectedMonth can set it to any
     * distance, not just one step.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0;
    /**
     * Handed to enterPrevMonth/enterNextMonth from arrow clicks.
     */
    private int gvFlag = 0;

    /**
     * The adapter for the month on screen; request callbacks read getShowYear/getShowMonth from it
     * when they run, so it must already reflect the new offset before a request is sent.
     */
    private CalendarAdapter calV = null;

    private GestureDetector gestureDetector = null;
    private ViewFlipper flipper = null;
    private GridView gridView = null;
    /**
     * Sign records of the shown month; cleared when prev/next/current navigation begins and
     * replaced whenever a response is parsed.
     */
    private List<SignEntity> listSignEntity = new ArrayList<SignEntity>();
    private Context mContext;
    private ClickDataListener clickDataListener;


    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        initView();
    }

    /**
     * Builds the first grid for today's month from the local cache only; no server request is sent
     * here, so an empty cache gives a calendar without sign marks.
     */
    private void initView() {
        jumpMonth = 0;
        jumpYear = 0;
        // Inflating with this view as root attaches the layout's children directly to the
        // CalendarView, so findViewById below finds them.
        View view = inflate(mContext, R.layout.calen_calendar, this);
        currentMonth = (TextView) view.findViewById(R.id.currentMonth);
        prevMonth = (ImageView) view.findViewById(R.id.prevMonth);
        nextMonth = (ImageView) view.findViewById(R.id.nextMonth);

        setListener();
        setCurrentDay();

        gestureDetector = new GestureDetector(mContext,
                new MyGestureListener());
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // The flipper must start empty: every later transition adds the new grid at index 1 and
        // removes index 0, which depends on it holding exactly one grid.
        flipper.removeAllViews();

        SQLiteDatabase db = null;
        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
        db = daaManager.getReadableDatabase();
        // Year and month are compared as text; month_c has no leading zero because setCurrentDay
        // formats with "M", so a row for March must be stored with month 3.
        Cursor cursor = db.rawQuery("select * from sign where year = '" + year_c + "' and month = '" + month_c+"'", null);
        // 数据库没有当月数据时显示不带签到数据的日历
        if (cursor.getCount() == 0) {
            // A null sign list gives a plain calendar with no days marked.
            calV = new CalendarAdapter(mContext, getResources(), jumpMonth,
                    jumpYear, year_c, month_c, day_c, null, null);
            addGridView();
            gridView.setAdapter(calV);
            flipper.addView(gridView);
            addTextToTopTextView(currentMonth);
        } else {
            // 数据库有数据时
            if (cursor.moveToLast()) {
                // The second column is read as the stored JSON response; moveToLast means the last
                // matching row wins if a month has more than one.
                String response = cursor.getString(1);
                if (response != null && response != "") {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");

                        // Only status 1 is rendered; any other status, or invalid JSON, adds no
                        // grid to the flipper.
                        if (status == 1) {
                            JSONArray data = jsonObj.getJSONArray("data");
                            listSignEntity = SignEntity.getListSignEntity(data);
                            addGridView();
                            calV = new CalendarAdapter(mContext, getResources(), jumpMonth,
                                    jumpYear, year_c, month_c, day_c, listSignEntity, null);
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

    private void setListener() {
        prevMonth.setOnClickListener(this);
        nextMonth.setOnClickListener(this);
        // Opens a date picker starting on today's year and month (month_c - 1 because the dialog
        // counts months from zero); the chosen date comes back through onDateSet.
        currentMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, CalendarView.this, year_c,
                        month_c - 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    public void setClickDataListener(ClickDataListener clickDataListener){
        this.clickDataListener = clickDataListener;
    }

    /**
     * Formats now as "yyyy-M-dd" and splits on '-': for example a month part "3" and day part "07"
     * give month_c 3 and day_c 7, since parseInt drops the leading zero.
     */
    private void setCurrentDay() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }


    /**
     * Moves the offset forward one month, then builds a data-free adapter only to work out which
     * year and month are now shown, before choosing cache or network.
     */
    private void enterNextMonth(int gvFlag) {
        listSignEntity.clear();
        jumpMonth++; // 下一个月
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,null,null);
        SQLiteDatabase db = null;
        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
        db = daaManager.getReadableDatabase();
        // Uses the adapter's shown year and month, so after jumpMonth++ from December the query
        // looks up January of the following year.
        Cursor cursor = db.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
        // 如果数据库没有当月数据直接发请求
        if (cursor.getCount() == 0) {
            sendNextRequest();
        } else {
            // 数据库有数据时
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
     * Sends an asynchronous GET with year and month as query parameters; the callbacks later
     * render the month and, on success, cache the raw response.
     */
    private void sendNextRequest() {

        ParameterEntity param = new ParameterEntity();

        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());

        OkHttpClientManager.getAsyn("http://sign.example:3003/queryBabySign" + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(final Request request,final Exception e) {

                            SQLiteDatabase db0 = null;
                            DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
                            db0 = daaManager.getReadableDatabase();
                            Cursor cursor0 = db0.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
                            if(cursor0.getCount() != 0){
                                setView(cursor0);
                            }else {
                                addNextView(0);
                            }
                            cursor0.close();
                            db0.close();

                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("签到情况"+response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int status = jsonObj.getInt("status");

                            if (status == 1) {
                                JSONArray data = jsonObj.getJSONArray("data");
                                listSignEntity = SignEntity.getListSignEntity(data);
                                addNextView(0);
                                // Called after addNextView, so calV is the rebuilt adapter for the
                                // same month and the cache row is keyed by the month just shown.
                                UpdateCalendarDB(response);
                            } else {
                                loginAgain(jsonObj,LOGINNEXT);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                }
        );
    }

    /**
     * The flipper holds one grid at index 0; the new one goes in at index 1, showNext slides left
     * to it, and removing index 0 leaves a single grid again.
     */
    private void addNextView(int gvFlag) {
        addGridView(); // 添加一个gridView
        // Rebuilt with listSignEntity so the days in the parsed response are marked.
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,listSignEntity, null);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth); // 移动到下一月后，将当月显示在头标题中
        gvFlag++;
        flipper.addView(gridView, 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
    }

    /**
     * 移动到上一个月
     */
    private void enterPrevMonth(int gvFlag) {
        // Mirror of enterNextMonth: moves the offset back one month and looks up cache or server
        // for the month that results.
        listSignEntity.clear();
        jumpMonth--;
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,null,null);
        SQLiteDatabase db = null;
        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
        db = daaManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
        // 如果数据库没有当月数据直接发请求
        if (cursor.getCount() == 0) {
            sendPrevRequest();
        } else {
            // 数据库有数据时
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
     * Callers pass 0, so the increment makes the insertion index 1; showPrevious from index 0
     * wraps to the last child, which is the new grid, and the slide runs to the right.
     */
    private void addPreView(int gvFlag) {
        addGridView();
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c,listSignEntity,null);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        gvFlag++;
        flipper.addView(gridView, gvFlag);
        // The background is white while the two grids animate and transparent again once the old
        // grid is removed.
        flipper.setBackgroundResource(R.color.white);
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
        flipper.setBackgroundResource(R.color.transparent);
    }

    /**
     * Same request flow as sendNextRequest, but renders through addPreView and tags a retry with
     * LOGINPRE.
     */
    private void sendPrevRequest() {

        ParameterEntity param = new ParameterEntity();

        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());

        OkHttpClientManager.getAsyn("http://sign.example:3003/queryBabySign"
                + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request,final Exception e) {

                            SQLiteDatabase db0 = null;
                            DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
                            db0 = daaManager.getReadableDatabase();
                            Cursor cursor0 = db0.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
                            if(cursor0.getCount() != 0){
                                setView(cursor0);
                            }else {
                                addPreView(0);
                            }
                            cursor0.close();
                            db0.close();

                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("签到情况"+response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int status = jsonObj.getInt("status");

                            if (status == 1) {
                                JSONArray data = jsonObj.getJSONArray("data");
                                listSignEntity = SignEntity.getListSignEntity(data);
                                addPreView(0);
                                UpdateCalendarDB(response);
                            } else {
                                loginAgain(jsonObj, LOGINPRE);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                }
        );
    }

    /**
     * 回到当前月
     */
    public void enterCurrentMonth(int gvFlag) {
        listSignEntity.clear();
        jumpMonth = 0;
        jumpYear = 0;
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c,null, null);
        SQLiteDatabase db = null;
        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
        db = daaManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
        // 如果数据库没有当月数据直接发请求
        if (cursor.getCount() == 0) {
            sendCurrentRequest();
        } else {
            // 数据库有数据时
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
     * Requests today's month; on failure the offsets are reset again before falling back, so the
     * shown month stays today's even if the offsets changed while the request was pending.
     */
    private void sendCurrentRequest() {


        ParameterEntity param = new ParameterEntity();
        param.add("year", calV.getShowYear());
        param.add("month", calV.getShowMonth());
        OkHttpClientManager.getAsyn("http://sign.example:3003/queryBabySign"
                + StringUtil.encodeParameters(param), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request,final Exception e) {

                        jumpMonth = 0;
                        jumpYear = 0;

                        SQLiteDatabase db0 = null;
                        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
                        db0 = daaManager.getReadableDatabase();
                        Cursor cursor0 = db0.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
                        if(cursor0.getCount() != 0){
                            setView(cursor0);
                        }else {
                            addCurrentView();
                        }
                        cursor0.close();
                        db0.close();

                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("签到情况"+response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int status = jsonObj.getInt("status");

                            if (status == 1) {
                                JSONArray data = jsonObj.getJSONArray("data");
                                listSignEntity = SignEntity.getListSignEntity(data);
                                addCurrentView();
                                UpdateCalendarDB(response);
                            } else {
                                loginAgain(jsonObj,LOGINCURRENT);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                }
        );
    }

    /**
     * Zeroes the offsets before building the adapter, so this always draws today's month however
     * it was reached, including through a login retry.
     */
    private void addCurrentView(){
        addGridView();
        jumpMonth = 0;
        jumpYear = 0;
        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear,
                year_c, month_c, day_c,listSignEntity,null);
        gridView.setAdapter(calV);
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
    }


    /**
     * Renders the last cached row for a month. It only changes the view when that row parses with
     * status 1, in which case it inserts at index 1, wraps with showPrevious to the new grid and
     * removes the old one. It is used for every direction, so cached months always slide in from
     * the same side.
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
                        listSignEntity = SignEntity.getListSignEntity(data);
                        addGridView();
                        calV = new CalendarAdapter(mContext, getResources(), jumpMonth, jumpYear,
                                year_c, month_c, day_c,listSignEntity,null);
                        gridView.setAdapter(calV);
                        addTextToTopTextView(currentMonth);
                        flipper.addView(gridView, 1);
                        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_right_in));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                                R.anim.push_right_out));
                        flipper.showPrevious();
                        flipper.removeViewAt(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles a non-1 status by its errno. For 1011 it posts a login with the stored credentials
     * and, if that returns status 1, re-sends the request named by type, so rendering and caching
     * run again. For 1027 it draws the month with whatever listSignEntity holds. For any other
     * errno nothing is drawn. A missing "errno" key throws JSONException, which the calling
     * callback passes to ExceptionUtil.
     */
    private void loginAgain(JSONObject jsonObj,final int type) throws JSONException {
        if (jsonObj.getInt("errno") == 1011) {
//          relogin
            OkHttpClientManager.postAsyn("http://sign.example:3003/login",new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("phone",TApplication.user),
                    new OkHttpClientManager.Param("password",TApplication.psw),
                    new OkHttpClientManager.Param("role", TApplication.role)
            }, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request,final Exception e) {
                    ExceptionUtil.handleException(e);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            if (type == LOGINCURRENT){
                                sendCurrentRequest();
                            }else if(type == LOGINPRE){
                                sendPrevRequest();
                            }else if(type == LOGINNEXT){
                                sendNextRequest();
                            }

                        }
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e);
                    }
                }
            });

        } else if (jsonObj.getInt("errno") == 1027) {
            if (type == LOGINCURRENT){
                addCurrentView();
            }else if(type == LOGINPRE){
                addPreView(0);
            }else if(type == LOGINNEXT){
                addNextView(0);
            }
        }
    }

    /**
     * Inserts or updates the cache row for the shown month: if a row with that year and month
     * exists it is updated with the new response, otherwise a new one is added. Both values are
     * parsed from the adapter's strings, so they must be numeric.
     */
    private void UpdateCalendarDB(String response){
        DatabaseManager manager = new DatabaseManager(mContext,TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
        if (cursor.getCount() != 0){
//          update
            manager.updateSign(response, Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
        }else {
//          add
            manager.addSign(response, Integer.parseInt(calV.getShowYear()), Integer.parseInt(calV.getShowMonth()));
        }
        cursor.close();
    }


    /**
     * 回到指定的月份
     *
     * @param mYear  年份
     * @param mMonth 月份
     */
    public void enterSelectedMonth(int gvFlag, int mYear, int mMonth) {
        Log.e("select", "mYear" + mYear);
        Log.e("select", "mMonth" + mMonth);
        Log.e("select", "year_c" + year_c);
        Log.e("select", "month_c" + month_c);
        // All three branches below give (mYear - year_c) * 12 + (mMonth - month_c). With today in
        // month 3, picking month 11 of the previous year gives -(12 + 3 - 11) = -4, and picking
        // month 2 of the next year gives 12 + 2 - 3 = 11.
        int py = Math.abs(year_c - mYear);
        int pm = Math.abs(month_c - mMonth);
        addGridView();
        if(mYear < year_c){
            jumpMonth = 0 - (py * 12 + month_c - mMonth);
            Log.e("select", "年小" + jumpMonth);
        }else if(mYear == year_c){
            if(mMonth < month_c){
                jumpMonth = 0 - month_c + mMonth;
                Log.e("select", "年同月小" + jumpMonth);
            }else{
                jumpMonth = 0- month_c + mMonth;
                Log.e("select", "年同月大" + jumpMonth);
            }
        } else {
            jumpMonth = py*12 + mMonth- month_c + 0;
            Log.e("select", "年大" + jumpMonth);
        }

        calV = new CalendarAdapter(mContext, getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c, null, null);
        SQLiteDatabase db = null;
        DatabaseManager daaManager = new DatabaseManager(TApplication.getInstance().getApplicationContext(),TApplication.db_name);
        db = daaManager.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sign where year = '" + calV.getShowYear() + "' and month = '" + calV.getShowMonth()+"'", null);
        // 如果数据库没有当月数据直接发请求
        if (cursor.getCount() == 0) {
            sendNextRequest();
        } else {
            // 数据库有数据时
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
     * 设置当月的值（显示当前日历数据）
     */
    private void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        Log.e("addTextTop", textDate.toString());
        view.setText(textDate);
    }

    /**
     * 添加日历控件
     */
    private void addGridView() {
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display dis = windowManager.getDefaultDisplay();
        int Width = dis.getWidth();
        int Height = dis.getHeight();

        gridView = new GridView(mContext);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(Width / 7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);

        // Touches on the grid go to the gesture detector, so a fling over the days changes month;
        // returning its result consumes only gestures it handled.
        gridView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return CalendarView.this.gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                // Only positions from startPosition - 7 up to endPosition - 7 respond. For
                // example, with a start of 10 and an end of 48, positions 3 to 41 can be tapped.
                if (startPosition <= position + 7 && position <= endPosition - 7) {

                    // The day is the part of the adapter's string before the first '.'.
                    String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
                    String scheduleYear = calV.getShowYear();
                    String scheduleMonth = calV.getShowMonth();
                    ((CalendarAdapter)parent.getAdapter()).setColorDataPosition(position);
                    if(clickDataListener != null){
                        clickDataListener.clickData(scheduleYear, scheduleMonth, scheduleDay);
                    }
                }
            }
        });


        // Fills the flipper in both directions.
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevMonth:
                enterPrevMonth(gvFlag);
                break;
            case R.id.nextMonth:
                enterNextMonth(gvFlag);
                Log.d(TAG, "gvFlag=" + gvFlag);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a horizontal swipe of more than 120 pixels into month navigation, with e1 the start
     * and e2 the end. Moving the finger left goes to the next month and moving it right to the
     * previous one. Velocity is ignored, and shorter swipes return false so they are not consumed.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            int gvFlag = 0;
            if (e1.getX() - e2.getX() > 120) {
                // 像左滑动
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                // 向右滑动
                enterPrevMonth(gvFlag);
                return true;

            }
            return false;
        }
    }


    /**
     * The AT_MOST height of Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so
     * the view measures to its full content height instead of being capped by the parent's height
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        int showMonth = monthOfYear + 1;
        enterSelectedMonth(0,year,showMonth);
    }

    /**
     * Returns the field itself; because parsing assigns a new list, a reference taken earlier
     * keeps the old records after navigation.
     */
    public List<SignEntity> getSignListEntity() {
        return listSignEntity;
    }

    /**
     * Type codes passed to loginAgain to pick which request to repeat, or which view to draw,
     * after the error reply.
     */
    private static final int LOGINCURRENT = 0;
    private static final int LOGINNEXT = 1;
    private static final int LOGINPRE = 2;
    private static final int LOGINSELECT = 3;


}
