/*
 * Plays the live stream of one camera, chosen by the UID in the launching intent, and enforces
 * paid viewing time for the parent role. onCreate reads the intent extras, binds the views and
 * then picks a path by TApplication.role. Role "2" connects at once, after an optional non-Wi-Fi
 * prompt. Role "0" connects only inside the open-hour window and only after a server query for
 * remaining time succeeds. Camera callbacks become Messages on the handler, which updates status
 * text, grades stream quality and drives a per-second countdown that re-queries the server every
 * betweenTime ticks. Rotation swaps layouts and re-attaches the same camera, and quit() saves a
 * snapshot and returns the UID, snapshot and channel as the result.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.CyptoUtils;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.CustomDialog;

import com.squareup.okhttp.Request;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行直播
 */
public class LiveViewActivity extends FragmentActivity implements IRegisterIOTCListener {
    /**
     * 播放视频相关
     */
    private Monitor monitor;
    private Monitor monitor_land;
    /**
     * Taken from MainTab02.CameraList by a case-insensitive UID match in connectToCamera. If no
     * entry matches it keeps its previous value, so most uses check for null first.
     */
    private MyCamera mCamera;
    private String mDevUID;
    private String mPassword;
    public String mConnStatus;
    private int mArea;
    private String mGradeName;
    private String mClassName;
    private String mNickName;
    /**
     * Both open-hour bounds arrive as strings and must hold decimal longs, because getOpenTime
     * parses them with Long.parseLong before its try block.
     */
    private String mOnTime;
    private String mOffTime;
    /**
     * Filled by receiveFrameInfo; the handler divides the incomplete count by this total to grade
     * the viewing status.
     */
    private double mIncompleteFrameCount;
    private double mFrameCount;
    private String mStatus;
    /**
     * User name passed to Camera.start together with the device password when a new session is
     * opened.
     */
    private String account = "admin";
    /**
     * Viewer count reported by receiveFrameInfo; the handler displays it plus 5.
     */
    private int mOnlineNm;
    /**
     * Frame size recorded by receiveFrameData. The countdown branch of the handler runs only once
     * both width and height are nonzero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * The countdown branch also requires both of these to be zero; opening settings or losing the
     * network resets them to zero.
     */
    private int preWidth = 0;
    private int preHeight = 0;
    private int mSelectedChannel = 0; // 通道0
    /**
     * Radio buttons map high to 1, medium to 3 and low to 5. A GETSTREAMCTRL response can
     * overwrite this with any value from 0 to 5.
     */
    private int mVideoQuality = 3; // 默认画质为普通
    private int mOrientation;
    /**
     * 点击相关
     */
    private Button zoom;
    private ImageView landScreen;
    private ImageView porScreen;
    private RadioButton btnH;
    private RadioButton btnM, radioMsg, radioCtr;
    private ImageView iv_return, iv_setting;
    private RadioButton btnL;
    private RelativeLayout rlZoom;
    /**
     * 方向视图
     */
    private RadioGroup radiogroup;
    private RadioGroup group;
    private LinearLayout msgLayout;
    private LinearLayout ctr;
    private ViewPager vp;
    private RelativeLayout rl_view;
    private TextView msgStatusWatch, msgName, msgStatus, msgCount, tvEllipsize;
    private final int REQUEST_CODE_SETTING = 2;
    private OnLiveListener onLiveListener;
    private MyRecevier receiver;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    /**
     * Lets quit() unregister the delete-device receiver only once, even if quit runs again through
     * a second broadcast or a back press.
     */
    private boolean isUnregisterRecevier = false;
    /**
     * Cleared by the buttons that force an orientation, so the next onConfigurationChanged keeps
     * that orientation instead of going back to sensor rotation; that call then sets it back to
     * true.
     */
    private boolean isRequestOrientation = true;
    /**
     * Loop condition of GetTimeThread. Set only by a status-1 remaining-time response, so polling
     * goes on while requests fail or return another status.
     */
    private boolean isGetRestTime = false;
    private SwitchAsyncTask task;
    /**
     * Time of the last accepted quality click, used by isFastDoubleClick.
     */
    private long lastClickTime;
    private static final int WHAT_START_COUNTDOWN = 1314; //开始倒计时
    /**
     * Countdown ticks, one per second, after which the watched seconds are charged and the
     * remaining time is fetched again.
     */
    private final int betweenTime = 30;

    /**
     * True only when the service deadline has passed but positive remaining seconds are left. Both
     * countdown paths in the handler check it.
     */
    private boolean needCount = false;

    /**
     * Remaining viewing seconds from the server's due_time field, minus any pending deduction.
     */
    private long tempRestTime;//剩余时间
    private long tempDeadLine;//截止日期
    private static final int WHAT_CONNECT_TO_CAMERA = 1315;// 连接摄像头
    /**
     * Seconds watched since the last query. getRemainTime subtracts them from due_time and clears
     * them once the result is still positive.
     */
    private long tempJianTime = 0;//暂存的时间

    /**
     * Keeps the countdown path from reconnecting on every poll: the first positive response
     * connects, and later ones only report the new time to the server.
     */
    private boolean isFirstIn = true;
    /**
     * Makes the first tap in landscape reveal the overlay by raising its alpha; later taps toggle
     * its visibility instead.
     */
    private boolean isFirstInLand = true;
    private double frameResult;

    /**
     * Shared by both dialogs. Each show call overwrites the title, the message and both button
     * handlers before creating a new dialog.
     */
    private CustomDialog.Builder builder;

