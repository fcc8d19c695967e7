/*
 * Collects a camera's UID, security code and nickname, validates them, stores the device and
 * announces it to the rest of the app. The UID can be typed, filled from a barcode scan result in
 * onActivityResult, or picked from a LAN search. That search runs Camera.SearchLAN on a worker
 * thread and lists the results in a bottom dialog. On commit, confirmOk checks the fields in a
 * fixed order, rejects a UID already in FamilyActivity.CameraList and writes a row through
 * DatabaseManager. It then sends the ACTION_ADD_FAMILY_DEVICE broadcast and, when the caller
 * passed access 1, also returns the same data as the activity result.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.SearchLanAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.entity.SearchLanInfo;
import cn.bradalio.ppjy.helper.UIHelper;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 添加视频
 */
public class AddFamilyDevActivity extends BaseDeviceManagerActivity {
    private static final int REQUEST_TO_AREAFIRACTIVITY = 2010;
    private EditText etUID;
    private EditText edtSecurityCode;
    private ListView listResult;
    private EditText etDevName;
    private LinearLayout rootView;
    private PopupWindow pop;
    private PopupWindow popupWindow;
    /**
     * Copied from the launch extras in onCreate; only the value 1 makes confirmOk set an activity
     * result in addition to sending the broadcast.
     */
    private int access;
    private String tag = "AddDeviceActivity";
    /**
     * Holds the latest LAN search results; it is cleared at the start of each search, filled by
     * the worker thread and indexed by position when the user picks a row.
     */
    private List<SearchLanInfo> list = new ArrayList<SearchLanInfo>();
    /**
     * Request code matched in onActivityResult for the scan result.
     */
    private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_dev);
        // Requires the launching intent to carry an extras bundle; a missing access key reads as
        // 0, so only the broadcast is sent.
        access = getIntent().getExtras().getInt("access");
        // findViews must run before filterName, which attaches its watcher to etDevName.
        findViews();
        initView();
        filterName();
    }

    @Override
    protected void initView() {
        View popView = this.getLayoutInflater().inflate(R.layout.activity_pop_dialog_menu, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }


    /**
     * Keeps the nickname filtered and capped at 12 characters.
     */
    private void filterName() {
        etDevName.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int mMaxLenth = 12;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every change reruns StringUtil.stringFilter on the whole text; when filtering
                // alters it, setText replaces the text and fires this watcher again.
                cou = before + count;
                String oldValue = etDevName.getText().toString();
                String newValue = StringUtil.stringFilter(oldValue);
                if (!oldValue.equals(newValue))
                    etDevName.setText(newValue);

                // Moving the cursor to the end makes the selection end equal the text length,
                // which afterTextChanged relies on when it trims.
                etDevName.setSelection(etDevName.length());
                cou = etDevName.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing a 13th character leaves cou at 13 and the cursor at 13, so
                // delete(12, 13) removes it and the text returns to 12 characters.
                if (cou > mMaxLenth) {
                    selectionEnd = etDevName.getSelectionEnd();
                    s.delete(mMaxLenth, selectionEnd);
                }
            }
        });
    }

    private void findViews() {
        ((TextView) findViewById(R.id.title_top)).setText("添加视频");
        etUID = (EditText) findViewById(R.id.edtUID);
        edtSecurityCode = (EditText) findViewById(R.id.edtSecurityCode);
        etDevName = (EditText) findViewById(R.id.edtNickName);
        rootView = (LinearLayout) findViewById(R.id.rootView);

    }

    /**
     * Dispatches by view id to scan, commit, back or LAN search.
     */
    public void onClick(View vx) {
        switch (vx.getId()) {
            case R.id.btnScan:
                UIHelper.openScan(AddFamilyDevActivity.this);
                break;
            case R.id.btn_commit_addVideo:
                confirmOk();
                break;

            case R.id.iv_return:
                finish();
                break;
            case R.id.btnSearch:
                search();
                break;

        }

    }

    /**
     * Each failed check shows one toast and leaves the screen open.
     */
    private void confirmOk() {
        String dev_nickname = etDevName.getText().toString();
        String dev_uid = etUID.getText().toString().trim();

        // The view account is fixed to admin; only the password comes from the form.
        String view_acc = "admin";
        String view_pwd = edtSecurityCode.getText().toString().trim();
        int video_quality = 0;
        int channel = 0;

        if (TextUtils.isEmpty(dev_uid)){
            ToastUtil.show(this, getString(R.string.enter_device_uid));

        } else if (dev_uid.length() != 20) {
            ToastUtil.show(this, getString(R.string.uid_length_limit));
        } else if (TextUtils.isEmpty(view_pwd)) {
            ToastUtil.show(this, getString(R.string.enter_code));
        } else if (!JudgeUtil.judgeIsCode(view_pwd)) {
            ToastUtil.show(this, getString(R.string.psw_format_wrong));
        } else if (TextUtils.isEmpty(dev_nickname)) {
            ToastUtil.show(this, getString(R.string.enter_device_nick));
        } else {
            if (!JudgeUtil.judgeMatchName(dev_nickname)) {
                ToastUtil.show(this, getString(R.string.nick_format_wrong));
                return;
            } else {
                boolean uidExist=false;
                // The duplicate check is case-insensitive against the cameras FamilyActivity
                // already holds, so two UIDs that differ only in case count as the same device.
                for(MyCamera camera: FamilyActivity.CameraList){
                    if(dev_uid.equalsIgnoreCase(camera.getUID())){
                        uidExist=true;
                        break;
                    }
                }
                if(uidExist){
                    ToastUtil.show(this, getString(R.string.tips_add_camera_duplicated));
                    return;
                }

            }
            DatabaseManager db_manager = new DatabaseManager(this, TApplication.db_name);
            // The returned row id goes into the bundle so receivers can refer to the stored
            // record.
            long db_id = db_manager.addDevice(dev_nickname, dev_uid, "", "", view_acc, view_pwd, 3, channel);

            Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(),
                    Toast.LENGTH_SHORT).show();

            // Receivers of the broadcast and the calling activity read these keys and values.
            Bundle bundle = new Bundle();
            bundle.putLong("db_id", db_id);
            bundle.putString("dev_nickname", dev_nickname);
            bundle.putString("dev_uid", dev_uid);
            bundle.putString("dev_name", "");
            bundle.putString("dev_pwd", "");
            bundle.putString("view_acc", view_acc);
            bundle.putString("view_pwd", view_pwd);
            bundle.putInt("video_quality", video_quality);
            bundle.putInt("camera_channel", 0);

            //返回
            Intent data = new Intent();
            data.putExtras(bundle);
            data.setAction("ACTION_ADD_FAMILY_DEVICE");
            // The broadcast goes out on every successful add, whatever the value of access.
            sendBroadcast(data);
            if (access == 1) {
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the LAN result popup; a tap on its root area or its cancel button closes it through
     * dismissPopWindow, which needs this method to have run first.
     */
    private void initPopView() {
        View popView = this.getLayoutInflater().inflate(R.layout.pop_lansearch, null);
        listResult = (ListView) popView.findViewById(R.id.lv_search_result);
        Button cancel = (Button) popView.findViewById(R.id.cancel_search);
        LinearLayout rootView = (LinearLayout) popView.findViewById(R.id.pop_search);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    private void dismissPopWindow() {
        if (pop.isShowing()) pop.dismiss();
    }

    private void dismissPop() {
        if (popupWindow.isShowing()) popupWindow.dismiss();
    }

    private void search() {

        // Shows the loading dialog, prepares a result dialog anchored to the bottom, then searches
        // the LAN on a worker thread.
        final Dialog dialog = createCustomDialog(getString(R.string.inSearching));
        if (dialog != null) {
            dialog.show();
        }
        AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        final AlertDialog dlg = ab.create();
        Window window = dlg.getWindow();
        View view = dlg.getLayoutInflater().inflate(R.layout.dialog_search, null);
        dlg.setView(view);
        window.setGravity(Gravity.BOTTOM);
        final ListView lstSearchResult = (ListView) view.findViewById(R.id.lv_searchLan);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel_searchLan);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Cleared on the main thread before the worker starts, so each search begins from an empty
        // list.
        list.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A blocking call, hence the worker thread; each response's UID and IP are
                    // turned into trimmed strings.
                    st_LanSearchInfo[] arrResp = Camera.SearchLAN();
                    if (arrResp != null && arrResp.length > 0) {
                        for (st_LanSearchInfo resp : arrResp) {
                            list.add(new SearchLanInfo(new String(resp.UID).trim(), new String(resp.IP).trim()));
                        }
                        // Results are shown only if the loading dialog is still open; if the user
                        // closed it first, the list is filled but no result dialog appears.
                        if (dialog.isShowing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    SearchLanAdapter adapter = new SearchLanAdapter(AddFamilyDevActivity.this, list);
                                    lstSearchResult.setAdapter(adapter);
                                    lstSearchResult.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Picking a row copies its UID into the UID field and
                                            // closes the result dialog.
                                            etUID.setText(list.get(position).getUID());
                                            dlg.dismiss();
                                        }


                                    });

                                    dlg.show();

                                }
                            });

                        }


                    }
                } catch (Exception e) {
                    ExceptionUtil.handleException(e);
                }
                // Runs after every search, with or without results or an exception, so the loading
                // dialog is closed at the end.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });


            }
        }).start();

    }

    private boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 扫描二维码/条形码返回
        if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK) {
            Bundle mBundle = data.getExtras();
            String scanResult = mBundle.getString("result");
            etUID.setText(scanResult);
        }
    }

    /**
     * Description:自定义进度对话框
     *
     * @return Dialog
     */
    private Dialog createCustomDialog(String tips) {

        // 加载dialog的布局文件
        View v = LayoutInflater.from(this).inflate(
                R.layout.dialog_ios_style, null);
        // The dialog's content view is the inner dialog_view layout, filled to the window, and the
        // image spins with load_anim while the dialog is up.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(tips);// 设置加载信息
        Button btn = (Button) v.findViewById(R.id.btn_loading_cancel);

        Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.load_anim); //加载动画

        img.setAnimation(rotateAnimation);

        // Uses the loading_dialog style and ignores touches outside; the cancel button closes it.
        final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (loadingDialog != null || loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }

            }
        });

        return loadingDialog;

    }
}
