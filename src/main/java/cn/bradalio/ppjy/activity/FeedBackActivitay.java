/*
 * Collects a title and an advice text and posts them asynchronously with OkHttpClientManager. A
 * submit first checks connectivity, then validates both fields and refuses to resend the exact
 * pair that last succeeded, before it shows a loading dialog and sends. A response with status 1
 * records the sent pair and dismisses the dialog. Other statuses go to errorHandle with the
 * feedback tag, and doAgain reruns validation for that tag. The dialog is dismissed on errors and
 * in onStop, where it is also dropped so the next send builds a new one.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class FeedBackActivitay extends BaseActivity {

    private String TAG = FeedBackActivitay.class.getSimpleName();

    private EditText etTitle;
    private EditText etAdvice;
    private AlertDialog mDialog;
    /**
     * Last pair sent successfully; the empty start never matches, because empty fields are
     * rejected before the duplicate check.
     */
    private String oldTitle = "", oldAdvice = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        etTitle = (EditText) findViewById(R.id.etTitleFeedBack);
        etAdvice = (EditText) findViewById(R.id.etAdviceFeedBack);
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_return_feedback:
                this.finish();
                break;
            // The btnCancelFeedBack button submits rather than closes.
            case R.id.btnCancelFeedBack:
                submit();
                break;
        }
    }

    private void submit() {
        // Without a network nothing is sent, and only an existing dialog is dismissed.
        if (NetworkUtil.checkNetWorkStatus(this)) {
            feedBack();
        }else{
            dismissDialog();
        }
    }

    private void feedBack() {
        String newTitle = etTitle.getText().toString().trim();
        String newAdvice = etAdvice.getText().toString().trim();
        if(TextUtils.isEmpty(newTitle)){
            ToastUtil.show(this, "标题不能为空");
        }else if(TextUtils.isEmpty(newAdvice)){
            ToastUtil.show(this, "建议不能为空");
        }else if(newTitle.equals(oldTitle)&&newAdvice.equals(oldAdvice)){
            ToastUtil.show(this, "不能重复提交相同内容");
        }else{
            showDialog();
            sendFeedBackRequest(newTitle, newAdvice);
        }
    }

    private void sendFeedBackRequest(final String newTitle,final String newAdvice) {

        OkHttpClientManager.postAsyn("http://api.example:3003/adviceAdd ", new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("content", newAdvice), new OkHttpClientManager.Param("title",newTitle)
        }, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissDialog();
            }
            @Override
            public void onResponse(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only status 1 counts as success; a missing status or bad JSON throws and is
                    // handled below, where the dialog is dismissed.
                    if(jsonObj.getInt("status")==1){
                        oldTitle = newTitle;
                        oldAdvice = newAdvice;
                        dismissDialog();
                        ToastUtil.show(getApplicationContext(), "发送成功");
                    }else{
                        // Other statuses go to the base class's errorHandle with the feedback tag,
                        // which doAgain checks for.
                        errorHandle(jsonObj, Config.HTTPCONFIG_FEEDBACK);
                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e);
                    dismissDialog();
                }
            }
        });
    }


    private void showDialog(){
        if(mDialog==null){
            // Reused while it exists; onStop sets it back to null.
            mDialog = new AlertDialog.Builder(this).create();
        }
        mDialog.show();
        // The loading layout is set after show(), once the dialog's window exists, and replaces
        // the default alert content.
        mDialog.setContentView(R.layout.loading_process_dialog_anim);
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog and dropping the reference here makes a later showDialog create a new
        // dialog.
        dismissDialog();
        mDialog = null;
    }

    @Override
    protected void doAgain(int type) {
        super.doAgain(type);
        // HTTPCONFIG_FEEDBACK is the tag given to errorHandle for feedback. Retrying reruns validation and the
        // duplicate check before sending.
        if (type==Config.HTTPCONFIG_FEEDBACK) {
            feedBack();
        }
    }
}