    /**
     * onAttachFragment requires every attached fragment to implement this and keeps the cast
     * reference.
     */
    public static interface OnLiveListener {
        public void onLiveAction(String action);
    }

    /**
     * Gates the countdown tick scheduling in the handler. It is cleared while settings are open,
     * when time runs out and when the network is lost, and set again when the network is present.
     */
    private boolean isStartCountDown = true;

    /**
     * Order matters here: intent extras are read before the views are bound, because
     * findAndInitViews shows the nickname and status. Listeners are attached after the default
     * quality button is checked, so that check does not start a switch task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view);
        Log.i("onCreate", "onCreate");
        getDataFromFragment();
        findAndInitViews();
        btnM.setChecked(true);
        initListeners();
        registerBroadReceiver();
        // Reports one viewing of this device to the server, whether or not the stream later
        // connects.
        addRead();
        //判断是否打开非wifi显示
        boolean isOpenWifiWarn = getWifiWarn();
        //判断是否在开放时间
        boolean isOpenTime = getOpenTime();
        // Role "2" skips the open-hour check entirely. Role "0" connects only inside the window,
        // and any other role never connects from here.
        if (TApplication.role.equals("2")) {// 园长端
            System.out.println("园长端");
            System.out.println("time");
            if (isOpenWifiWarn) {
                showWifiDialog("非WIFI网络", "现在不是非WIFI流量哦，\n现在观看视频将消耗您的网络流量");
            } else {
                connectToCamera();
            }

        } else if (TApplication.role.equals("0")) {
            // Outside opening hours nothing connects, and getOpenTime has already shown the toast.
            if (isOpenTime) {
                if (isOpenWifiWarn) {
                    showWifiDialog("非WIFI网络", "现在不是非WIFI流量哦，\n现在观看视频将消耗您的网络流量");
                } else {
                    System.out.println("家长端");
                    //先拿去剩余时间
                    System.out.println("还没有拿到剩余时间");
                    parentConnectToCamera();
                }
            }
        }
    }

    /**
     * Starts the polling worker. The camera is connected later from the remaining-time response,
     * not from this method.
     */
    private void parentConnectToCamera() {
        GetTimeThread thread = new GetTimeThread();
        Thread myThread = new Thread(thread);
        myThread.start();
    }

    /**
     * Calls getRemainTime every 8 seconds until a successful response sets isGetRestTime. Because
     * the request is asynchronous, several requests can go out before the first answer arrives.
     */
    public class GetTimeThread implements Runnable {
        @Override
        public void run() {
            while (!isGetRestTime) {
                try {
                    getRemainTime();
                    Thread.sleep(8000);
                } catch (Exception e) {
                    System.out.println("拿时间出错");
                    ExceptionUtil.handleException(e);
                }
            }

        }
    }

    /**
     * Converts the on and off values to hours, formats the current time as HH:mm, and treats the
     * present as open when it is not before the on time and is before the off time. For example,
     * with on 08:00, off 17:00 and now 12:30, compare1 is not -1 and compare2 is -1, so the result
     * is true. Any comparison exception leaves the result false.
     */
    private boolean getOpenTime() {
        //判断是否在开放时间
        String numOnTime = StringUtil.toHour(Long.parseLong(mOnTime));
        String numOffTime = StringUtil.toHour(Long.parseLong(mOffTime));
        String currentTime = StringUtil.toCurrentHHmm(System.currentTimeMillis());
        boolean isOpenTime = false;

        try {
            int compare1 = StringUtil.DateCompare(currentTime, numOnTime, "HH:mm");
            int compare2 = StringUtil.DateCompare(currentTime, numOffTime, "HH:mm");
            if (compare1 != -1 && compare2 == -1) {
                isOpenTime = true;
            } else if (!TApplication.role.equals("2")) {
                ToastUtil.show(LiveViewActivity.this, "非开放时间");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpenTime;

    }

    //观看视频设备次数添加
    private void addRead() {
        // Sends the local device id and password to the server. An unknown UID sends "-1", and
        // network errors are ignored.
        try {
            String urlString = "http://api.example:3003/deviceAddReadById";
            OkHttpClientManager.postAsyn(urlString, new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("id", String.valueOf(queryDeviceId())),
                            new OkHttpClientManager.Param("password", mPassword)
                    },
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            System.out.println("设备次数添加" + response);
                        }
                    });
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }

