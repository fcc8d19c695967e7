/*
 * Static helpers that show dialogs. One ProgressDialog is kept in a static field and reused while
 * it belongs to the same context. dismissDialog closes it and clears the field, so the next
 * showDialog builds a fresh one. creatAlertDialog shows a login-failure alert with a custom title
 * and two buttons that both just close it.
 */
package cn.bradalio.ppjy.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

/**
 * 弹出的对话框的工具类
 */
public class DialogUtil {

	private static ProgressDialog dialog = null;
	private static AlertDialog.Builder alertDialog = null;
	public static void showDialog(Context context, String message) {
		// The dialog's context is cast to a wrapper, and its base context is compared with the
		// caller's context. A different context gets a new dialog, so a dialog is not shown on
		// another activity's window.
		if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context)
			dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.show();
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
			// With the field cleared, the next showDialog always creates a new dialog.
			dialog = null;
		}
	}
	@SuppressLint("NewApi")
	public static void creatAlertDialog(Context context){
		alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        View layout = LayoutInflater.from(context).inflate(R.layout.msg_dialog, null);  
        Button mbtnOK = (Button)layout.findViewById(R.id.btnOK);
        Button mbtnCancel = (Button)layout.findViewById(R.id.btnCancel);
        TextView mtitle = new TextView(context);
        mtitle.setText("登录失败");
        // The title height is 60 pixels.
        mtitle.setHeight(60);
        mtitle.setGravity(Gravity.CENTER);
        // show() returns the created dialog. It is kept final so the button listener can close it.
        final AlertDialog shown = alertDialog.setCustomTitle(mtitle).setView(layout).show();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shown.dismiss();
            }
        };
        mbtnOK.setOnClickListener(close);
        mbtnCancel.setOnClickListener(close);
		
	}
}
