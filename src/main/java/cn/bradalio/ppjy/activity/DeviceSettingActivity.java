/*
 * Shows and edits the settings of one camera chosen by the UID and UUID extras. It finds the
 * matching MyCamera and DeviceInfo in FamilyActivity's shared static lists, registers itself as
 * the camera's listener, and sends two IO control requests, one for the Wi-Fi list and one for
 * update info. Replies arrive in receiveIOCtrlData and are wrapped in Messages keyed by their
 * type. The handler decodes those byte payloads into the Wi-Fi name and firmware fields and sets
 * the result field that the restart button reads. Nickname edits go from a dialog into tvNickName,
 * and the Save button writes them to the shared DeviceInfo and the database.
 */
package cn.bradalio.ppjy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.DeviceInfo;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.helper.UIHelper;
import cn.bradalio.ppjy.utils.StringUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

public class DeviceSettingActivity extends BaseDeviceManagerActivity {
    private TextView tvNickName, txtWiFiSSID, txtFirmwareVer;
    private ImageView ivQR;
    private RelativeLayout rlUpdateSys;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    /**
     * Shared entry from FamilyActivity.CameraList, or null when none matches; IO control requests
     * are sent only when it is set.
     */
    private MyCamera mCamera;
    /**
     * Shared entry from FamilyActivity.DeviceList, so setting NickName on it changes the same
     * object other screens read from that list.
     */
    private DeviceInfo mDevice;
    /**
     * Read from the intent in onCreate; devUID and devUUID must be present, because both lookups
     * call equalsIgnoreCase on them.
     */
    private String devUID, devUUID, devPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        TextView title = (TextView) findViewById(R.id.title_top);
        TextView tvUid = (TextView) findViewById(R.id.et_uid);
        tvNickName = (TextView) findViewById(R.id.et_nick);
        txtFirmwareVer = (TextView) findViewById(R.id.tv_firmware_version);
        rlUpdateSys = (RelativeLayout) findViewById(R.id.rl22_set);
        // Stays disabled until an update reply of at least 40 bytes reaches the handler.
        rlUpdateSys.setEnabled(false);
        txtWiFiSSID = (TextView) findViewById(R.id.tv_wifi_name);
        ivQR = (ImageView) findViewById(R.id.iv_QR);

        title.setText(R.string.title_device_set);

        Intent intent = this.getIntent();
        devUID = intent.getExtras().getString("dev_uid");
        devUUID = intent.getExtras().getString("dev_uuid");
        devPassword = intent.getExtras().getString("view_pwd");
        String devNickName = intent.getExtras().getString("dev_nickname");
        tvUid.setText(devUID);
        tvNickName.setText(devNickName);
        UIHelper.creatQRCodeImage(ivQR, devUID, 100);

        // Both UUID and UID must match, ignoring case, and the first match wins; registering this
        // activity as its listener is what routes the camera's replies into receiveIOCtrlData.
        for (MyCamera c : FamilyActivity.CameraList) {
            if (devUUID.equalsIgnoreCase(c.getUUID()) && devUID.equalsIgnoreCase(c.getUID())) {
                this.mCamera = c;
                this.mCamera.registerIOTCListener(this);
                break;
            }
        }

        // Same match rule over the device list; mDevice is the object updateDevNickName writes the
        // new name into.
        for (DeviceInfo device : FamilyActivity.DeviceList) {
            if (devUUID.equalsIgnoreCase(device.UUID) && devUID.equalsIgnoreCase(device.UID)) {
                mDevice = device;
                break;
            }
        }