    /**
     * Returns column 1 of the last local row whose device_uid equals mDevUID, or -1 when there are
     * no rows or the query throws. The database and cursor are closed in finally on every path.
     */
    private int queryDeviceId() {
        int deviceId = -1;
        // 里面对数据查询，都打开数据库读取数据。
        SQLiteDatabase db = null;
        DatabaseManager manager = null;
        Cursor cursor = null;
        try {
            manager = new DatabaseManager(this, TApplication.db_name);
            // 创建或打开用户数据库
            db = manager.getReadableDatabase();
            cursor = db.rawQuery(
                    "select * from querydevicebytype where device_uid = ?",
                    new String[]{mDevUID});
            if (cursor.getCount() == 0) {
                return deviceId;
            }
            // When several rows share the UID, the last row wins.
            boolean moveToLast = cursor.moveToLast();
            if (!moveToLast) {
                return deviceId;
            }
            deviceId = cursor.getInt(1);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        } finally {
            // 释放资源
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceId;
    }

    /**
     * 获得本地系统时间
     *
     * @return
     */
    private long getSystemCurrentTime() {
        // Epoch milliseconds, compared directly with the server's due_day value.
        Calendar calendar = Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * 观看时间用完时显示的充值dialog
     */
    private void showCustomDialog(String title, String msg) {
        // Shown when paid time has run out. The positive button opens the purchase screen and the
        // negative button only dismisses.
        if (builder == null) {
            builder = new CustomDialog.Builder(this);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(LiveViewActivity.this, BuyServiceActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 非WIFI网络提示，返回则关闭页面，继续则连接视频
     */
    private void showWifiDialog(String title, String msg) {
        // The positive button closes this screen. The negative button continues with the path that
        // matches the role: a direct connect for "2", or the remaining-time poller for any other
        // role.
        if (builder == null) {
            builder = new CustomDialog.Builder(this);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("返回主界面", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (TApplication.role.equals("2")) {
                    connectToCamera();
                } else {
                    parentConnectToCamera();
                }
            }
        });
        builder.create().show();
    }

    /**
     * errno为1011时用数据库中保存的用户重新登录，再获取剩余时间
     */

    private void loginAndGetTime(JSONObject jsonObj) throws JSONException {
        // Reacts only to errno 1011. It logs in again with the stored account and, on login status
        // 1, retries getRemainTime. Any other errno does nothing, which leaves the poller running.
        if (jsonObj.getInt("errno") == 1011) {

            DatabaseManager manager = new DatabaseManager(this, TApplication.db_name);
            SQLiteDatabase db = manager.queryUser();
            Cursor cursor = db.rawQuery("select * from users", null);
            String user = null;
            String psw = null;
            String role = null;
            // With several stored users, the values from the last row are the ones sent.
            while (cursor.moveToNext()) {
                user = cursor.getString(cursor.getColumnIndex("user_name"));
                // The stored password is decoded before it is posted to the login service.
                psw = CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", cursor.getString(cursor.getColumnIndex("password")));
                role = cursor.getString(cursor.getColumnIndex("role"));
            }
            cursor.close();
            db.close();
            OkHttpClientManager.postAsyn("http://api.example:3003/login",
                    new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("phone", user),
                            new OkHttpClientManager.Param("password", psw),
                            new OkHttpClientManager.Param("role", role)
                    },
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ExceptionUtil.handleException(e);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.getInt("status");
                                if (status == 1) {
                                    getRemainTime();
                                } else {
                                    ToastUtil.show(LiveViewActivity.this, getString(R.string.network_weak));
                                }
                            } catch (Exception e) {
                                ExceptionUtil.handleException(e);
                            }
                        }
                    }
            );


        }
    }

