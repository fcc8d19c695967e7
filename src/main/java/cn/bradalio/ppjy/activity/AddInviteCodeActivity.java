/*
 * Lets the user enter a class invite code and submits it to the server. judge checks the trimmed
 * text and the network before posting, and the async callback either records success or passes the
 * error to the base activity. On success the flag is saved both in preferences and in
 * TApplication.isParentGetCode. The activity then returns RESULTCODE_ADDCODE with that flag to its
 * caller and closes. When the base class calls doAgain with HTTPCONFIG_JUDGEINVITECODE, judge runs
 * again with whatever text the field holds at that moment.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class AddInviteCodeActivity extends BaseActivity {
    private EditText etInviteCode;
    /**
     * Result code given to setResult on success, so the calling screen can tell this outcome apart
     * from a plain back press, which finishes with no result set.
     */
    public static final int RESULTCODE_ADDCODE=2015;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invite_code);
        etInviteCode = (EditText) findViewById(R.id.etInviteCode);

    }
    /**
     * 按钮监听
     */
    public void onclick(View v) {
        // Dispatches by view id: the back icon closes the screen with no result, and the submit
        // button starts validation and the request.
        switch (v.getId()) {
            case R.id.iv_return_tab02_invitecode:
                finish();
                break;
            case R.id.btn_subimt_inviteCode:
                judge();
                break;
        }
    }

    /**
     * 判断
     */
    private void judge() {
        String inviteCode = etInviteCode.getText().toString().trim();
        // Whitespace-only input counts as empty: for example "  " trims to "" and shows the
        // empty-code toast without sending any request.
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.show(this, "班级代码不能为空");
        } else if (NetworkUtil.checkNetWorkStatus(this)) {
            OkHttpClientManager.postAsyn("http://api.server.example:3003/useInviteCode",
                    new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("class", inviteCode)
                    },
                    new OkHttpClientManager.ResultCallback<String>() {
                        public void onError(Request request, Exception e) {
                        }

                        public void onResponse(final String response) {
                            System.out.println("班级代码response："+response);
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                int status = jsonObj.getInt("status");
                                if (status == 1) {

                                    // The preference file name includes TApplication.db_name, so
                                    // the saved flag is kept apart for each value of that name;
                                    // commit writes the flag before the activity finishes.
                                    SharedPreferences preferences = getSharedPreferences(
                                            "general" + TApplication.db_name + "_pref", 0);
                                    preferences.edit()
                                            .putBoolean("getParentInviteCode", true).commit();
                                    TApplication.isParentGetCode = true;
                                    ToastUtil.show(getApplicationContext(), "添加邀请码成功，可添加视频");
                                    Bundle bundle=new Bundle();
                                    bundle.putBoolean("inviteCode", TApplication.isParentGetCode);
                                    Intent intent=new Intent();
                                    intent.putExtras(bundle);
                                    setResult(RESULTCODE_ADDCODE,intent);
                                    System.out.println("setResult");
                                    finish();
                                } else {
                                    // Failures go to the base class's errorHandle together with
                                    // this request's type; for errno 1011 the server's
                                    // responseText is not shown.
                                    errorHandle(jsonObj,Config.HTTPCONFIG_JUDGEINVITECODE);
                                    if (jsonObj.getInt("errno") != 1011) {
                                        ToastUtil.show(getApplicationContext(), jsonObj.getString("responseText"));
                                    }
                                }
                            } catch (Exception e) {
                                // A reply that is not JSON, or that lacks status, errno or
                                // responseText, ends up here, and the screen stays open.
                                ExceptionUtil.handleException(e);
                            }
                        }
                    });
        }
    }

    @Override
    protected void doAgain(int type) {
        super.doAgain(type);
        // Only this request's type reruns judge; other types are left to the base class.
        if(type==Config.HTTPCONFIG_JUDGEINVITECODE) {
            judge();
        }
    }
}
