/*
 * Shows the user's profile (name, phone, avatar) passed in by the caller, lets the name be edited
 * in a dialog, and saves changes to the server in one of two async chains. With no new avatar,
 * updateData posts the name straight to profileSave. With a pending avatar (mClipImagePath),
 * getToken fetches an upload token, updateQiNiuPhotoAndData uploads the file, and
 * upLoadInfo2Server posts the name with the new and previous image hashes. The last saved hash
 * lives in the "saveInfo" preferences under "oldHash", and quit returns the saved name and avatar
 * state as the activity result; doAgain re-runs the step matching the Config code passed to
 * errorHandle.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.ImageLoaders;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.menu.PopPhoto;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.LoadingDialog;

import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONObject;

/**
 * 我的个人资料
 */
public class MineActivity extends BasePhotoActivity {
    private TextView tvName, tvPhone;
    private ImageView ivHead;
    private String phone;
    /**
     * Name last confirmed as saved; compared against the displayed name to detect edits and
     * returned by quit, so unsaved edits never reach the caller.
     */
    private String oldName;
    private String oldHeadImg;
    private boolean isAlertPhoto;
    /**
     * Hash from the most recent upload; it is copied to tempHash and preferences only once the
     * profile save succeeds.
     */
    private String hashObj;
    /**
     * Non-empty only after an avatar save succeeded in this session, which is what makes quit
     * report alert as true.
     */
    private String tempHash;
    private LoadingDialog loadingDialog;
    private final String TAG=MineActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        TextView title_name = (TextView) findViewById(R.id.title_top);
        title_name.setText(R.string.title_mine);
        //获取传过来的名字、头像、手机号
        Intent intent = getIntent();
        // The launching intent must carry extras with name, headImg and phone.
        oldName = intent.getExtras().getString("name");
        oldHeadImg = intent.getExtras().getString("headImg");
        phone = intent.getExtras().getString("phone");
        ivHead = (ImageView) findViewById(R.id.head);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvName.setText(oldName);
        tvPhone.setText(phone);
        // The avatar is loaded from a fixed host prefix joined with the stored image key.
        ImageLoaders.setsendimg("http://source.app.example/"+oldHeadImg, ivHead);
        // Created once and shared by both save chains; every branch of those chains, on success or
        // failure, dismisses it.
        loadingDialog=new LoadingDialog(MineActivity.this);
        loadingDialog.setLoadText("正在保存....");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlMyName: {
                showDialog();
                break;
            }
            case R.id.iv_return: {
                quit();
                break;
            }
            case R.id.save:
                upLoadUserInfo();
                break;
        }
    }
    private android.app.AlertDialog.Builder builder;
    private android.app.AlertDialog dialog;

    /**
     * The name is not committed from a button: edits reach tvName only when the dialog is
     * cancelled (back key or outside touch), and an empty entry puts the enter_null string into
     * tvName instead. The dialog is created on the first call and then reused.
     */
    private void showDialog() {
        builder = new android.app.AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(
                R.layout.view_dev_nick, null);
        final EditText etNick = (EditText) rl.findViewById(R.id.etNick);
        etNick.setText(tvName.getText().toString().trim());
        builder.setView(rl);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                String nickName = etNick.getText().toString().trim();
                if (!TextUtils.isEmpty(nickName)) {
                    tvName.setText(nickName);
                } else {
                    tvName.setText(getString(R.string.enter_null));
                }
            }
        });
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * Returns result code 234 with name set to oldName, alert true once tempHash is set, and that
     * hash as path.
     */
    private void quit() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(tempHash)) {
            isAlertPhoto=true;
            bundle.putString("path", tempHash);
        }
        bundle.putBoolean("alert", isAlertPhoto);
        bundle.putString("name", oldName);
        Intent in = new Intent();
        in.putExtras(bundle);
        setResult(234, in);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cropped image is shown only when the crop request returns data; the bitmap field is
        // inherited from the parent class.
        if (PopPhoto.IMAGE_CLIP_PIC_RESULT == requestCode && null != data) {
            ivHead.setImageBitmap(bitmap);
        }
    }
    // 监听后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 上传用户信息
     */
    private void upLoadUserInfo() {
        // Checks run in order: an empty name is rejected; then, with no pending avatar and a name
        // equal to oldName ignoring case (e.g. "Tom" vs "tom"), nothing is sent; otherwise the
        // loading dialog opens and the pending avatar path picks the chain.
        String newName=tvName.getText().toString().trim();
        if(TextUtils.isEmpty(newName)){
            ToastUtil.show(this, getString(R.string.account_not_null));
        }else if(mClipImagePath==null&&newName.equalsIgnoreCase(oldName)){
            ToastUtil.show(this,"您没有修改个人信息");
        }else{
            loadingDialog.show();
            loadingDialog.setCanceledOnTouchOutside(false);
            if(mClipImagePath!=null){//更新了头像则马上更新
                getToken(newName);
            }else{//未更新头像
                updateData(newName);
            }
        }
    }

    /**
     * 获取七牛Token
     * @param name 姓名
     */
    private void getToken(final String name) {
        // On status 1 the token in data is used to upload the file at mClipImagePath; any other
        // status closes the loading dialog and hands off to errorHandle with the token code, so
        // doAgain can restart from here.
        OkHttpClientManager.getAsyn("http://api.app.example:3003/getToken", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("拿到token"+response);
                try {
                    JSONObject jsonObj=new JSONObject(response);
                    int status=jsonObj.getInt("status");
                    if(status==1){
                        String token=jsonObj.getString("data");
                        System.out.println("token:"+token);
                        File file=new File(mClipImagePath);
                        // 上传图片并更新个人信息
                        updateQiNiuPhotoAndData(file,token,name);
                    }else{
                        loadingDialog.dismiss();
                        errorHandle(jsonObj, Config.HTTPCONFIG_GETTOKEN);
                    }

                } catch(Exception e){
                    ExceptionUtil.handleException(e);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 更新个人信息（信息未修改头像）
     * @param name 姓名
     */
    private void updateData(final String name) {
        // 上次上传到七牛的头像 hash
        String oldHash=getSharedPreferences("saveInfo",Context.MODE_PRIVATE ).getString("oldHash", "");
        // A name-only save still sends the stored hash as headImg, using an empty string when no
        // hash has been stored yet.
        OkHttpClientManager.Param name2=new OkHttpClientManager.Param("name", name);
        OkHttpClientManager.Param oldHash2=new OkHttpClientManager.Param("headImg", oldHash);

        OkHttpClientManager.postAsyn("http://api.app.example:3003/profileSave", new OkHttpClientManager.Param[] { name2, oldHash2 }, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                loadingDialog.dismiss();
                ToastUtil.show(MineActivity.this, getString(R.string.save_fail));
            }

            @Override
            public void onResponse(String response) {
                System.out.println("上传名字"+response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int status = jsonObj.getInt("status");
                    if (status== 1) {
                        // Updating the local account and oldName means a repeat save with the same
                        // name is reported as unchanged.
                        DatabaseManager dbManager=new DatabaseManager(MineActivity.this, TApplication.db_name);
                        dbManager.updateUserAccount(name);
                        ToastUtil.show(MineActivity.this, getString(R.string.save_success));
                        oldName=name;
                    } else {
                        errorHandle(jsonObj, Config.HTTPCONFIG_UPDATEUSERDATA);
                    }

                } catch (Exception e) {
                    ExceptionUtil.handleException(e);
                }finally{
                    // The finally block closes the loading dialog whether or not the reply parsed.
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 更新七牛头像和个人信息
     */
    private void updateQiNiuPhotoAndData(File file, String token, final String name) {

        // Multipart upload of the cropped file with the token as a form field; the hash in the
        // reply is paired with the previously stored hash and handed on.
        OkHttpClientManager.getUploadDelegate().postAsyn("http://upload.qiniu.com/", "file", file, new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("token", token) }, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ExceptionUtil.handleException(e);
                loadingDialog.dismiss();
                ToastUtil.show(MineActivity.this, getString(R.string.save_fail));
            }
            @Override
            public void onResponse(String response) {
                Log.i("图片上传七牛", response);
                try{
                    JSONObject jsonObj=new JSONObject(response);
                    // Kept in a field because upLoadInfo2Server's callback persists it later.
                    hashObj=jsonObj.getString("hash");
                    String oldHash=getSharedPreferences("saveInfo",
                            Context.MODE_PRIVATE).getString("oldHash", "");
                    upLoadInfo2Server(name, hashObj, oldHash);
                }catch(Exception e){
                    loadingDialog.dismiss();
                    ExceptionUtil.handleException(e);
                }
            }
        }, TAG);
    }
    // 将新头像 hash 与个人信息提交到服务器
    private void upLoadInfo2Server(final String name, String hash, String oldHash) {
        OkHttpClientManager.Param name2=new OkHttpClientManager.Param("name", name);
        OkHttpClientManager.Param phone2=new OkHttpClientManager.Param("phone", phone);
        OkHttpClientManager.Param hash2=new OkHttpClientManager.Param("headImg",hash);
        OkHttpClientManager.Param oldHash2=new OkHttpClientManager.Param("oldHeadImg", oldHash);
        // Unlike updateData, this request also sends phone, and passes the previous hash as
        // oldHeadImg next to the new headImg.
        OkHttpClientManager.postAsyn("http://api.app.example:3003/profileSave", new OkHttpClientManager.Param[] { name2, phone2, hash2, oldHash2 }, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("上传到服务器"+response);
                try{
                    JSONObject jsonObj=new JSONObject(response);
                    int status=jsonObj.getInt("status");
                    if(status==1){
                        ToastUtil.show(MineActivity.this, getString(R.string.save_success));
                        // Only after the server accepts the profile does the new hash become
                        // tempHash and the stored oldHash; clearing mClipImagePath stops the next
                        // save from uploading the same picture again.
                        tempHash=hashObj;
                        getSharedPreferences("saveInfo",
                                Context.MODE_PRIVATE).edit().putString("oldHash", hashObj).commit();
                        oldName=name;
                        new DatabaseManager(MineActivity.this, TApplication.db_name).updateUserAccount(name);
                        mClipImagePath = null;
                        loadingDialog.dismiss();
                    }else{
                        loadingDialog.dismiss();
                    }
                }catch(Exception e){
                    ExceptionUtil.handleException(e);
                    loadingDialog.dismiss();
                }
            }
        });
    }
    @Override
    protected void doAgain(int type) {
        super.doAgain(type);
        switch (type) {
            case Config.HTTPCONFIG_GETTOKEN:
                getToken(tvName.getText().toString().trim());
                break;
            case Config.HTTPCONFIG_UPDATEUSERDATA:
                String newName=tvName.getText().toString().trim();
                updateData(newName);
                break;
        }
    }
}