    /**
     * 获取剩余时间并进行播放
     */
    private void getRemainTime() {
        // Queries remaining viewing time and chooses between free play, a counted session or a
        // recharge prompt. A status other than 1 goes to the relogin path. A deadline still in the
        // future means no countdown, and the camera connects on the first response. Otherwise the
        // pending watched seconds are subtracted from due_time: a positive result starts or
        // continues the countdown, and zero or less stops the stream and asks for a recharge.
        OkHttpClientManager.postAsyn("http://api.example:3003/deviceChargeQuery",
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("type", "0")
                },
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {


                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("剩余时间" + response);
                        try {
                            JSONArray array;
                            JSONObject obj;
                            JSONObject jsonObj = new JSONObject(response);

                            if (jsonObj == null) {
                                return;
                            }
                            int status = jsonObj.getInt("status");
                            if (status != 1) {
                                loginAndGetTime(jsonObj);
                                return;
                            }
                            array = jsonObj.getJSONArray("data");
                            // Set before the data array is examined, so the poller stops after the
                            // first status-1 reply even if that reply has no data.
                            isGetRestTime = true;
                            if (array == null) {
                                return;
                            }
                            for (int i = 0; i < array.length(); i++) {
                                obj = array.getJSONObject(0);
                                try {
                                    // Each field is read in its own try, so a missing due_time
                                    // still lets due_day be checked with the previous value of the
                                    // other field.
                                    tempRestTime = obj.getLong("due_time");
                                    System.out.println("剩余时间remainTime是：" + tempRestTime + "秒");
                                } catch (Exception e) {
                                    ExceptionUtil.handleException(e);
                                }
                                try {
                                    tempDeadLine = obj.getLong("due_day");
                                    System.out.println("截止日期是：" + tempDeadLine);
                                    System.out.println("当前日期是：" + getSystemCurrentTime());
                                } catch (Exception e) {
                                    ExceptionUtil.handleException(e);
                                }
                                // The deadline has not passed, so viewing is not counted.
                                if (tempDeadLine > getSystemCurrentTime()) {
                                    needCount = false;
                                    if (isFirstIn) {
                                        connectToCamera();
                                    }
                                } else {
                                    // For example, due_time 600 with 30 pending watched seconds
                                    // gives 570. That is positive, so the deduction is cleared and
                                    // 570 is reported back through uptateTime on later polls.
                                    tempRestTime = tempRestTime - tempJianTime;
                                    if (tempRestTime > 0) {//有剩余时间且没过期则开始倒计时
                                        tempJianTime = 0;
                                        System.out.println("拿到时间有剩余时间");
                                        needCount = true;
                                        if (isFirstIn) {
                                            isFirstIn = false;
                                            connectToCamera();
                                        } else {
                                            uptateTime(tempRestTime);
                                        }
                                    } else {
                                        // The server is told that zero time remains before the
                                        // stream is stopped.
                                        uptateTime(0);
                                        //拿到的时间没有剩余时间了
                                        System.out.println("拿到时间没有有剩余时间");
                                        needCount = false;
                                        showCustomDialog("充值", "观看时间已经用完，请尽快充值");
                                        if (mCamera != null) {
                                            mCamera.stopShow(mSelectedChannel);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                });
    }

    private boolean getWifiWarn() {
        // True only when the per-account preference "wifiWarn" is on, a network is available and
        // that network is not Wi-Fi. With no network at all the prompt is skipped.
        return (getSharedPreferences("general" + TApplication.db_name + "_pref", Context.MODE_PRIVATE)).getBoolean("wifiWarn", false) && NetworkUtil.checkNetWork(LiveViewActivity.this) && (!NetworkUtil.isWifiActive(LiveViewActivity.this));
    }

    /**
     * The receiver is unregistered in quit(), which is guarded by isUnregisterRecevier.
     */
    private void registerBroadReceiver() {
        try {
            receiver = new MyRecevier();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_DEL_DEVICE");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }

    /**
     * A device-deletion broadcast closes this screen through the same path as the back button.
     */
    class MyRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DEL_DEVICE")) {
                quit();
            }
        }
    }

    /**
     * Resolves the camera from the shared list, re-finds the Monitor view and attaches it before
     * opening the session. The previous Monitor is detached first, so two views never hold the
     * camera. Any exception ends the screen through quit().
     */
    private void connectToCamera() {
        try {
            for (MyCamera camera : MainTab02.CameraList) {
                if (mDevUID.equalsIgnoreCase(camera.getUID())) {
                    mCamera = camera;
                    break;
                }
            }
            if (monitor != null) {
                monitor.deattachCamera();
            }
            monitor = null;
            monitor = (Monitor) findViewById(R.id.monitor);
            monitor.setMaxZoom(3.0f);
            monitor.attachCamera(mCamera, mSelectedChannel);
            setZoomVisibility();
            System.out.println("time");
            connect();
        } catch (Exception e) {
            System.out.println("connect to camera 出错");
            ExceptionUtil.handleException(e);
            quit();
        }
    }

    /**
     * Only the parent role gets the tap toggle for the zoom overlay. Returning false leaves the
     * touch unconsumed, so the Monitor still receives the gesture.
     */
    private void setZoomVisibility() {
        if (TApplication.role.equals("0")) {
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            if (rlZoom.getVisibility() == View.VISIBLE) {
                                rlZoom.setVisibility(View.INVISIBLE);
                            } else {
                                rlZoom.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The launching intent must carry extras, because getExtras is dereferenced directly. A
     * missing key yields null for strings and 0 for dev_area.
     */
    private void getDataFromFragment() {
        Bundle bundle = getIntent().getExtras();
        mDevUID = bundle.getString("dev_uid");
        mNickName = bundle.getString("dev_nickname");
        mPassword = bundle.getString("dev_password");
        mConnStatus = bundle.getString("conn_status");
        mGradeName = bundle.getString("dev_gradeName");
        mClassName = bundle.getString("dev_className");
        mArea = bundle.getInt("dev_area");
        mStatus = bundle.getString("dev_status");
        mOnTime = bundle.getString("dev_onTime");
        mOffTime = bundle.getString("dev_offTime");
        getIntent().putExtra("dev_nickname", mNickName);
    }

    /**
     * Registers this activity for camera callbacks on every call. A new session and the
     * supported-stream, device-info and audio-format queries are sent only when no session is
     * connected yet. The show on the selected channel starts either way.
     */
    private void connect() {
        try {
            if (mCamera != null) {
                System.out.println("camera not null");
                mCamera.registerIOTCListener(this);
                if (!mCamera.isSessionConnected()) {
                    System.out.println("没有保存连接session");
                    mCamera.connect(mDevUID);
                    mCamera.start(Camera.DEFAULT_AV_CHANNEL, account, mPassword);
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs
                                    .SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs
                                    .SMsgAVIoctrlDeviceInfoReq.parseContent());
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
                            AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                }
                // 开启 通道为0 的视频
                mCamera.startShow(mSelectedChannel);
                System.out.println("time");
            }
        } catch (Exception e) {
            System.out.println("connect 出错");
            ExceptionUtil.handleException(e);
        }
    }


    /**
     * Role "2" gets the tab listener and the quality listener. Checking radioCtr after its
     * listener is attached runs that listener, which shows the control panel and hides the message
     * panel.
     */
    private void initListeners() {
        iv_return.setOnClickListener(new MyOnclickListener());
        iv_setting.setOnClickListener(new MyOnclickListener());
        if (TApplication.role.equals("2")) {
            radiogroup.setOnCheckedChangeListener(new MyOnCheckChangeListener());
            radioCtr.setChecked(true);
            setGroupListener();
        }
        // Both the full-screen icon and the zoom button force landscape. Clearing
        // isRequestOrientation first stops onConfigurationChanged from switching straight back to
        // sensor rotation.
        landScreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isRequestOrientation = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        zoom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isRequestOrientation = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }


    /**
     * Maps the checked button to quality 1, 3 or 5. It cancels a still-running switch task and
     * starts a new one with that value.
     */
    private void setGroupListener() {
        group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A check within 500 ms of the last accepted one leaves the new button checked but
                // changes neither the quality nor the stream.
                if (isFastDoubleClick()) {
                    Log.e("tag", "快速点击");
                    return;
                }
                switch (checkedId) {
                    case R.id.btn_mode_h:
                        mVideoQuality = 1;
                        break;
                    case R.id.btn_mode_m:
                        mVideoQuality = 3;
                        break;
                    case R.id.btn_mode_l:
                        mVideoQuality = 5;
                        break;
                    default:
                        break;
                }
                System.out.println("视频质量videoQualita: " + mVideoQuality);
                // Cancellation only affects a task that has not yet reached its isCancelled check,
                // because doInBackground reads the flag only once.
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    System.out.println("任务还在运行");
                    task.cancel(true);
                }
                System.out.println("task");
                task = new SwitchAsyncTask();
                task.execute(mVideoQuality);
            }
        });
    }

    /**
     * For example, an accepted click at t=1000 stores 1000, and a click at t=1300 is rejected with
     * 300 ms and no update. A click at t=1600 is accepted with 600 ms and becomes the new
     * reference.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Binds the portrait widgets and fills them from the intent data. The control tab and panel
     * start hidden. Role "2" then shows them and checks the button that matches mVideoQuality,
     * while every other role gets the message panel.
     */
    private void findAndInitViews() {
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioCtr = (RadioButton) findViewById(R.id.video_control);
        radioMsg = (RadioButton) findViewById(R.id.video_msg);
        iv_return = (ImageView) findViewById(R.id.iv_return_liveview);
        iv_setting = (ImageView) findViewById(R.id.iv_setting_liveview);
        ctr = (LinearLayout) findViewById(R.id.ctr);
        msgLayout = (LinearLayout) findViewById(R.id.msg);
        rlZoom = (RelativeLayout) findViewById(R.id.rl_bg_zoom);
        zoom = (Button) findViewById(R.id.btnZoom);
        landScreen = (ImageView) findViewById(R.id.iv_landSceen);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        msgName = (TextView) findViewById(R.id.tv_video_name);
        msgStatus = (TextView) findViewById(R.id.tv_status);
        msgCount = (TextView) findViewById(R.id.tv_count_online);
        msgStatusWatch = (TextView) findViewById(R.id.tv_status_watch);
        tvEllipsize = (TextView) findViewById(R.id.tv_ellipse);
        tvEllipsize.setAnimation(AnimationUtils.loadAnimation(this, R.anim.translate));
        tvTitle.setText(mNickName);
        msgName.setText(mNickName);
        msgStatus.setText(mStatus);
        ctr.setVisibility(View.GONE);
        radioCtr.setVisibility(View.GONE);
        group = (RadioGroup) findViewById(R.id.radioGroup_video_control);
        btnH = (RadioButton) findViewById(R.id.btn_mode_h);
        btnM = (RadioButton) findViewById(R.id.btn_mode_m);
        btnL = (RadioButton) findViewById(R.id.btn_mode_l);
        if (TApplication.role.equals("2")) {// 园长端
            ctr.setVisibility(View.VISIBLE);
            radioCtr.setVisibility(View.VISIBLE);
            if (mVideoQuality == 1) {
                btnH.setChecked(true);
            } else if (mVideoQuality == 5) {
                btnL.setChecked(true);
            } else {
                btnM.setChecked(true);
            }
        } else {// 家长端
            radioMsg.setChecked(true);
            ctr.setVisibility(View.GONE);
            msgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the view for the current orientation. When rotation was forced by a button it
     * consumes that flag once; otherwise it returns the activity to sensor-driven rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout();
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupViewInPortraitLayout();
        }

        super.onConfigurationChanged(newConfig);
        if (isRequestOrientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            isRequestOrientation = true;
        }
    }

    /**
     * Switches to the full-screen landscape layout and keeps the screen on. It re-binds the
     * quality buttons, shown only for role "2", and moves the camera to the new Monitor. The
     * overlay starts fully transparent.
     */
    public void setupViewInLandscapeLayout() {
        try {
            isFirstInLand = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


            setContentView(R.layout.activity_live_view_land);
            rl_view = (RelativeLayout) findViewById(R.id.rl_view);
            porScreen = (ImageView) findViewById(R.id.iv_portraitScreen);
            porScreen.setOnClickListener(new MyOnclickListener());
            group = (RadioGroup) findViewById(R.id.radioGroup_video_control);
            btnH = (RadioButton) findViewById(R.id.btn_mode_h);
            btnM = (RadioButton) findViewById(R.id.btn_mode_m);
            btnL = (RadioButton) findViewById(R.id.btn_mode_l);
            if (TApplication.role.equals("2")) {
                // The listener is attached before the matching button is checked, so re-entering
                // landscape can start a switch task for the current quality.
                setGroupListener();
                if (mVideoQuality == 1) {
                    btnH.setChecked(true);
                } else if (mVideoQuality == 5) {
                    btnL.setChecked(true);
                } else {
                    btnM.setChecked(true);
                }
            } else {
                group.setVisibility(View.GONE);
            }
            if (monitor != null) {
                monitor.deattachCamera();
            }
            monitor = null;
            monitor = (Monitor) findViewById(R.id.monitor);
            if (monitor == null) {
                System.out.println("monitor null");
            }
            monitor.setMaxZoom(3.0f);
            monitor.attachCamera(mCamera, mSelectedChannel);
            rl_view.setAlpha(0);
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            break;
                        // After handling a lift this case reaches the end of the switch, and false
                        // keeps the Monitor's own touch handling.
                        case MotionEvent.ACTION_UP:
                            if (isFirstInLand) {
                                rl_view.setAlpha(0.85f);
                                isFirstInLand = false;
                            } else {
                                if (rl_view != null) {
                                    System.out.println("down" + rl_view.getVisibility());
                                    if (rl_view.getVisibility() == View.VISIBLE) {
                                        rl_view.setVisibility(View.INVISIBLE);
                                    } else {
                                        rl_view.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            System.out.println("横屏出错");
            ExceptionUtil.handleException(e);
        }
    }


    /**
     * Restores the status bar and locks portrait. It re-runs the same binding and listener setup
     * as onCreate against the new layout, then moves the camera to its Monitor.
     */
    private void setupViewInPortraitLayout() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_live_view);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findAndInitViews();
            initListeners();
            if (monitor != null) {
                monitor.deattachCamera();
            }
            monitor = null;
            monitor = (Monitor) findViewById(R.id.monitor);
            monitor.setMaxZoom(3.0f);
            monitor.attachCamera(mCamera, mSelectedChannel);
            setZoomVisibility();
            iv_return.setOnClickListener(new MyOnclickListener());
            iv_setting.setOnClickListener(new MyOnclickListener());
        } catch (Exception e) {
            System.out.println("竖屏出错");
            ExceptionUtil.handleException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("onStop", "onStop");
    }

    /**
     * Stops audio in both directions and video, and detaches the view. onResume re-attaches it and
     * restarts the show.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopSpeaking(mSelectedChannel);
            mCamera.stopListening(mSelectedChannel);
            mCamera.stopShow(mSelectedChannel);
        }
        if (monitor != null) {
            monitor.deattachCamera();
        }
    }

    /**
     * Hands rotation to the user setting, then re-attaches the camera and restarts the stream
     * stopped in onPause. The countdown gate is reopened when a network is available.
     */
    @Override
    protected void onResume() {
        mOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        setRequestedOrientation(mOrientation);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        super.onResume();
        if (monitor != null) {
            monitor.attachCamera(mCamera, mSelectedChannel);
        }
        if (mCamera != null) {
            mCamera.startShow(mSelectedChannel);
        }
        if (NetworkUtil.checkNetWork(LiveViewActivity.this)) {
            isStartCountDown = true;
        }
    }

    /**
     * In landscape, back only rotates to portrait and is consumed. In portrait it runs quit() and
     * still passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                quit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回后执行的操作
     */
    private void quit() {
        // Clearing needCount stops countdown ticks. The snapshot is taken before the show is
        // stopped, and the database write runs on a worker thread. The result carries the UID, the
        // snapshot bytes, which are null without a camera, and the channel. An exception still
        // finishes the screen.
        needCount = false;
        byte[] snapshot = null;
        if (mCamera != null) {
            snapshot = DatabaseManager.getByteArrayFromBitmap(mCamera.Snapshot(mSelectedChannel));
        }
        try {
            if (!isUnregisterRecevier) {
                unregisterReceiver(receiver);
                isUnregisterRecevier = true;
            }
            final byte[] finalSnapshot = snapshot;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (finalSnapshot != null) {
                        DatabaseManager manager = new DatabaseManager(LiveViewActivity.this, TApplication.db_name);
                        manager.updateDevByTypeSnapshotByUID(mDevUID, finalSnapshot);
                    }
                }
            }).start();

            if (monitor != null) {
                monitor.deattachCamera();
            }
            if (mCamera != null) {
                mCamera.unregisterIOTCListener(this);
                mCamera.stopSpeaking(mSelectedChannel);
                mCamera.stopListening(mSelectedChannel);
                mCamera.stopShow(mSelectedChannel);
            }
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", mDevUID);
            bundle.putByteArray("snapshot", snapshot);
            bundle.putInt("camera_channel", mSelectedChannel);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            System.out.println("退出时出错");
            ExceptionUtil.handleException(e);
            finish();
        }

    }

    /**
     * 初始化视频
     */
    private void initVideoSetting() {
        // Asks the camera for its current stream setting; the GETSTREAMCTRL response case in the
        // handler stores the reply in mVideoQuality.
        if (mCamera != null) {
            mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mSelectedChannel));
        }
    }


    /**
     * 设置视频质量
     *
     * @param videoQuality 视频质量
     */
    private void setVideoModel(int videoQuality) {
        // Restarts the view and the stream before changing quality. The listener removed here is
        // registered again by connect(). It then sends the requested quality as a byte and asks
        // for the resulting setting back. A null camera ends in the catch block.
        try {
            if (monitor != null) {
                monitor.deattachCamera();
            }
            if (mCamera != null) {
                mCamera.unregisterIOTCListener(this);
                mCamera.stopShow(mSelectedChannel);
            }
            monitor = null;
            monitor = (Monitor) findViewById(R.id.monitor);
            monitor.setMaxZoom(3.0f);
            monitor.attachCamera(mCamera, mSelectedChannel);
            mCamera.startShow(mSelectedChannel);
            connect();

            System.out.println("mVideoQuality :" + mVideoQuality + "videoQuality:　" + videoQuality);
            if (mCamera != null) {
                if (mVideoQuality != -1) {
                    System.out.println("IOTC ====set==");
                    mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, (byte) videoQuality));
                }
            } else {
                System.out.println("mCamera = null");
            }
            initVideoSetting();
        } catch (Exception e) {
            System.out.println("设置视频质量出错");
            ExceptionUtil.handleException(e);
        }
    }


    /**
     * Keeps the tab buttons in step with the pager: page 0 checks the control tab and page 1
     * checks the message tab.
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    radioCtr.setChecked(true);
                    break;
                case 1:
                    radioMsg.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Keeps the control and message panels mutually exclusive according to the checked tab.
     */
    class MyOnCheckChangeListener implements OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == radioCtr.getId()) {
                msgLayout.setVisibility(View.GONE);
                if (ctr.getVisibility() != View.VISIBLE) {
                    ctr.setVisibility(View.VISIBLE);
                }
            } else if (checkedId == radioMsg.getId()) {
                ctr.setVisibility(View.GONE);
                if (msgLayout.getVisibility() != View.VISIBLE) {
                    msgLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Shared by the return, settings and portrait buttons. Opening settings passes the device
     * fields, pauses the countdown gate and zeroes the stored frame size.
     */
    class MyOnclickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_return_liveview:
                    quit();
                    break;
                case R.id.iv_setting_liveview:
                    Intent intent = new Intent();
                    intent.putExtra("dev_uid", mDevUID);
                    intent.putExtra("dev_password", mPassword);
                    intent.putExtra("dev_nickname", mNickName);
                    intent.putExtra("dev_gradeName", mGradeName);
                    intent.putExtra("dev_className", mClassName);
                    intent.putExtra("dev_area", mArea);
                    intent.putExtra("dev_status", mStatus);
                    intent.setClass(LiveViewActivity.this, SettingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SETTING);
                    isStartCountDown = false;
                    preHeight = 0;
                    preWidth = 0;
                    break;
                case R.id.iv_portraitScreen:
                    isRequestOrientation = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Replaces the handler that every camera callback posts to, so messages after this call no
     * longer reach the built-in cases.
     */
    public void setHandler(Handler mHandler) {

        handler = mHandler;
    }

    /**
     * Runs all UI work for camera events. Codes 1 to 8 are session and channel results, 99 is
     * stream info, IO-control types carry command replies, and 1314 and 1315 are the countdown
     * tick and the reconnect request.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            byte[] data = msg.getData().getByteArray("data");
            switch (msg.what) {
                case 1: // 连接中
                    System.out.println("收到状态");
                    // Connected status is shown only while both the session and channel 0 are up,
                    // and the connecting text only while either one is down.
                    if (mCamera != null && (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(0))) {
                        msgStatus.setText(getText(R.string.connstus_connecting).toString());
                    }
                    break;

                case 2: // 已连接
                    System.out.println("收到状态");
                    if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
                        msgStatus.setText(getText(R.string.connstus_connected).toString());
                    }
                    break;

                case 3: // 断开连接
                    System.out.println("收到状态");
                    msgStatus.setText(getText(R.string.connstus_disconnect).toString());
                    if (mCamera != null) {
                        mCamera.disconnect();
                    }
                    break;

                case 4: // 未知设备
                    System.out.println("收到状态");
                    msgStatus.setText(getText(R.string.connstus_unknown_device).toString());
                    break;

                case 5: // 密码错误
                    System.out.println("收到状态");
                    msgStatus.setText(getText(R.string.connstus_wrong_password).toString());
                    break;

                case 6:
                    System.out.println("收到状态");
                    msgStatus.setText(getText(R.string.connstus_disconnect).toString());
                    break;

                case 8: // 连接失败
                    System.out.println("收到状态");
                    msgStatus.setText(getText(R.string.connstus_connection_failed).toString());
                    break;

                // Grades the incomplete-frame ratio in quarters. For example, 9 incomplete frames
                // out of 30 gives 0.3, which falls in the second grade. A zero frame count leaves
                // the previous grade shown.
                case STS_CHANGE_CHANNEL_STREAMINFO:
                    System.out.println(mVideoWidth + "x" + mVideoHeight);
                    msgCount.setText("" + (mOnlineNm + 5));
                    if (msgStatusWatch != null) {
                        if (mFrameCount != 0) {
                            frameResult = mIncompleteFrameCount / mFrameCount;
                            if (frameResult < 0.25) {
                                msgStatusWatch.setText("好");
                            } else if (frameResult < 0.5) {
                                msgStatusWatch.setText("良好");
                            } else if (frameResult < 0.75) {
                                msgStatusWatch.setText("一般");
                            } else {
                                msgStatusWatch.setText("差");
                            }
                        }
                    }
                    // Each stream-info message schedules one countdown tick a second later while
                    // time is counted. At exactly 0 left the stream stops. At 60, 120 or 180 left
                    // a warning is shown, and the remaining time is lowered by one so the same
                    // warning is not repeated: with 180 remaining and a counter of 0, the
                    // difference becomes 179 afterwards.
                    if (preWidth == 0 && preHeight == 0 && mVideoWidth != 0 && mVideoHeight != 0) {
                        if (needCount && isStartCountDown) {
                            if (tempRestTime > 0) {
                                if (tempRestTime - TApplication.countSecond == 0) {
                                    isStartCountDown = false;
                                    showCustomDialog("充值", "观看时间已用完，请尽快充值");
                                    ToastUtil.show(LiveViewActivity.this, "请付费！！！！" + isStartCountDown);
                                    mCamera.stopShow(mSelectedChannel);
                                }
                                if (tempRestTime - TApplication.countSecond == 60) {
                                    tempRestTime = 59;
                                    new AlertDialog.Builder(LiveViewActivity.this).setTitle("警告").setMessage("还剩下1分钟").show();
                                    ToastUtil.show(LiveViewActivity.this, "剩余1分钟");
                                }
                                if (tempRestTime - TApplication.countSecond == 120) {
                                    tempRestTime = 119;
                                    new AlertDialog.Builder(LiveViewActivity.this).setTitle("警告").setMessage("还剩下2分钟").show();
                                    ToastUtil.show(LiveViewActivity.this, "剩余2分钟");
                                }
                                if (tempRestTime - TApplication.countSecond == 180) {
                                    tempRestTime = 179;
                                    new AlertDialog.Builder(LiveViewActivity.this).setTitle("警告").setMessage("还剩下3分钟").show();
                                    ToastUtil.show(LiveViewActivity.this, "剩余3分钟");
                                }
                                handler.sendEmptyMessageDelayed(WHAT_START_COUNTDOWN, 1000);
                            }
                        }
                    }
                    // Losing the network pauses the countdown and zeroes the frame size; when a
                    // network is present the gate is reopened.
                    if (!NetworkUtil.checkNetWork(LiveViewActivity.this)) {
                        isStartCountDown = false;
                        preHeight = 0;
                        preWidth = 0;
                    } else {
                        isStartCountDown = true;
                    }
                    break;

                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
                    // The quality value is read from byte 4 of the reply payload. Values outside 0
                    // to 5 are ignored.
                    int videoQuality = (int) data[4];
                    // 只接受有效范围内的画质值
                    if (videoQuality >= 0 && videoQuality <= 5) {
                        System.out.println("handler==" + mVideoQuality);
                        mVideoQuality = videoQuality;
                    }
                    break;

                // The tick counter lives in TApplication. After 30 ticks it is reset, 30 seconds
                // become the pending deduction, and getRemainTime charges them against the
                // server's due_time.
                case WHAT_START_COUNTDOWN:
                    if (needCount) {
                        TApplication.countSecond++;
                        // 每计满一段时间，扣除已观看时间并重新获取剩余时间
                        if (TApplication.countSecond == betweenTime) {
                            tempJianTime = betweenTime;
                            TApplication.countSecond = 0;
                            getRemainTime();
                        }
                    }
                    break;

                case WHAT_CONNECT_TO_CAMERA:
                    connect();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Only records the frame size for the selected camera and channel; frames from any other
     * camera or channel are ignored.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        if (mCamera == camera && avChannel == mSelectedChannel) {
            boolean widthChanged = bmp.getWidth() != mVideoWidth;
            boolean heightChanged = bmp.getHeight() != mVideoHeight;
            if (widthChanged || heightChanged) {
                mVideoWidth = bmp.getWidth();
                mVideoHeight = bmp.getHeight();
            }
        }
    }

    /**
     * Stores the latest counters for the selected channel and posts message 99, so the grading and
     * countdown run on the handler.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
                                 int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        if (mCamera == camera && avChannel == mSelectedChannel) {
            mOnlineNm = onlineNm;
            mFrameCount = frameCount;
            mIncompleteFrameCount = incompleteFrameCount;
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * The session result code becomes the message type, so it lands in the numbered status cases
     * of the handler.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Channel results share the same status cases as session results; the channel number travels
     * in the bundle but is not read by those cases.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        System.out.println("receiveChannelInfo");
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * The IO-control type becomes the message type, and the raw payload goes into the bundle under
     * "data" for the response cases to decode.
     */
    @Override
    public void receiveIOCtrlData(
            Camera camera,
            int avChannel,
            int avIOCtrlMsgType,
            byte[] data) {
        if (mCamera == camera) {
            System.out.println("IOTC ====receive");
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveExtraInfo(Camera camera, int avChannel, int eventType,
                                 int recvFrame, int dispFrame) {

    }


    /**
     * Any attached fragment that does not implement OnLiveListener causes a ClassCastException.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        ToastUtil.show(LiveViewActivity.this, "onAttachFragment");
        try {
            onLiveListener = (OnLiveListener) fragment;
        } catch (Exception e) {
            throw new ClassCastException(toString() + " must implementOnMainListener");
        }
        super.onAttachFragment(fragment);
    }


    private void uptateTime(double restTime) {
        // Reports remaining seconds to the server as a decimal string; 570 is widened to a double
        // and sent as "570.0". Failures and replies are ignored.
        OkHttpClientManager.postAsyn("http://api.example:3003/updateDueTime",
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("due_time", String.valueOf(restTime)),
                        new OkHttpClientManager.Param("type", "0"),
                },
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("上传视频时间：" + response);
                    }
                });
    }


    /**
     * 切换视频质量
     * 耗时操作
     */
    public class SwitchAsyncTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Decides on a background thread whether the switch is allowed, then runs setVideoModel on
         * the UI thread because it touches views. Role "2" is always allowed. Role "0" is allowed
         * while the deadline has not passed or seconds remain, and any other role does nothing.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            // 视图和摄像机在主线程上切换
            Runnable switchModel = new Runnable() {
                @Override
                public void run() {
                    setVideoModel(params[0]);
                }
            };
            if (isCancelled()) {
                System.out.println("我正在取消了，大哥");
            } else {
                System.out.println("task 设置分辨率" + params[0]);
                if (TApplication.role.equals("2")) {
                    System.out.println("园长设置分辨率了");
                    runOnUiThread(switchModel);
                } else if (TApplication.role.equals("0")) {
                    if (tempDeadLine >= getSystemCurrentTime() || tempRestTime > 0) {
                        System.out.println("可以看视频的家长设置分辨率了");
                        runOnUiThread(switchModel);
                    }
                } else {
                    System.out.println("你不能设置分辨率了");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
