/*
 * A centred dialog using R.style.Dialog that shows the inflated loadingdialog layout. It keeps its
 * text view so setLoadText can change the message while the dialog is in use.
 */
package cn.bradalio.ppjy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

public class LoadingDialog extends Dialog {
    private Context mContext;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    private TextView loadtext;
    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.loadingdialog, null);
        loadtext=(TextView)layout.findViewById(R.id.loading_text);
        setContentView(layout);
        // The window attributes are edited and then written back with setAttributes. A dimAmount
        // of 0 leaves the screen behind undarkened, and an alpha of 1 keeps the dialog fully
        // opaque.
        lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0;
        lp.alpha=1f;
        this.getWindow().setAttributes(lp);
    }
    public  void  setLoadText(String content)
    {
        loadtext.setText(content);
    }
}
