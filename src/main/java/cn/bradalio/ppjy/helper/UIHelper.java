/*
 * Static screen helpers: they open the scanner, draw a QR code into an ImageView, confirm and send
 * reboot or upgrade commands to a camera, open recorded videos, and show dialogs that lead to
 * class linking or login. Dialogs are built anew on each call with the caller's context.
 * Navigation uses explicit Intents started from the given context.
 */
package cn.bradalio.ppjy.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.BabyInfoActivity;
import cn.bradalio.ppjy.activity.CaptureActivity;
import cn.bradalio.ppjy.activity.CheckVideoActivity;
import cn.bradalio.ppjy.activity.ConnectGradeActivity;
import cn.bradalio.ppjy.activity.LoginActivity;
import cn.bradalio.ppjy.encoding.EncodingHandler;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.view.CustomDialog;

import com.google.zxing.WriterException;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.File;

public class UIHelper {
    /**
     * Created again by each showConnectGradeDialog call, in the calling activity.
     */
    private static AlertDialog dialog;
    /**
     * Created again by each showPswErrorDialog call with the caller's context. Its title, message
     * and buttons are set on each call.
     */
    private static CustomDialog.Builder builder;
    /**
     * Request code 0, so the scan result comes back to the caller's onActivityResult with
     * requestCode 0.
     */
    public static void openScan(Activity mContext) {
        Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
        mContext.startActivityForResult(openCameraIntent, 0);
    }

    public static void creatQRCodeImage(ImageView qrCodeImage, String UID, int imageScreenWidth) {
        Bitmap CodeBitmap;
        try {
            // The QR image is drawn for UID at the given width; on a WriterException the trace is
            // printed and the ImageView is left unchanged.
            CodeBitmap = EncodingHandler.createQRCode(UID, imageScreenWidth);
            qrCodeImage.setImageBitmap(CodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public static void RestartDevice(final Activity mContext,final MyCamera mCamera) {
        // When the network check returns false, no dialog appears at all.
        if (NetworkUtil.checkNetWorkStatus(mContext)) {
            new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(mContext.getText(R.string.tips_warning))
                    .setMessage(mContext.getText(R.string.tips_isdevreboot))
                    .setPositiveButton(mContext.getText(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // The reboot request is built by AVIOCTRLDEFs; with no camera,
                                    // the confirm button only closes the dialog, as AlertDialog
                                    // buttons do by default.
                                    if (mCamera != null) {
                                        mCamera.sendIOCtrl(
                                                0,
                                                8204,
                                                AVIOCTRLDEFs.SMsgAVIoctrlSetDevRebootReq
                                                        .parseContent());
                                    }
                                }
                            })
                    .setNegativeButton(mContext.getText(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    /**
     * Unlike RestartDevice, this shows the confirmation without any network check.
     */
    public static void updateDeviceVersion(final Activity mContext,final MyCamera mCamera) {
        new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(mContext.getText(R.string.tips_warning))
                .setMessage(mContext.getText(R.string.tips_update_newversion))
                .setPositiveButton(mContext.getText(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Once the upgrade request is sent, a second dialog shows the
                                // upgrading warning; its OK button does nothing beyond closing it.
                                if (mCamera != null) {
                                    // 请求设备升级
                                    mCamera.sendIOCtrl(
                                            0,
                                            8262,
                                            AVIOCTRLDEFs.SMsgAVIoctrlGetUpdateReq
                                                    .parseContent(1));
                                    new AlertDialog.Builder(mContext)
                                            .setIcon(
                                                    android.R.drawable.ic_dialog_alert)
                                            .setTitle(
                                                    mContext.getText(R.string.tips_warning))
                                            .setMessage(
                                                    mContext.getText(R.string.tips_updateing_wraning))
                                            .setPositiveButton(
                                                    mContext.getText(R.string.ok),
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                        }
                                                    }).show();
                                }
                            }
                        })
                .setNegativeButton(mContext.getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            // Cancel only closes the dialog; no command is sent.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    public static void redirectToVideoList(Context context, String UID) {
        // Recordings for a device are looked up under the external storage root at
        // VideoRecord/UID.
        File folder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/VideoRecord" + "/" + UID);
        // File.list returns null when the folder is missing or is not a directory, so that case
        // also falls through to the toast.
        String[] allFiles = folder.list();
        if (allFiles !=null&&allFiles.length > 0) {
            Intent intent = new Intent(context,
                    CheckVideoActivity.class);
            // CheckVideoActivity receives the UID under "video" and the folder path under
            // "videos_path".
            intent.putExtra("video", UID);
            intent.putExtra("videos_path", folder.getAbsolutePath());
            context.startActivity(intent);

        } else {
            Toast.makeText(context, R.string.no_video, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 跳转到baby信息页面
     */
    public static void redirectToBabyInfo(Context context, String classId) {
        Intent intent = new Intent(context, BabyInfoActivity.class);
        // The class id is passed under the "classId" extra.
        intent.putExtra("classId", classId);
        context.startActivity(intent);
    }

    /**
     * 显示连接班级的dialog
     */
    public static void showConnectGradeDialog(final Activity context) {
        // This local builder shadows the static builder field within this method.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final RelativeLayout layout = (RelativeLayout) context.getLayoutInflater().inflate(R.layout
                .dialog_connect_grade, null);
        Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
        TextView message = (TextView) layout.findViewById(R.id.message);
        message.setText(context.getString(R.string.content_connect_grade));
        builder.setView(layout);
        // Back or an outside tap closes the dialog without opening ConnectGradeActivity.
        builder.setCancelable(true);
        // Built on each call, so it belongs to this activity and shows this call's layout.
        dialog = builder.create();
        // Showing before the listeners are attached still works, because they are set on the same
        // thread before any click can be handled.
        dialog.show();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field at click time, so it closes whichever dialog the latest
                // call stored.
                dialog.dismiss();
            }
        });
        // The negative button is the one that leads to ConnectGradeActivity, after closing the
        // dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(context, ConnectGradeActivity.class));
            }
        });
    }

    /**
     * Opens the same ConnectGradeActivity that the class-link dialog leads to.
     */
    public static void redirectToAddBaby(Context context) {
        Intent intent = new Intent(context, ConnectGradeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示密码错误Dialog
     */
    public static void showPswErrorDialog(final Context context) {
        // Created with this caller's context, so the dialog belongs to the calling activity.
        builder = new CustomDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("密码错误,请重新登录");
        // Confirm closes the dialog and opens LoginActivity; the Intent carries no new-task flag,
        // so context should be an Activity.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButtonTextColor(R.color.black);
        builder.setNegativeButtonTextColor(R.color.black);
        builder.setCancel(false);
        // A new dialog is built and shown from this call's settings.
        builder.create().show();
    }
}
