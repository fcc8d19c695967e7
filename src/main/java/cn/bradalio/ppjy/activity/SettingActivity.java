/*
 * Lets the user view and edit one camera's name, password and area, and keeps the screen's
 * connection status label current. onCreate reads the device from the launching intent, finds the
 * matching camera in MainTab02.CameraList and registers this activity as its listener; camera
 * callbacks are forwarded to the handler, which updates the status label on the thread that built
 * the activity. On save, isSave and alertDeviceInfo compare the edited values with the dev* fields
 * and send one HTTP request per changed field. The three isAlert* flags are shared by those
 * requests' callbacks, so that the success broadcast and the reset of the dev* fields happen only
 * once every changed field has been accepted. Area choices arrive either from the picker result or
 * from an ACTION_SORT_DEVICE broadcast.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.encoding.EncodingHandler;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.google.zxing.WriterException;
import com.squareup.okhttp.Request;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements IRegisterIOTCListener {
    /**
     * Views bound in findViews, which must run before initView or any listener setup uses them.
     */
    private ImageView iv_QRCode, imageView, ivDevIcon;
    private RelativeLayout rl_addDev, advancedSetting;
    private MyCamera mCamera = null;
    private int devArea;
    /**
     * Grade or area name returned by the area picker; sent to the local database when an area
     * change succeeds.
     */
    private String alertArea = "";
    /**
     * The dev* values hold the last saved state; the new* values are read from the inputs in
     * isSave and compared against them.
     */
    private String devUID, devNickname, devPassword, devStats, newPassword, newAreaName, devAreaName, newName, alertcClassName = "", devClassName
            , devGradeName;
    private EditText etNickName, etPassword;
    private TextView dev_uid, tvFullName, tvTipsIsConnected, tvShowArea;
    private Button btnSave;
    /**
     * Ids from the last area selection; they stay 0 until a picker result or sort broadcast sets
     * them.
     */
    private int aleretClassId, alertGradeId, alertAreaId;
    /**
     * Completion flags for the save requests; a save is complete when all three are true, and
     * alertDeviceInfo presets the flags of fields that did not change.
     */
    private boolean isAlertName = false;
    private boolean isAlertPsw = false;
    private boolean isAlertArea = false;
    DatabaseManager manager;
    /**
     * Listens for device deletion and area-sort broadcasts for as long as this activity lives.
     */
    private MySettingRecevier receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_control);
        // The receiver is registered before anything else, so onDestroy can always attempt to
        // unregister it.
        registerBroadReceiver();
        manager = new DatabaseManager(this, TApplication.db_name);
        Intent intent = getIntent();
        // Every value here comes from the intent extras; devUID must be present because the camera
        // lookup below calls equalsIgnoreCase on it.
        devUID = intent.getExtras().getString("dev_uid");
        devPassword = intent.getExtras().getString("dev_password");
        devNickname = intent.getExtras().getString("dev_nickname");
        devGradeName = intent.getExtras().getString("dev_gradeName");
        devClassName = intent.getExtras().getString("dev_className");
        devArea = intent.getExtras().getInt("dev_area");
        devStats = intent.getExtras().getString("dev_status");
        // UIDs are matched case-insensitively, and the first match wins; if none matches, mCamera
        // stays null and every camera call below is skipped.
        for (MyCamera camera : MainTab02.CameraList) {
            if (devUID.equalsIgnoreCase(camera.getUID())) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                break;
            }
        }
        // 当session没有连接时，重新登录
        if ((mCamera != null && !mCamera
                .isSessionConnected())) {
            System.out.println("设置 camera没有保持连接");
            // Reconnects with the fixed account name admin and the stored password, then asks for
            // stream support, device info and audio output format on channel 0.
            mCamera.connect(devUID);
            mCamera.start(0, "admin", devPassword);
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
            mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        }
        // findViews must come before initView, because initView writes into the views it binds.
        findViews();
        initView();
        boolean enable = mCamera != null && mCamera.isChannelConnected(0);
        System.out.println("enable===" + enable);
        setOnclickListener();

    }


    /**
     * Binds the advanced-settings, back and area-picker rows; the save and reconnect buttons are
     * handled by onClick instead.
     */
    private void setOnclickListener() {
        advancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AdvancedSettingActivity.class);
                // The advanced screen receives the last saved password and area, not any unsaved
                // edits in the form.
                intent.putExtra("dev_password", devPassword);
                intent.putExtra("dev_uid", devUID);
                intent.putExtra("dev_area", devArea);
                startActivity(intent);
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        rl_addDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AreaFirActivity.class);
                // Request code 2010 is the one onActivityResult accepts, and only together with
                // result code 2000.
                startActivityForResult(intent, 2010);
            }
        });

    }

    /**
     * Validates the form and then starts only the requests for fields that changed. For each
     * unchanged field, its completion flag is set to true first, so the last request to succeed
     * sees all three flags true. Example: only the name changed, so isAlertArea and isAlertPsw are
     * set here, alertDevNickName succeeds and sets isAlertName, and the broadcast fires. When
     * nothing changed, no request is sent.
     */
    private void alertDeviceInfo() {

        // The checks run in order, so only the first failing rule is shown. The network check
        // comes last, and offline input is silently dropped.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.show(this, "名称不能为空");
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show(this, getText(R.string.passpword_not_null).toString());
        } else if (!JudgeUtil.judgeIsCode(newPassword)) {
            ToastUtil.show(this, getText(R.string.psw_format_error).toString());
        } else if (NetworkUtil.checkNetWorkStatus(this)) {

            // The seven branches cover every non-empty combination of changed fields; exactly one
            // of them matches any given edit.
            if (!newName.equals(devNickname) && newPassword.equals(devPassword) && newAreaName.equals(devAreaName)) {
                isAlertArea = true;
                isAlertPsw = true;
                alertDevNickName();

            }
            if (!newPassword.equals(devPassword) && newName.equals(devNickname) && newAreaName.equals(devAreaName)) {
                isAlertName = true;
                isAlertArea = true;
                alertDevPassword();

            }
            if (!newAreaName.equals(devAreaName) && newName.equals(devNickname) && newPassword.equals(devPassword)) {
                isAlertName = true;
                isAlertPsw = true;
                alertDevArea();
            }
            if (!newName.equals(devNickname) && !newPassword.equals(devPassword) && newAreaName.equals(devAreaName)) {
                isAlertArea = true;
                alertDevNickName();
                alertDevPassword();
            }
            if (!newName.equals(devNickname) && newPassword.equals(devPassword) && !newAreaName.equals(devAreaName)) {
                isAlertPsw = true;
                alertDevNickName();
                alertDevArea();

            }
            if (newName.equals(devNickname) && !newPassword.equals(devPassword) && !newAreaName.equals(devAreaName)) {
                isAlertName = true;
                alertDevPassword();
                alertDevArea();

            }
            if (!newName.equals(devNickname) && !newPassword.equals(devPassword) && !newAreaName.equals(devAreaName)) {
                alertDevNickName();
                alertDevPassword();
                alertDevArea();
            }


        }
    }

    /**
     * Looks up the device id and, if it is positive, posts the class id as area_id and the mapped
     * area id as area. On success, it updates the local row and marks the area step done.
     */
    private void alertDevArea() {
        int devId = queryDeviceId();
        if (devId > 0) {
            OkHttpClientManager.postAsyn("http://api.example:3003/videoAlterToArea", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("id", String.valueOf(devId))
                            , new OkHttpClientManager.Param("area_id", String.valueOf(aleretClassId))
                            , new OkHttpClientManager.Param("area", String.valueOf(alertAreaId))},
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                int status = jsonObj.getInt("status");
                                if (status == 1) {
                                    System.out.println("修改位置成功");
                                    // A fresh DatabaseManager is used here, while the other
                                    // callbacks use the shared manager field.
                                    DatabaseManager manager1 = new DatabaseManager(SettingActivity.this, TApplication.db_name);
                                    manager1.updateDevAreaByUID(devUID, aleretClassId, alertAreaId, alertGradeId, alertArea, alertcClassName);
                                    ToastUtil.show(SettingActivity.this, "修改位置成功");
                                    isAlertArea = true;
                                    // The same all-three check appears in every request callback,
                                    // so whichever callback finishes last triggers the broadcast
                                    // and the reset.
                                    if (isAlertArea && isAlertPsw && isAlertName) {
                                        sendBroadReceiver();
                                        resetIsAlert();
                                        resetParams();
                                    }

                                } else {
                                    // A non-1 status is passed on with this request's type, and
                                    // that type later routes back through doAgain.
                                    errorHandle(jsonObj, Config.HTTPCONFIG_SETTING_ALERTDEVAREA);
                                }
                            } catch (Exception e) {
                                ExceptionUtil.handleException(e);
                            }
                        }


                    });

        }
    }

    /**
     * Clears the completion flags so the next save starts from a clean state.
     */
    private void resetIsAlert() {
        isAlertArea = false;
        isAlertName = false;
        isAlertPsw = false;
    }

    /**
     * Promotes the submitted values to the saved state, so a later isSave compares against what
     * the server accepted.
     */
    private void resetParams() {
        devNickname = newName;
        devAreaName = newAreaName;
        devPassword = newPassword;
    }

    /**
     * Sends the new password to the server first. Only after the server accepts it is the local
     * row updated and the camera itself told to switch passwords.
     */
    private void alertDevPassword() {
        final int devId = queryDeviceId();
        System.out.println("设备id" + devId);
        if (devId > 0) {
            OkHttpClientManager.postAsyn("http://api.example:3003/updateDevicePassword", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("id", String.valueOf(devId))
                            , new OkHttpClientManager.Param("password", newPassword)},
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            System.out.println("修改密码" + response);
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                int status = jsonObj.getInt("status");
                                if (status == 1) {
                                    manager.updateDevPswByUID(devUID, newPassword);
                                    if (mCamera != null) {
                                        System.out.println("发送修改密码请求，mCamera不为null");
                                        // Sends the raw type 818 with a password-change payload
                                        // built from the old and new passwords. The camera's reply
                                        // arrives through receiveIOCtrlData as type 819.
                                        mCamera.sendIOCtrl(
                                                0,
                                                818,
                                                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq
                                                        .parseContent(devPassword,
                                                                newPassword));

                                        // The password step only counts as done when a camera was
                                        // found, so without one the success broadcast for this
                                        // save never fires.
                                        isAlertPsw = true;
                                    }

                                    if (isAlertArea && isAlertPsw && isAlertName) {
                                        sendBroadReceiver();
                                        resetIsAlert();
                                        resetParams();
                                    }

                                } else {
                                    errorHandle(jsonObj, Config.HTTPCONFIG_SETTING_ALERTDEVPASSWORD);
                                }

                            } catch (Exception e) {
                                ExceptionUtil.handleException(e);
                            }

                        }
                    });
        }
    }

    /**
     * Returns the id in column 1 of the last row whose device_uid matches devUID. It returns -1
     * when there is no row or when the query throws, and callers skip their request in that case.
     */
    private int queryDeviceId() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int id = -1;
        try {
            db = manager.getReadableDatabase();
            cursor = db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[]{devUID});
            // An empty result returns early, but the finally block still closes the database and
            // the cursor.
            if (cursor.getCount() == 0) {
                return id;
            }
            boolean result = cursor.moveToLast();
            if (!result) {
                return id;
            }
            id = cursor.getInt(1);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }


    /**
     * Posts the new name under the device id and, on success, writes it to the local row and marks
     * the name step done. This method proceeds for any id of zero or more.
     */
    private void alertDevNickName() {
        int devId = queryDeviceId();
        if (devId >= 0) {
            OkHttpClientManager.postAsyn("http://api.example:3003/updateDeviceName", new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("id", devId + "")
                    , new OkHttpClientManager.Param("name", newName)}, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(final Request request, final Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    System.out.println("修改名称设备" + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            // The local database is changed only after the server reports status
                            // 1, so a failed request leaves the stored name unchanged.
                            manager.updateDevNickNameByUID(devUID, newName);
                            isAlertName = true;
                            if (isAlertArea && isAlertPsw && isAlertName) {
                                sendBroadReceiver();
                                resetIsAlert();
                                resetParams();
                            }

                        } else {
                            errorHandle(jsonObj, Config.HTTPCONFIG_SETTING_ALERTDEVNICKNAME);
                        }
                    } catch (Exception e) {
                        ExceptionUtil.handleException(e);
                    }


                }
            });
        }
    }

    /**
     * Asks for confirmation before a reconnect; cancelling only closes the dialog.
     */
    private void showDialogAndRestart() {
        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).setTitle("重新连接").setMessage("确定重新连接")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        restartDevice();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Tears down the session and reconnects with the saved password, requests device info and
     * stream support, and then closes this screen. With no camera, it does nothing.
     */
    private void restartDevice() {
        if (mCamera == null) {
            return;
        }
        mCamera.disconnect();
        mCamera.connect(devUID);
        mCamera.start(0, "admin", devPassword);
        mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        finish();
    }

    /*
     * Broadcast that the device info was changed
     */
    private void sendBroadReceiver() {
        // Other screens listening for ACTION_ALERT_DEVICE are expected to reload their device
        // data; the toast confirms the whole save to the user.
        Intent intent = new Intent();
        intent.setAction("ACTION_ALERT_DEVICE");
        this.sendBroadcast(intent);
        ToastUtil.show(SettingActivity.this, "修改成功");
    }


    /*
    * the judge when onclick the alert button
    */
    private boolean isSave() {
        // Returns true if any field is empty or differs from the saved value. Empty fields
        // therefore reach alertDeviceInfo, which reports them, and only a form identical to the
        // saved state gives the no-change toast.
        newName = etNickName.getText().toString().trim();
        newPassword = etPassword.getText().toString().trim();
        newAreaName = tvShowArea.getText().toString().trim();
        return (TextUtils.isEmpty(newName)
                || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(newAreaName)) || (!newName.equals(devNickname)
                || !newPassword.equals(devPassword)
                || !newAreaName.equals(devAreaName));
    }

    /*
        * register the broadcast receiver
        */
    private void registerBroadReceiver() {
        // Registration errors are caught and reported, so a failure here leaves receiver
        // unregistered but does not stop the screen.
        try {
            receiver = new MySettingRecevier();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_DEL_DEVICE");
            filter.addAction("ACTION_SORT_DEVICE");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }

    }

    /**
     * Fills the form from the saved values. The area label has three formats: either of the two
     * special grade names shows a single part, and any other grade shows grade-class.
     */
    private void initView() {
        etNickName.setText(devNickname);
        etPassword.setText(devPassword);
        tvTipsIsConnected.setText(devStats);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_setting_master);
        // For role 0, the master section and save button are hidden with INVISIBLE, so they still
        // take up their layout space.
        if (TApplication.role.equals("0")) {
            ll.setVisibility(View.INVISIBLE);
            btnSave.setVisibility(View.INVISIBLE);
        }
        dev_uid.setText(devUID);
        if (devGradeName.equals("未定义")) {
            tvShowArea.setText(devGradeName);
        } else if (devGradeName.equals("公共区")) {
            tvShowArea.setText(devClassName);
        } else {
            tvShowArea.setText(devGradeName + "-" + devClassName);
        }

        // The saved area name is taken from the label text, so isSave compares like with like,
        // whatever format was chosen above.
        devAreaName = tvShowArea.getText().toString().trim();
        tvFullName.setText(devAreaName + "-" + devNickname);
        setIcon();
        this.createUidQRCode();
        sendRequest();
    }

    /**
     * Loads the stored device icon from blob column 13 of the last matching row. If the blob is
     * missing or empty, or does not decode, the layout's default image stays.
     */
    private void setIcon() {
        SQLiteDatabase db;
        Bitmap devIcon = null;
        Cursor cursor = null;
        try {
            db = manager.getReadableDatabase();
            cursor = db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[]{devUID});
            boolean result = cursor.moveToLast();
            if (result) {
                byte[] temp = cursor.getBlob(13);
                if (temp != null && temp.length > 0) {
                    devIcon = DatabaseManager.getBitmapFromByteArray(temp);
                }
                if (devIcon != null) {
                    ivDevIcon.setImageBitmap(devIcon);
                }

            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }


    /**
     * Dispatches by view id. Save only proceeds if isSave reports a difference or an empty field,
     * and the reconnect button goes through a confirmation dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_connect_again:
                showDialogAndRestart();
                break;
            case R.id.btnSave:
                if (isSave()) {
                    alertDeviceInfo();
                } else {
                    ToastUtil.show(SettingActivity.this, "设备信息没有修改");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Registers as a listener again and reconnects only if the session is not connected, sending
     * the same three requests as onCreate.
     */
    private void sendRequest() {
        if (mCamera != null) {
            mCamera.registerIOTCListener(this);
            // 当session没有连接时，重新登录
            if (!mCamera.isSessionConnected()) {
                mCamera.connect(devUID);
                mCamera.start(0, "admin", devPassword);
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

                mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
            }
        }
    }


    /**
     * Applies an area picked in the picker. An empty area name leaves the label and the ids as
     * they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 2010) && (resultCode == 2000)) {
            alertArea = data.getExtras().getString(
                    "area");
            alertcClassName = data.getExtras().getString(
                    "className") == null ? "" : data.getExtras()
                    .getString("className");
            System.out.println("area: " + alertArea);
            if (!TextUtils.isEmpty(alertArea)) {
                if (alertArea.equals("公共区")) {
                    tvShowArea.setText(alertcClassName);
                } else if (alertArea.equals("未定义")) {
                    tvShowArea.setText(alertArea);
                } else {
                    tvShowArea.setText(alertArea + "-" + alertcClassName);
                }
                aleretClassId = data.getExtras().getInt("classId");
                alertGradeId = data.getExtras().getInt("gradeId");
                int areaId = data.getExtras().getInt("areaId");
                // The picker's area id is remapped before sending: 0 stays 0, 1 becomes 2 and 2
                // becomes 1. Any other value leaves the previous alertAreaId in place.
                if (areaId == 0) {
                    alertAreaId = 0;
                }
                if (areaId == 1) {
                    alertAreaId = 2;
                }
                if (areaId == 2) {
                    alertAreaId = 1;
                }
                System.out.println("classId: " + aleretClassId);
                System.out.println("gradeId: " + alertGradeId);
                System.out.println("areaId: " + areaId);
            }

        }
    }

    /*
        * set the set device params
        */
    private void setData(Intent data) {
        // Same handling as onActivityResult, except that the area name is read from the gradeName
        // extra of a sort broadcast.
        alertArea = data.getExtras().getString(
                "gradeName");
        alertcClassName = data.getExtras().getString(
                "className") == null ? "" : data.getExtras()
                .getString("className");
        System.out.println("area: " + alertArea);
        if (!TextUtils.isEmpty(alertArea)) {
            if (alertArea.equals("公共区")) {
                tvShowArea.setText(alertcClassName);
            } else if (alertArea.equals("未定义")) {
                tvShowArea.setText(alertArea);
            } else {
                tvShowArea.setText(alertArea + "-" + alertcClassName);
            }
            aleretClassId = data.getExtras().getInt("classId");
            alertGradeId = data.getExtras().getInt("gradeId");
            int areaId = data.getExtras().getInt("areaId");
            // Same remapping as in onActivityResult: 1 and 2 are swapped, 0 is kept, and any other
            // value keeps the previous id.
            if (areaId == 0) {
                alertAreaId = 0;
            }
            if (areaId == 1) {
                alertAreaId = 2;
            }
            if (areaId == 2) {
                alertAreaId = 1;
            }
            System.out.println("classId: " + aleretClassId);
            System.out.println("gradeId: " + alertGradeId);
            System.out.println("areaId: " + areaId);

        }

    }

    /*
        * create the QR code
        */
    private void createUidQRCode() {
        // Shows devUID as a QR image at size 100. An encoding failure is only printed, which
        // leaves the image view empty.
        try {
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(devUID, 100);
            iv_QRCode.setImageBitmap(qrCodeBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    private void findViews() {
        dev_uid = (TextView) findViewById(R.id.tv_uid_setting);
        tvFullName = (TextView) findViewById(R.id.tvFullName);
        advancedSetting = (RelativeLayout) findViewById(R.id.rl_advancedSetting);
        tvTipsIsConnected = (TextView) findViewById(R.id.tv_tips_isconnected);
        iv_QRCode = (ImageView) findViewById(R.id.iv_QR);
        rl_addDev = (RelativeLayout) findViewById(R.id.rl_addDev_setting);
        imageView = (ImageView) findViewById(R.id.iv_returnSetting);
        ivDevIcon = (ImageView) findViewById(R.id.iv_devIcon);
        etNickName = (EditText) findViewById(R.id.et_uid_devControl);
        etPassword = (EditText) findViewById(R.id.et_psw_devControl);
        tvShowArea = (TextView) findViewById(R.id.tvShowArea);
        btnSave = (Button) findViewById(R.id.btnSave);
    }

    /**
     * Runs on the thread that created the activity, so the camera callbacks can post here and the
     * UI is touched only from that thread. msg.what holds either a session or channel result code,
     * or an IO control type from receiveIOCtrlData.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String showStatus = "";
            Bundle data = msg.getData();
            // Only receiveIOCtrlData puts a data array in the bundle, and only case 819 reads it.
            byte[] msgData = data.getByteArray("data");

            // 1-8: connection states, 819: set password response
            switch (msg.what) {
                case 1:
                    showStatus = getText(R.string.connstus_connecting)
                            .toString();
                    break;
                case 2:
                    showStatus = getText(R.string.connstus_connected).toString();

                    break;
                case 3:
                    showStatus = getText(R.string.connstus_disconnect)
                            .toString();
                    break;
                case 4:
                    showStatus = getText(R.string.connstus_unknown_device)
                            .toString();
                    break;
                case 5:
                    showStatus = getText(R.string.connstus_wrong_password)
                            .toString();
                    break;
                case 6:
                    showStatus = getText(R.string.connstus_disconnect)
                            .toString();
                    break;
                case 8:
                    showStatus = getText(R.string.connstus_connection_failed)
                            .toString();
                    break;
                case 819:

                    // A first byte of 0 in the reply is treated as success and shows the toast.
                    if (msgData[0] == 0) {
                        Toast.makeText(
                                getApplicationContext(),
                                getText(R.string.tips_modify_security_code_ok)
                                        .toString(), Toast.LENGTH_SHORT).show();
                    }
                    System.out.println(getText(R.string.tips_modify_security_code_ok)
                            .toString());

                    break;
            }

            System.out.println(showStatus);
            // Codes with no case here, such as 7, leave showStatus empty and the label unchanged.
            if (!TextUtils.isEmpty(showStatus)) {
                tvTipsIsConnected.setText(showStatus);
                tvTipsIsConnected.invalidate();
            }
        }

    };

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel,
                                 Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel,
                                 long bitRate, int frameRate, int onlineNm, int frameCount,
                                 int incompleteFrameCount) {

    }

    /**
     * Callbacks from any other camera are ignored; the result code becomes the message type, with
     * an empty bundle.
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

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel,
                                   int resultCode) {
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", sessionChannel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel,
                                  int avIOCtrlMsgType, byte[] data) {
        // The IO control type becomes msg.what, so it shares the handler switch with the
        // connection codes.
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", sessionChannel);
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void receiveExtraInfo(Camera camera, int avChannel, int avStatus, int votage, int state) {

    }

    /**
     * Detaches from the camera so it stops calling back into a destroyed activity. Unregistering
     * is wrapped because registration may have failed in onCreate.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }

    /*
        * according the type of handle the error type to do again
        */
    @Override
    protected void doAgain(int type) {
        // For the three save error types, the whole comparison is run again. Steps that succeeded
        // have already changed the local row but not the dev* fields, so they are resent too.
        super.doAgain(type);
        switch (type) {
            case Config.HTTPCONFIG_SETTING_ALERTDEVNICKNAME:
            case Config.HTTPCONFIG_SETTING_ALERTDEVAREA:
            case Config.HTTPCONFIG_SETTING_ALERTDEVPASSWORD:
                alertDeviceInfo();
                break;
        }
    }


    /**
     * Closes the screen when the device is deleted, and applies a new area selection carried by a
     * sort broadcast.
     */
    class MySettingRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The two checks are independent, so an intent matches at most one action.
            if (intent.getAction().equals("ACTION_DEL_DEVICE")) {
                SettingActivity.this.finish();
            }
            if (intent.getAction().equals("ACTION_SORT_DEVICE")) {
                setData(intent);
            }
        }

    }
}
