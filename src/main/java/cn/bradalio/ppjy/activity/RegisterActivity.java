/*
 * Drives the registration screen: it validates phone, password and verification code, asks the
 * server whether the phone is already registered before sending an SMS code, and runs the register
 * request on a worker thread. A main-thread handler receives countdown ticks and error texts from
 * the worker threads, and the shared countdown field links the timer thread to the code button's
 * label. On a successful register the account is recorded in TApplication, shared preferences and
 * a per-user database, then a login request runs and opens the data-completion screen. A loading
 * dialog spans the register and login requests and is closed by whichever step ends them.
 */
package cn.bradalio.ppjy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager.Param;
import cn.bradalio.ppjy.helper.OkHttpClientManager.ResultCallback;
import cn.bradalio.ppjy.module.RegisterModule;
import cn.bradalio.ppjy.module.SendSMSModule;
import cn.bradalio.ppjy.utils.CyptoUtils;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.CustomDialog;
import cn.bradalio.ppjy.view.LoadingDialog;

import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity {

    private EditText etVerCode, etPhone, etPsw;
    private Button btnGetCode;
    private TextView tvRole;
    private ImageView icon;
    /**
     * Seconds left before the code button can be pressed again; the timer thread decrements it and
     * the MSG_WHAT_GETCODE branch restores it to 60.
     */
    int countdown = 60;

    /**
     * Handler message codes: REPEATGET is one countdown tick, GETCODE ends the countdown, and
     * REGISTER_ERROR carries a server error text in msg.obj.
     */
    private static final int MSG_WHAT_GETCODE = 0;
    private static final int MSG_WHAT_REPEATGET = 1;
    private static final int MSG_WHAT_REGISTER_EXIST = 2;
    private static final int MSG_WHAT_REGISTER_ERROR = 3;
    /**
     * Kept between taps on the code button, so the confirmation dialog is always built from this
     * one builder.
     */
    private CustomDialog.Builder builder;
    /**
     * Created lazily by showDialog; the register thread's failure paths and the login callback
     * both close it.
     */
    private LoadingDialog dialog;

    /**
     * Runs on the main thread, so worker threads post here whenever they need to change the button
     * or show a toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_REPEATGET) {
                // Shows the current remaining seconds, e.g. 60 on the first tick, and disables the
                // button so no second code can be requested during the countdown.
                btnGetCode.setText("重新发送(" + countdown + ")");
                btnGetCode.setTextColor(Color.GRAY);
                btnGetCode.setClickable(false);
            } else if (msg.what == MSG_WHAT_GETCODE) {
                btnGetCode.setText("获取验证码");
                btnGetCode.setTextColor(Color.BLACK);
                btnGetCode.setClickable(true);
                // Restored so the next sendSMS starts a fresh countdown; left at 0, the timer loop
                // would end at once.
                countdown = 60;
            } else if (msg.what == MSG_WHAT_REGISTER_ERROR) {
                String responseText = (String) msg.obj;
                ToastUtil.show(RegisterActivity.this, responseText);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        // The role value "2" switches the header text and icon to the master variant; any other
        // role keeps the layout's defaults.
        if (TApplication.role == "2") {
            tvRole.setText(R.string.text_master_registing);
            icon.setImageResource(R.drawable.master_icon);
        }

    }

    private void findViews() {
        tvRole = (TextView) findViewById(R.id.tv_role_register);
        icon = (ImageView) findViewById(R.id.iv_icon_register);
        TextView declaration = (TextView) findViewById(R.id.tv_declaration);
        TextView declaration_agree = (TextView) findViewById(R.id.tv_declaration_agree);
        etPhone = (EditText) findViewById(R.id.et_phone_register);
        etPsw = (EditText) findViewById(R.id.et_psw_register);
        etVerCode = (EditText) findViewById(R.id.et_identity_code_register);
        btnGetCode = (Button) findViewById(R.id.btn_identity_code_register);

        // Both agreement links are underlined so they read as clickable text.
        declaration.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        declaration_agree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Built once and reused on every click of the first link, which passes flag 0; the second
        // link builds its own intent with flag 1.
        final Intent intent = new Intent(this,
                AgreementActivity.class);
        declaration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intent.putExtra("flag", 0);
                startActivity(intent);
            }
        });
        declaration_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this,
                        AgreementActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Shared click handler; the phone field is read once up front because both the code request
     * and the register action need it.
     */
    public void onclick(View v) {
        String phoneNum = etPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_identity_code_register:
                getVerificationCode(phoneNum);
                break;
            case R.id.btn_new_account:
                String psw = etPsw.getText().toString().trim();
                String verCode = etVerCode.getText().toString().trim();
                register(phoneNum, psw, verCode);
                break;
            // Opens MasterLoginActivity and finishes this screen, so going back does not return
            // here.
            case R.id.btn_switch_register:
                Intent intent = new Intent(RegisterActivity.this,
                        MasterLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_or_login:
                finish();
                break;
        }
    }

    /**
     * Checks inputs in a fixed order and shows only the first failing rule's toast; nothing at all
     * happens if the network check fails.
     */
    private void register(final String phone, final String psw, final String verCode) {

        if (NetworkUtil.checkNetWorkStatus(RegisterActivity.this)) {
            // 判断输入的手机号码是否正确
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(RegisterActivity.this, getText(R.string.account_not_null)
                        .toString());
            } else if (!JudgeUtil.judgePhoneNums(phone)) {
                etPhone.setFocusable(true);
                ToastUtil.show(RegisterActivity.this, getString(R.string.phone_error));
            } else if (TextUtils.isEmpty(verCode)) {
                etVerCode.setFocusable(true);
                ToastUtil.show(RegisterActivity.this, getString(R.string.verCode_not_null));
            } else if (TextUtils.isEmpty(psw)) {
                etPsw.setFocusable(true);
                ToastUtil.show(RegisterActivity.this, getString(R.string.passpword_not_null));
            } else if (!JudgeUtil.judgeIsCode(psw)) {
                if (psw.length() < 6) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.password_too_short));
                }
                if (psw.length() > 18) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.password_too_long));
                }
            } else {
                // 网络正常
                // 显示正在加载的dialog
                showDialog();

                // The register request runs off the main thread; all UI work from it goes through
                // runOnUiThread or the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RegisterModule registerModule = new RegisterModule(verCode, phone, psw,
                                    TApplication.role);
                            String json = registerModule.register();
                            System.out.println("register json==" + json);
                            JSONObject obj = new JSONObject(json);
                            // Status 1 means the account was created; any other status comes with
                            // a responseText for the user.
                            if (obj.getInt("status") == 1) {
                                // 注册成功
                                TApplication.user = phone;
                                TApplication.psw = psw;
                                // The per-account database name is phone plus role, e.g. phone
                                // 13800000000 with role 2 gives 138000000002; insertAccount stores
                                // the same string in preferences.
                                TApplication.db_name = TApplication.user + TApplication.role;
                                DatabaseManager manager = new DatabaseManager(RegisterActivity.this,
                                        TApplication.db_name);
                                // 登录账号存到SharedPreference
                                insertAccount(phone, TApplication.role);
                                // 把用户信息保存在数据库
                                manager.addUser(phone, CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", psw), TApplication.role);
                                // 请求完善数据接口
                                loginToDataComplete(phone, psw);
                                System.out.println("注册成功");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(RegisterActivity.this, "注册成功!");
                                    }
                                });
                            } else {
                                // On failure the dialog is closed first, then the error text is
                                // sent to the handler, whose REGISTER_ERROR branch shows it as a
                                // toast.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                    }
                                });

                                String responseText = obj.getString("responseText");
                                System.out.println(responseText);
                                Message msg = Message.obtain();
                                msg.obj = responseText;
                                msg.what = MSG_WHAT_REGISTER_ERROR;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    ToastUtil.show(RegisterActivity.this, getString(R.string.network_weak));
                                }
                            });
                        }
                    }

                }).start();

            }
        }
    }

    /**
     * 注册成功弹到完善信息界面
     */
    private void loginToDataComplete(final String phone, final String psw) {
        Param[] paramsLogin = new Param[]{
                new Param("phone", phone),
                new Param("password", psw),
                new Param("role", TApplication.role)
        };
        // Asynchronous post; both callbacks close the loading dialog that register opened.
        OkHttpClientManager.postAsyn("http://server.example:3003/login", paramsLogin,
                new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissDialog();
                        ToastUtil.show(RegisterActivity.this, getString(R.string.network_weak));
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int status = jsonObj.getInt("status");
                            // Only status 1 moves on, passing the phone to DataCompleteActivity;
                            // any other status leaves the user on this screen with no message.
                            if (status == 1) {
                                Intent intent = new Intent(RegisterActivity.this,
                                        DataCompleteActivity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                            }

                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                }

        );

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog so it does not outlive the activity window.
        dismissDialog();
    }

    /**
     * Saves under db_name in account_pref the same phone-plus-role string that register puts in
     * TApplication.db_name; commit writes synchronously.
     */
    private void insertAccount(String person, String role) {
        // 数据库名存到SharedPreference
        SharedPreferences pref = getSharedPreferences("account_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("db_name", person + role);
        editor.commit();
    }

    /**
     * Checks the phone locally, then asks the user to confirm the number; only the dialog's
     * confirm action goes on to getSMS.
     */
    private void getVerificationCode(String phone) {
        // 先判断用户名是否为空
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.account_not_null));
        } else if (!JudgeUtil.judgePhoneNums(phone)) {
            ToastUtil.show(RegisterActivity.this, "手机号码有误");
        } else if (NetworkUtil.checkNetWorkStatus(RegisterActivity.this)) {
            if (builder == null) {
                builder = new CustomDialog.Builder(RegisterActivity.this);
            }
            builder.setTitle("确认手机号码");
            builder.setMessage("我们将发送验证码到这个号码:\n" + phone);
            // The positive button only closes the dialog; the negative button is the confirm
            // action that calls getSMS.
            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.out.println("点击");
                    getSMS();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Re-reads and rechecks the phone field, which may have changed while the dialog was open,
     * then asks the server whether that phone is registered for the current role.
     */
    private void getSMS() {
        if (NetworkUtil.checkNetWorkStatus(RegisterActivity.this)) {
            final String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(RegisterActivity.this, "号码不能为空");
            } else if (!JudgeUtil.judgePhoneNums(phone)) {
                ToastUtil.show(RegisterActivity.this, "您输入的号码不存在");
            } else {
                System.out.println("phone:" + phone);
                // 判断账户是否已经存在
                Param[] paramsIsExist = new Param[]{
                        new Param("phone", phone),
                        new Param("role", TApplication.role)
                };
                // Request failures are ignored here, so no code is sent and the button stays
                // enabled.
                OkHttpClientManager.postAsyn("http://server.example:3003/isExist", paramsIsExist, new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("账户存在" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Status 1 with an empty data array means no account exists, so the
                            // code is sent; a non-empty array blocks registration.
                            if (jsonObj.getInt("status") == 1) {
                                JSONArray array = jsonObj.getJSONArray("data");
                                if (array.length() != 0) {
                                    ToastUtil.show(RegisterActivity.this, "该账户已存在，不能再次注册");
                                } else {
                                    sendSMS(phone);
                                }
                            }
                        } catch (Exception e) {
                            ExceptionUtil.handleException(e);
                        }
                    }
                });

            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendSMS(final String phone) {
        // Two threads start together, one sending the SMS and one running the countdown, so the
        // button locks even if the send fails.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    SendSMSModule sendSMSModule = new SendSMSModule(RegisterActivity.this, phone);
                    String json = sendSMSModule.sendSMS();
                    JSONObject obj = new JSONObject(json);
                    int smsStatus = obj.getInt("status");
                    System.out.println("重置密码，发送短信，status： " + smsStatus);
                    // Only a failing status is reported; a successful send shows nothing beyond
                    // the countdown.
                    if (smsStatus != 1) {
                        final String error = obj.getString("responseText");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(RegisterActivity.this, error);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // 倒计时，每秒刷新一次按钮
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Ticks once per second: starting at 60 it sends 60 ticks showing 60 down to 1,
                // then GETCODE re-enables the button and resets the counter.
                while (countdown > 0) {
                    handler.sendEmptyMessage(MSG_WHAT_REPEATGET);
                    if (countdown <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    countdown--;
                }
                handler.sendEmptyMessage(MSG_WHAT_GETCODE);
            }
        }).start();
    }

    /**
     * 显示正在加载的dialog
     */
    private void showDialog() {
        // Built once and reused; the loading text is set only when the dialog is created.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setLoadText("注册中，请稍候....");
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 关闭正在加载的dialog
     */
    private void dismissDialog() {
        // Does nothing if showDialog never ran.
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
    }
}