        // request the Wi-Fi list and the firmware version
        if (this.mCamera != null) {
            // Each request goes out on channel 0, and its reply comes back through
            // receiveIOCtrlData into the handler.
            this.mCamera.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
        }
        if (this.mCamera != null) {
            // The reply to this request is decoded in the handler's case 8263, which sets result
            // and the firmware text.
            this.mCamera.sendIOCtrl(0, 8262, AVIOCTRLDEFs.SMsgAVIoctrlGetUpdateReq.parseContent(0));
        }

    }

    /**
     * Dispatches clicks for views wired in the layout; intent and bundle are built up front but
     * only the branches that start another activity use them.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_QR:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_qr, null);
                ImageView ivQr = (ImageView) layout.findViewById(R.id.qr);
                // Larger QR image for the dialog, half the window width, e.g. 540 on a screen 1080
                // wide.
                UIHelper.creatQRCodeImage(ivQr, devUID, StringUtil.getWindowWidth(this) / 2);
                builder.setView(layout);
                builder.setCancelable(true);
                AlertDialog dialog = null;
                if (dialog == null) {
                    dialog = builder.create();
                }
                dialog.show();
                break;
            case R.id.btnSave:
                // Save reads the name from tvNickName, so it stores whatever name the nick dialog
                // last put there, but not the enter_null placeholder.
                updateDevNickName();
                break;
            case R.id.rl11_set:
                showNickDialog();
                break;
            case R.id.rl20_set:
                // The password screen gets the same UUID and UID keys this activity was opened
                // with.
                bundle.putString("dev_uuid", this.devUUID);
                bundle.putString("dev_uid", this.devUID);
                intent.setClass(DeviceSettingActivity.this, AlertDevicePswActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl21_set:
                intent.setClass(DeviceSettingActivity.this, WifiSettingActivity.class);
                // Unlike the other screens, this one gets the UID and type 1 as separate extras
                // rather than through a bundle.
                intent.putExtra("dev_uid", this.devUID);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rl22_set:
                // Reachable only after an update reply has enabled the row.
                UIHelper.updateDeviceVersion(this, mCamera);
                break;
            case R.id.rl23_set:
                bundle.putString("dev_uuid", this.devUUID);
                bundle.putString("dev_uid", this.devUID);
                intent.setClass(DeviceSettingActivity.this, HardwareInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_restart:
                // result holds the second int of the last update reply: 1 and 3 start the update,
                // while 0 (no reply yet), 2 and any other value show the disabled toast.
                if (result == 1) {
                    UIHelper.updateDeviceVersion(this, mCamera);
                } else if (result == 2) {
                    Toast.makeText(this, getString(R.string.txtBtnUpdateDisable), Toast.LENGTH_SHORT).show();
                } else if (result == 3) {
                    UIHelper.updateDeviceVersion(this, mCamera);
                } else {
                    Toast.makeText(this, getString(R.string.txtBtnUpdateDisable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_return:
                this.finish();
                break;
        }
    }

    /**
     * The dialog field is built anew on each call, around the new etNick. The edited name is copied
     * into tvNickName only when the dialog is cancelled, and Save then persists it.
     */
    private void showNickDialog() {
        builder = new AlertDialog.Builder(DeviceSettingActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(R.layout.view_dev_nick, null);
        final EditText etNick = (EditText) rl.findViewById(R.id.etNick);
        // Prefills the editor with the current label text, which may be the enter_null placeholder
        // after an earlier empty edit.
        String nickName = tvNickName.getText().toString().trim();
        etNick.setText(nickName + "");

        builder.setView(rl);
        builder.setCancelable(true);
        // Only cancelling the dialog copies the text back; an empty entry puts the enter_null
        // placeholder there instead, which updateDevNickName later refuses to save.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                String newNickName = etNick.getText().toString().trim();
                if (!TextUtils.isEmpty(newNickName)) {
                    tvNickName.setText(newNickName);
                } else {
                    tvNickName.setText(getString(R.string.enter_null));
                }
            }
        });

        // Overwrites the dialog field, so it always refers to the most recently opened nick
        // dialog.
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Rejects an empty name or the placeholder with a toast; otherwise it updates the shared
     * DeviceInfo in memory and the database row for devUID, so the list and the stored record
     * agree.
     */
    private void updateDevNickName() {
        String newNickName = tvNickName.getText().toString().trim();
        if (TextUtils.isEmpty(newNickName) || newNickName.equals(getString(R.string.enter_null))) {
            Toast.makeText(DeviceSettingActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            mDevice.NickName = newNickName;
            //刷新数据库信息
            DatabaseManager manager = new DatabaseManager(DeviceSettingActivity.this, TApplication.db_name);
            manager.updateDeviceInfoByUID(devUID, newNickName);
            Toast.makeText(DeviceSettingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads a NUL-terminated byte field as text, one char per byte with no charset decoding:
     * {'A','B',0,'C'} gives "AB", and a field with no 0 byte uses all of its bytes.
     */
    private static String getString(byte[] s) {
        int i;
        StringBuilder sBuilder = new StringBuilder();
        for (i = 0; i < s.length; i++) {
            if (s[i] == 0)
                break;
            sBuilder.append((char) s[i]);
        }
        return sBuilder.toString();
    }

    /**
     * Update state from the last reply handled in case 8263; the restart button reads it.
     */
    int result = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] data;
            Bundle bundle = msg.getData();
            // Raw reply payload, put under "data" by receiveIOCtrlData.
            data = bundle.getByteArray("data");

            switch (msg.what) {
                case 833:
                    if (data == null || data.length < 4) {
                        break;
                    }
                    // Layout: a little-endian record count in bytes 0-3, then cnt records of
                    // defstructlen bytes each, starting at offset 4.
                    int cnt = Packet.byteArrayToInt_Little(data, 0);
                    int defstructlen = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    // Shows the none text first, so it stays when no record has a status from 1 to
                    // 4.
                    txtWiFiSSID.setText(getText(R.string.none));
                    txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    if (cnt > 0 && data.length >= 40) {
                        int pos = 4;
                        byte[] _ssid;
                        byte _mode;
                        byte _enctype;
                        byte _signal;
                        byte _status;

                        // Record i starts at 4 + i*defstructlen, e.g. 4 + 2*defstructlen for i =
                        // 2. The guard stops once that record's first 36 bytes would run past the
                        // end, and the long cast keeps the sum from overflowing int when cnt is
                        // large.
                        for (int i = 0; i < cnt && (long) i * defstructlen + pos + 36 <= data.length; i++) {

                            _ssid = new byte[32];
                            // Bytes 0-31 of a record are the SSID, followed by single bytes for
                            // mode, encryption type, signal and status.
                            System.arraycopy(data, i * defstructlen + pos, _ssid, 0, 32);
                            _mode = data[i * defstructlen + pos + 32];
                            _enctype = data[i * defstructlen + pos + 33];
                            _signal = data[i * defstructlen + pos + 34];
                            _status = data[i * defstructlen + pos + 35];

                            // Any status from 1 to 4 shows that record's SSID; the loop keeps
                            // going, so the last such record decides the text.
                            if (_status == 1) {
                                txtWiFiSSID.setText(getString(_ssid));
                                txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                            } else if (_status == 2) {
                                txtWiFiSSID.setText(getString(_ssid));
                                txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                            } else if (_status == 3) {
                                txtWiFiSSID.setText(getString(_ssid));
                                txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                            } else if (_status == 4) {
                                txtWiFiSSID.setText(getString(_ssid));
                                txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                            }
                        }
                    }
                    break;
                case 835:
                    // query the Wi-Fi list again once the device had time to reconnect
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DeviceSettingActivity.this.mCamera.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
                        }
                    }, 30000);
                    break;
                case 837: {
                    AVIOCTRLDEFs.SWifiAp.getTotalSize();

                    byte[] wssid;

                    // Needs 68 bytes: the SSID comes from bytes 0-31 and the status from index 67
                    // (33 + 34).
                    if (data == null || data.length < 33 + 34 + 1) {
                        break;
                    }
                    wssid = new byte[32];
                    System.arraycopy(data, 0, wssid, 0, 32);

                    byte _status = data[33 + 34];


                    // Statuses 0 through 4 show the SSID; any other value leaves the text as it
                    // was.
                    if (_status == 0) {
                        txtWiFiSSID.setText(getString(wssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 1) {
                        txtWiFiSSID.setText(getString(wssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 2) {
                        txtWiFiSSID.setText(getString(wssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 3) {
                        txtWiFiSSID.setText(getString(wssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 4) {
                        txtWiFiSSID.setText(getString(wssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    }
                    break;
                }
                case 839: {
                    AVIOCTRLDEFs.SWifiAp.getTotalSize();

                    byte[] mssid;

                    // Same shape as case 837 with a longer payload: at least 100 bytes, with the
                    // status at index 99 (33 + 66).
                    if (data == null || data.length < 33 + 66 + 1) {
                        break;
                    }
                    mssid = new byte[32];
                    System.arraycopy(data, 0, mssid, 0, 32);

                    byte _status = data[33 + 66];


                    if (_status == 0) {
                        txtWiFiSSID.setText(getString(mssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 1) {
                        txtWiFiSSID.setText(getString(mssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 2) {
                        txtWiFiSSID.setText(getString(mssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 3) {
                        txtWiFiSSID.setText(getString(mssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    } else if (_status == 4) {
                        txtWiFiSSID.setText(getString(mssid));
                        txtWiFiSSID.setTypeface(null, Typeface.BOLD);
                    }
                    break;
                }
                case 8263:

                    byte[] byteSys = new byte[16];
                    byte[] byteUi = new byte[16];
                    // Needs two little-endian ints, in bytes 0-3 and bytes 4-7; the second is kept
                    // in result.
                    if (data == null || data.length < 8) {
                        break;
                    }
                    int sys_current_version = Packet.byteArrayToInt_Little(data, 0);
                    result = Packet.byteArrayToInt_Little(data, 4);
                    // With at least 40 bytes, two 16-byte text fields follow: bytes 8-23 go into
                    // byteUi and bytes 24-39 into byteSys, which is shown as the firmware version
                    // and makes the update row clickable.
                    if (data.length >= 40) {
                        System.arraycopy(data, 8, byteUi, 0, 16);
                        System.arraycopy(data, 24, byteSys, 0, 16);
                        if (txtFirmwareVer != null) {
                            txtFirmwareVer.setText(getString(byteSys));
                            txtFirmwareVer.setTypeface(null, Typeface.NORMAL);

                        }
                        rlUpdateSys.setEnabled(true);
                    }
                    break;
                case 8205:

                    // The first little-endian int is the outcome: 0 shows the success tip and any
                    // other value the failure tip.
                    int rebootResult = Packet.byteArrayToInt_Little(data, 0);
                    if (rebootResult == 0) {
                        Toast.makeText(DeviceSettingActivity.this, DeviceSettingActivity.this.getText(R.string.tips_reboot_ok).toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DeviceSettingActivity.this, DeviceSettingActivity.this.getText(R.string.tips_reboot_fail).toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * These receive overrides only pass through to the base class; IO control data is the one
     * callback handled here.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        super.receiveFrameData(camera, avChannel, bmp);
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        super.receiveFrameInfo(camera, avChannel, bitRate, frameRate, onlineNm, frameCount, incompleteFrameCount);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        super.receiveSessionInfo(camera, resultCode);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        super.receiveChannelInfo(camera, avChannel, resultCode);
    }

    @Override
    public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {
        super.receiveExtraInfo(camera, avChannel, eventType, recvFrame, dispFrame);
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Ignores callbacks from any Camera other than the one matched in onCreate.
        if (mCamera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", avChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            // The IO control type becomes msg.what, which the handler switches on; the payload and
            // the channel travel in the bundle.
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);

        }
    }
}
