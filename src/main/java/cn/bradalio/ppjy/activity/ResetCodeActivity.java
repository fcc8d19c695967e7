/*
 * First step of resetting a password: the user enters a phone number, which is checked locally and
 * then looked up on the server for the current role. If the server reports the account, the screen
 * opens ResetCodeBActivity with that phone, finishes itself and then requests an SMS code for the
 * phone. Otherwise the server's responseText is shown. A loading dialog covers the lookup and is
 * closed on each of its outcomes.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager.Param;
import cn.bradalio.ppjy.helper.OkHttpClientManager.ResultCallback;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.LoadingDialog;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * 重设密码A
 */
public class ResetCodeActivity extends Activity {

    private Button btnNextStep;
    private EditText etphone;
    /**
     * Intent extra key under which the phone number is handed to ResetCodeBActivity.
     */
    public static final String KEY_PHONE_RESETA = "2006";
    private final int MSG_WHAT_ISEXIST = 2002;
    private LoadingDialog dialog;

    /**
     * Shows the String in msg.obj as a toast when a MSG_WHAT_ISEXIST message arrives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_ISEXIST) {
                String response = (String) msg.obj;
                ToastUtil.show(ResetCodeActivity.this, response);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_resetcode);

        btnNextStep = (Button) findViewById(R.id.btn_nextStep_resetCode);
        etphone = (EditText) findViewById(R.id.et_phone_reset);
    }

    /**
     * Shared click handler for the back button and the next-step button.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.return_resetA:
                finish();
                break;
            case R.id.btn_nextStep_resetCode://获取验证码，发送短信
                getSMS();
                break;
        }
    }

    /**
     * Does nothing if the network check fails; otherwise the phone is validated before any
     * request.
     */
    private void getSMS() {
        if (NetworkUtil.checkNetWorkStatus(this)) {
            final String phone = etphone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(this, "号码不能为空");
            } else if (!JudgeUtil.judgePhoneNums(phone)) {
                ToastUtil.show(this, "您输入的号码不存在");
            } else {
                // Shown before the lookup; each branch of both callbacks closes it.
                showLogoutDialog();
                System.out.println("phone:" + phone);
                //判断账户是否已经存在
                Param[] paramsIsExist = new Param[]{
                        new Param("phone", phone),
                        new Param("role", TApplication.role)
                };
                OkHttpClientManager.postAsyn("http://server.example:3003/isExist", paramsIsExist, new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissLogoutDialog();
                    }

                    @Override
                    public void onResponse(String response) {
                        System.out.println("账户存在" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int status = jsonObj.getInt("status");
                            // Status 1 means an account exists for this phone and role, which a
                            // reset needs; otherwise the server's responseText is shown.
                            if (status == 1) {

                                dismissLogoutDialog();
                                Intent intent = new Intent(ResetCodeActivity.this,
                                        ResetCodeBActivity.class);
                                intent.putExtra(KEY_PHONE_RESETA, phone);
                                startActivity(intent);

                                // The activity finishes before the SMS request returns, so that
                                // callback shows its toasts with the application context.
                                finish();
                                // Only the phone is sent with the SMS request, not the role.
                                OkHttpClientManager.postAsyn("http://server.example:3003/sendSMS", new Param[]{new Param("phone", phone)}, new ResultCallback<String>() {

                                    @Override
                                    public void onError(Request request, Exception e) {
                                        dismissLogoutDialog();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        System.out.println("忘记密码" + response);
                                        try {
                                            JSONObject jsonObj = new JSONObject(response);

                                            if (jsonObj.getInt("status") == 1) {
                                                ToastUtil.show(getApplicationContext(), "短信已成功发送");
                                            } else {
                                                String error = jsonObj.getString("responseText");
                                                if (error != null) {
                                                    ToastUtil.show(getApplicationContext(), error);
                                                }
                                            }
                                        } catch (Exception e) {
                                            ExceptionUtil.handleException(e);
                                        }
                                    }
                                });
                            } else {
                                String resp = jsonObj.getString("responseText");
                                ToastUtil.show(ResetCodeActivity.this, resp);
                                dismissLogoutDialog();
                            }
                        } catch (Exception e) {
                            // A malformed response is logged and the dialog closed, so the screen
                            // is not left blocked.
                            ExceptionUtil.handleException(e);
                            dismissLogoutDialog();
                        }
                    }
                });

            }
        }
    }

    /**
     * 关闭正在加载的dialog
     */
    private void dismissLogoutDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 显示正在加载的dialog
     */
    private void showLogoutDialog() {
        // Built once and reused; taps outside it do not close it.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setLoadText("请稍候....");
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity is destroyed while a lookup is still pending.
        dismissLogoutDialog();
    }
}
