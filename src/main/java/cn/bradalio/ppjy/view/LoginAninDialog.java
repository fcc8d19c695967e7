/*
 * A centred AlertDialog that plays the animated loading.gif from the app assets inside a WebView.
 * The WebView is held only until the first dismiss, when it is blanked and released.
 */
package cn.bradalio.ppjy.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.bradalio.ppjy.R;

public class LoginAninDialog extends AlertDialog {
    private Context mContext;
    private LayoutInflater inflater;
    private WebView wv;
    private WindowManager.LayoutParams lp;

    public LoginAninDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.logindialog, null);
        wv=(WebView)layout.findViewById(R.id.wv);
        wv.loadDataWithBaseURL(null, "<center><img src='file:///android_asset/loading.gif'></center>","text/html","utf-8",null);
        setView(layout);
        // As in a plain dialog, dimAmount 0 stops the background from darkening and alpha 1 keeps
        // the window opaque.
        lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0;
        lp.alpha=1f;
        this.getWindow().setAttributes(lp);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // The WebView is released on the first dismiss
        if (wv != null) {
            wv.loadUrl("about:blank");
            wv.stopLoading();
            wv = null;
        }
    }
}
