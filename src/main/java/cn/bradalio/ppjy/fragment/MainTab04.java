/*
 * Builds the settings tab: the user's name and avatar come first from the last row of the local
 * users table, then from a profile query whose result is shown and written back to the database.
 * Every clickable row shares one click listener class, which opens screens, flips a saved Wi-Fi
 * warning flag, clears caches, logs out or starts a version check. The version check runs as a
 * chain: the server callback sets m_newVerName and returnBoolean and posts a message to mHandler.
 * That message starts an AsyncTask, which compares the versions with value() and then either
 * offers a download-and-install dialog or shows a toast.
 */
package cn.bradalio.ppjy.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.AboutActivity;
import cn.bradalio.ppjy.activity.AlertLoginPasswordActivity;
import cn.bradalio.ppjy.activity.BabySetActivity;
import cn.bradalio.ppjy.activity.BuyRecodeActivity;
import cn.bradalio.ppjy.activity.BuyServiceActivity;
import cn.bradalio.ppjy.activity.FeedBackActivitay;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.activity.MasterLoginActivity;
import cn.bradalio.ppjy.activity.MineActivity;
import cn.bradalio.ppjy.activity.MsgSettingActivity;
import cn.bradalio.ppjy.activity.ProtocolActivity;
import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.DataCleanManager;
import cn.bradalio.ppjy.helper.ImageLoaders;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.PreHelper;
import cn.bradalio.ppjy.helper.RequestHelper;
import cn.bradalio.ppjy.utils.Common;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.CustomDialog;
import cn.bradalio.ppjy.view.LoadingDialog;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainTab04 extends BaseFragment {

    private final String  TAG                       = MainTab04.class.getSimpleName();

    /**
     * The preferences file name includes TApplication.db_name, so each database name keeps its own
     * Wi-Fi warning flag.
     */
    private final String SHAREDPREFERENCES_NAME = "general" + TApplication.db_name + "_pref";

    private View view;
    private ToggleButton tog;

    private ImageView ivHeader;
    private TextView tvName;
    private String headImg;
    private String name;
    private String phone;
    private AlertDialog dlg;
    /**
     * Written by the version-query callbacks and read by checkNewestVersionAsyncTask. It is true
     * only when the server answered with status 1 and a non-empty version name.
     */
    private boolean returnBoolean = false;
    /**
     * Created on first use and then reused; title, message and both buttons are set again on every
     * showCustomDialog call.
     */
    private CustomDialog.Builder builder;
    private ProgressDialog        m_progressDlg; // 下载对话框
    /**
     * Created in onCreateView, so it posts to the main thread; down() uses it to leave the
     * download thread.
     */
    private Handler               m_mainHandler;
    private String  m_newVerName;
    private long    m_newVerCode;
    /**
     * Name of the file under external storage; downFile writes it and update() reads the same
     * path, so both must use this one value.
     */
    private String  m_appNameStr;
    private SharedPreferences preferences;
    /**
     * Clear-cache loading dialog, created lazily in showCleanDialog and reused afterwards.
     */
    private LoadingDialog dialog;
    /**
     * Logout loading dialog, kept apart from the clear-cache one and also created lazily.
     */
    private LoadingDialog layoutDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab04, null);
        // Binds to the main looper because onCreateView runs on the main thread; download
        // completion relies on this.
        m_mainHandler = new Handler();
        m_progressDlg = new ProgressDialog(getActivity());
        // A horizontal, determinate style is needed so that setMax and setProgress in downFile
        // draw a filling bar.
        m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDlg.setIndeterminate(false);
        m_appNameStr = "tonglian.apk";
        // initViews registers the toggle listener and starts the profile request before initTog
        // restores the saved toggle state.
        initViews();
        initTog();
        return view;
    }

    private void initViews() {

        Button btnLogout = (Button) view.findViewById(R.id.btn_logout);
        tog = (ToggleButton) view.findViewById(R.id.tog);
        ivHeader = (ImageView) view.findViewById(R.id.head_tab04);
        tvName = (TextView) view.findViewById(R.id.tvName);

        RelativeLayout rlMine = (RelativeLayout) view.findViewById(R.id.rl_mine);
        RelativeLayout rl10 = (RelativeLayout) view.findViewById(R.id.rl10);
        RelativeLayout rl11 = (RelativeLayout) view.findViewById(R.id.rl11);
        RelativeLayout rl12 = (RelativeLayout) view.findViewById(R.id.rl12);
        RelativeLayout rl20 = (RelativeLayout) view.findViewById(R.id.rl20);
        RelativeLayout rl21 = (RelativeLayout) view.findViewById(R.id.rl21);
        RelativeLayout rl22 = (RelativeLayout) view.findViewById(R.id.rl22);
        RelativeLayout rl30 = (RelativeLayout) view.findViewById(R.id.rl30);
        RelativeLayout rl31 = (RelativeLayout) view.findViewById(R.id.rl31);
        RelativeLayout rl40 = (RelativeLayout) view.findViewById(R.id.rl40);
        RelativeLayout rl41 = (RelativeLayout) view.findViewById(R.id.rl41);
        RelativeLayout rl42 = (RelativeLayout) view.findViewById(R.id.rl42);
        RelativeLayout rl43 = (RelativeLayout) view.findViewById(R.id.rl43);

        TextView tvVersion = (TextView) view.findViewById(R.id.tvVersionCode);

        // Each view gets its own listener instance; MyOnClickListener routes by view id, so one
        // class serves all rows and the logout button.
        btnLogout.setOnClickListener(new MyOnClickListener());
        rlMine.setOnClickListener(new MyOnClickListener());
        rl10.setOnClickListener(new MyOnClickListener());
        rl11.setOnClickListener(new MyOnClickListener());
        rl12.setOnClickListener(new MyOnClickListener());
        rl20.setOnClickListener(new MyOnClickListener());
        rl21.setOnClickListener(new MyOnClickListener());
        rl22.setOnClickListener(new MyOnClickListener());
        rl30.setOnClickListener(new MyOnClickListener());
        rl31.setOnClickListener(new MyOnClickListener());
        rl40.setOnClickListener(new MyOnClickListener());
        rl41.setOnClickListener(new MyOnClickListener());
        rl42.setOnClickListener(new MyOnClickListener());
        rl43.setOnClickListener(new MyOnClickListener());

        tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes the toggle's current state synchronously. preferences is assigned in
                // initTog before setChecked runs, so this listener already has it when the restore
                // fires.
                preferences.edit().putBoolean("wifiWarn", tog.isChecked()).commit();
            }
        });

        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_return);
        // The back arrow is hidden because this fragment is a top-level tab with nothing to return
        // to.
        ivBack.setVisibility(View.GONE);
        TextView title = (TextView) view.findViewById(R.id.title_top);
        title.setText("我的");

        tvVersion.setText(Common.getVerName(getActivity().getApplicationContext()));

        // Local data is shown first so the header is filled at once; updateInfo then replaces it
        // when the network reply arrives.
        initInfo();
        updateInfo();
    }

    private void initInfo() {

        // A fresh manager and readable database are opened here and closed at the end of the
        // method.
        DatabaseManager manager = new DatabaseManager(getActivity(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();

        // With select *, the indexes 1, 4 and 6 below depend on the column order of the users
        // table.
        Cursor cursor = db.rawQuery("select * from users", null);
        // Only the last row is used. An empty table leaves name, phone and headImg null and the
        // header untouched.
        if (cursor.moveToLast()) {
            name = cursor.getString(4);
            phone = cursor.getString(1);
            headImg = cursor.getString(6);
            // headImg holds a relative path that is appended to the file server base URL.
            ImageLoaders.setsendimg("http://files.example/" + headImg, ivHeader);
            tvName.setText(name);
        }

        cursor.close();
        db.close();
    }

    private void updateInfo() {

        // isMe=true asks for the logged-in user's own profile. onError is empty, so a failed
        // request leaves the locally loaded values on screen.
        OkHttpClientManager.postAsyn("http://api.example:3003/profileQueryByUid",
                new OkHttpClientManager.Param[] {
                        new OkHttpClientManager.Param("isMe", "true"),
                },
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("查询个人：" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            int status = jsonObj.getInt("status");

                            if (status == 1) {

                                JSONArray array = jsonObj.getJSONArray("data");
                                if (array != null && array.length() != 0) {
                                    // Takes the last element, matching initInfo's use of the last
                                    // database row.
                                    JSONObject obj = array.getJSONObject(array.length() - 1);
                                    headImg = obj.getString("headImg");
                                    name = obj.getString("name");
                                    // The mobile value is read but not stored. A missing key still
                                    // throws and skips the rest of this block through the catch.
                                    obj.getString("mobile");
                                    TApplication.currentUserHeadIcon = headImg;
                                    ImageLoaders.setsendimg("http://files.example/" + headImg, ivHeader);

                                    // org.json returns the text "null" for a JSON null, so that
                                    // text is shown as an empty name.
                                    if (name == null || name.equalsIgnoreCase("null")) {
                                        name = "";
                                    }
                                    tvName.setText(name);

                                    DatabaseManager manager = new DatabaseManager(getActivity(), TApplication.db_name);
                                    // Writes the refreshed name and avatar back, so the next
                                    // initInfo call starts from them.
                                    manager.updateUserInfo(name, "", headImg);
                                }

                                // Runs on every status 1 reply, even with an empty data array; it
                                // then uses whatever currentUserHeadIcon held before.
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://files.example/" + TApplication.currentUserHeadIcon);
                            }

                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                });
    }

    /**
     * 清除缓存确认弹出框
     */
    private void showDialog() {

        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_TRADITIONAL)
                .setTitle("清除缓存")
                .setMessage("确定清除缓存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Order: show the loading dialog, clear synchronously, then dismiss and
                        // toast after a fixed two seconds whatever the clearing took.
                        dialogInterface.dismiss();
                        showCleanDialog();
                        cleanCache();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissCleanDialog();
                                ToastUtil.show(getActivity(), "缓存清除");
                            }
                        }, 2 * 1000);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    private void dismissCleanDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 清除缓存
     */
    private void cleanCache() {
        // Clears the app's internal cache, a fixed image folder on external storage, the stored
        // banner rows and all saved devices.
        DataCleanManager.cleanInternalCache(getActivity());
        DataCleanManager.cleanCustomCache("/sdcard/myheader/");
        DatabaseManager manager = new DatabaseManager(getActivity(), TApplication.db_name);
        SQLiteDatabase db = manager.getReadableDatabase();
        manager.removeKanBaoBaoBanner(db);
        manager.removeAllDevice();
    }

    private void showCleanDialog() {
        // Built once. setCanceledOnTouchOutside is applied on every show, so a tap outside cannot
        // close it while clearing runs.
        if (dialog == null) {
            dialog = new LoadingDialog(getActivity());
            dialog.setLoadText("正在清除缓存....");
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void tog() {
        // Flipping the state fires the listener from initViews, which saves the new value; this is
        // how row rl22 persists the flag.
        tog.setChecked(!tog.isChecked());
    }

    private void initTog(){
        // This must run before any toggle change, because the listener writes through this field.
        preferences = getActivity().getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no flag has been saved. setChecked fires the listener only if the
        // state changes, which writes the same value back.
        tog.setChecked(preferences.getBoolean("wifiWarn", false));
    }

    /**
     * 退出当前账户
     */
    private void exit() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("退出账户").setMessage("退出当前登录？")
                   .setPositiveButton("退出账户", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           //上报服务器注销客户端账户
                           dialogInterface.dismiss();
                           // The logout and chat-logout calls are not awaited; the fixed
                           // three-second delay below is the only wait before leaving.
                           showLogoutDialog();
                           RequestHelper requestHelper = RequestHelper.getInstance();
                           requestHelper.setLogoutRequest();
                           // Connection flags are reset, so after logging out the device counts as
                           // not connected with a count of zero.
                           PreHelper.getInstance().putConnectGrade(false);
                           PreHelper.getInstance().putConnectCount(0);
                           requestHelper.setChatLogout();
                           new Handler().postDelayed(new Runnable() {

                               @Override
                               public void run() {

                                   dismissLogoutDialog();
                                   go2Login();
                               }
                           }, 3 * 1000);

                       }
                   })
                   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           dialogInterface.dismiss();
                       }
                   });

        alertDialog.show();
    }

    private void go2Login() {
        // Saved account preferences are cleared before navigating, so the login screen starts
        // without stored credentials.
        getActivity().getSharedPreferences("account_pref", getActivity().MODE_PRIVATE).edit().clear().commit();
        // Role "2" opens MasterLoginActivity and role "0" opens LoginActivity. Any other role
        // clears the preferences but starts no screen.
        if (TApplication.role.equals("2"))
            goMasterLogin(TApplication.user);
        else if (TApplication.role.equals("0"))
            goParentLogin(TApplication.user);
    }

    private void goParentLogin(String user) {
        Intent myIntent = new Intent(getActivity(), LoginActivity.class);
        // The current user value is passed under the key "user".
        myIntent.putExtra("user", user);
        startActivity(myIntent);
    }

    private void goMasterLogin(String user) {
        Intent mIntent = new Intent(getActivity(), MasterLoginActivity.class);
        mIntent.putExtra("user", user);
        startActivity(mIntent);
    }

    /**
     * 退出时 切去登录 显示框
     */
    private void showLogoutDialog() {
        // Lazily created and reused, like the clear-cache dialog, but with its own loading text.
        if (layoutDialog == null) {
            layoutDialog = new LoadingDialog(getActivity());
            layoutDialog.setLoadText("注销中....");
        }
        layoutDialog.setCanceledOnTouchOutside(false);
        layoutDialog.show();
    }

    private void dismissLogoutDialog() {
        if (layoutDialog != null)
            layoutDialog.dismiss();
    }

    // 下载弹出框
    private void showCustomDialog(String titleStr, String msgStr) {
        if (builder == null)
            builder = new CustomDialog.Builder(getActivity());

        builder.setTitle(titleStr);
        builder.setMessage(msgStr);
        builder.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_progressDlg.setTitle("正在下载");
                m_progressDlg.setMessage("请稍候...");
                // The download URL is fixed and is not taken from the version-query reply.
                downFile("http://files.example/app/tonglian.apk");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(true).show();
    }


    /**
     * Shows the progress dialog, then streams the response on a new thread in 1 KB chunks into
     * m_appNameStr under external storage. It hands off to the main thread through down() once the
     * file is closed. I/O and protocol errors are only printed.
     */
    private void downFile(final String url) {
        m_progressDlg.show();
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // getContentLength returns a negative value when the server sends no length;
                    // the check below then leaves the bar at zero.
                    long length = entity.getContentLength();
                    m_progressDlg.setMax((int) length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {

                        File file = new File(Environment.getExternalStorageDirectory(),
                                m_appNameStr);

                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            // count is the running byte total. For a 3000-byte body the bar goes
                            // 1024, 2048, 3000 against a max of 3000.
                            count += ch;
                            if (length > 0) {
                                m_progressDlg.setProgress(count);
                            }
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Called only after the stream is flushed and closed, so the installer
                    // receives the complete file.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void down() {
        // update() starts an activity and shows toasts, so it is posted to the main thread through
        // m_mainHandler.
        m_mainHandler.post(new Runnable() {
            public void run() {
                m_progressDlg.cancel();
                update();
            }
        });

    }

    void update() {
        // The same path downFile wrote to.
        File apkFile = new File(Environment.getExternalStorageDirectory(), m_appNameStr);
        // The package is offered for install only if AboutActivity.isSignedBySameKey accepts it.
        // Otherwise the file is deleted and a failure toast is shown.
        if (!AboutActivity.isSignedBySameKey(getActivity(), apkFile)) {
            apkFile.delete();
            ToastUtil.show(getActivity(), "更新包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This MIME type sends the file to the system package installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    // 升级软件弹窗
    private void doNewVersionUpdate() {
        // Joins the current name and code with m_newVerName and m_newVerCode into one message for
        // the confirmation dialog.
        int verCode = Common.getVerCode(getActivity());
        String verName = Common.getVerName(getActivity());
        String str = "当前版本：";
        str += verName;
        str += " Code:";
        str += verCode;
        str += " ,发现新版本：";
        str += m_newVerName;
        str += " Code:";
        str += m_newVerCode;
        str += " ,是否更新？";
        showCustomDialog("软件更新", str);

    }

    private void notNewVersionDlgShow() {
        Common.getVerCode(getActivity());
        Common.getVerName(getActivity());
        String str = "当前已是最新版本哦";
        ToastUtil.show(getActivity(), str);
    }

    /**
     * Turns a dotted version into a number by splitting at the last dot and recursing: "1.2.3"
     * gives value("1.2")*100+3 = (1*100+2)*100+3 = 10203. A text with no dot is parsed directly,
     * so a non-numeric or empty segment throws NumberFormatException.
     */
    public long value(String str) {
        long value = 0;
        if (str.contains(".")) {
            int index = str.lastIndexOf(".");
            value = value(str.substring(0, index)) * 100 + value(str.substring(index + 1));
        } else {
            value = Long.valueOf(str);
        }
        return value;
    }

    /**
     * Asks the server for the newest version with platform 0. On success, returnBoolean and
     * m_newVerName are set and message 291 is sent to mHandler to start the comparison. On a
     * network error only a toast is shown and no comparison runs.
     */
    private void postCheckNewestVersionCommand2Server() {
        OkHttpClientManager.postAsyn("http://api.example:3003/versionQuery",
                new OkHttpClientManager.Param[] {
                        new OkHttpClientManager.Param("platform", "0"),
                },
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ExceptionUtil.handleException(e);
                        returnBoolean = false;
                        ToastUtil.show(getActivity(), getString(R.string.network_weak));
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("检查版本：" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            int status = jsonObj.getInt("status");
                            if (status == 1) {
                                JSONArray array = jsonObj.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject resultObj = array.getJSONObject(0);
                                    m_newVerName = resultObj.getString("version_android");
                                    System.out.println("version:" + m_newVerName);
                                }
                                // An empty name counts as no update, which later leads to the
                                // already-latest toast.
                                if (!TextUtils.isEmpty(m_newVerName)) {
                                    returnBoolean = true;
                                } else {
                                    returnBoolean = false;
                                }
                                mHandler.sendEmptyMessage(291);
                            } else {
                                int errno = jsonObj.getInt("errno");
                                // For errno 1011 the stored user, password and role are sent to
                                // the login endpoint. A successful login repeats this whole query,
                                // and a failed one reports that no update is available.
                                if (errno == 1011) {
                                    // 登录失效时重新登录后再查询
                                    OkHttpClientManager.postAsyn("http://api.example:3003/login",
                                            new OkHttpClientManager.Param[] {
                                            new OkHttpClientManager.Param("phone", TApplication.user),
                                            new OkHttpClientManager.Param("password", TApplication.psw),
                                            new OkHttpClientManager.Param("role", TApplication.role)
                                            },
                                            new OkHttpClientManager.ResultCallback<String>() {
                                                @Override
                                                public void onError(Request request, Exception e) {
                                                    ExceptionUtil.handleException(e);
                                                }

                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        JSONObject jsonObj = new JSONObject(response);
                                                        int status = jsonObj.getInt("status");
                                                        if (status == 1) {
                                                            postCheckNewestVersionCommand2Server();
                                                        } else {
                                                            returnBoolean = false;
                                                            mHandler.sendEmptyMessage(291);
                                                        }
                                                    } catch (Exception e) {
                                                        ExceptionUtil.handleException(e);
                                                    }

                                                }
                                            });
                                } else {
                                    returnBoolean = false;
                                    mHandler.sendEmptyMessage(291);
                                }
                            }

                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                            // A malformed reply resets the version fields and still sends message
                            // 291, so the user sees the already-latest toast instead of nothing.
                            m_newVerName = "";
                            m_newVerCode = -1;
                            returnBoolean = false;
                            mHandler.sendEmptyMessage(291);
                        }
                    }
                });
    }

    /**
     * Created with the fragment on the thread that built it. Message 291 starts the comparison
     * task, which in turn reaches onPostExecute on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                new checkNewestVersionAsyncTask().execute();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used when opening MineActivity. Result code 234 carries the
        // edited profile, and getExtras is used without a null check.
        if (requestCode == 123 && resultCode == 234) {
            // The avatar changes only when "alert" is true, while the name is replaced on every
            // matching result.
            if (data.getExtras().getBoolean("alert")) {
                headImg = data.getExtras().getString("path");
                ImageLoaders.setsendimg("http://files.example/" + headImg, ivHeader);
            }
            name = data.getExtras().getString("name");
            tvName.setText(name);
        }
    }


    /**
     * The intent field is reused across clicks; each case assigns it again before use.
     */
    class MyOnClickListener implements View.OnClickListener {
        Intent intent;

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

/***************************************我的*********************************************************/
                case R.id.rl_mine:
                    intent = new Intent(getActivity(), MineActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("phone", phone);
                    intent.putExtra("headImg", headImg);
                    startActivityForResult(intent, 123);
                    break;

/**************************************宝贝信息******************************************************/
                case R.id.rl10:
                    // Baby settings open only when TApplication.isConnectGrade is set. Otherwise
                    // showConnectGradeDialog is shown.
                    if(TApplication.isConnectGrade) {
                        intent = new Intent(getActivity(), BabySetActivity.class);
                        startActivity(intent);
                    }else {
                        showConnectGradeDialog();
                    }
                    break;
                case R.id.rl11:
                    Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.rl12:
                    // Opens the fixed web address with ACTION_VIEW, so a browser or another app
                    // that handles the link shows it.
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://mp.weixin.qq.com/bizmall/mallshelf?t=mall/list&biz=BIZ_ID_PLACEHOLDER&shelf_id=1&showwxpaytitle=1&scene=1&from=singlemessage&isappinstalled=0&uin=UIN_PLACEHOLDER&key=KEY_PLACEHOLDER");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;

/**************************************账号设置******************************************************/
                case R.id.rl20:
                    intent = new Intent(getActivity(), MsgSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl21:
                    intent = new Intent(getActivity(), AlertLoginPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl22:
                    tog();
                    break;

/**************************************购买服务******************************************************/
                case R.id.rl30:
                    intent = new Intent(getActivity(), BuyServiceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl31:
                    intent = new Intent(getActivity(), BuyRecodeActivity.class);
                    startActivity(intent);
                    break;

/**************************************其他******************************************************/
                case R.id.rl40:
                    // Starts the version-check chain; the dialog or toast appears only after the
                    // reply and the AsyncTask finish.
                    postCheckNewestVersionCommand2Server();
                    break;
                case R.id.rl41:
                    showDialog();
                    break;
                case R.id.rl42:
                    intent = new Intent(getActivity(), FeedBackActivitay.class);
                    startActivity(intent);
                    break;
                case R.id.rl43: //协议
                    intent = new Intent(getActivity(), ProtocolActivity.class);
                    startActivity(intent);
                    break;

                case R.id.btn_logout:
                    exit();
                    break;
                default:
                    break;
            }
        }
    }

    // 检测软件版本更新
    class checkNewestVersionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Reads returnBoolean and m_newVerName, set earlier by the query callbacks, and compares
         * the server version with the installed version name.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            System.out.println("boolean:" + returnBoolean);
            boolean result = false;
            if (returnBoolean) {
                Common.getVerCode(getActivity());
                long curVersonValue = value(Common.getVerName(getActivity()));
                // For example, server "2.1.0" gives 20100 and installed "2.0.9" gives 20009, so
                // the result is true and the update dialog is shown.
                result = (value(m_newVerName) > curVersonValue) ? true : false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so either branch can show a dialog or a toast
            // directly.
            if (result) {
                doNewVersionUpdate();
            } else {
                notNewVersionDlgShow();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
