/*
 * Builds a dialog from a layout with two image buttons. Each button press goes to an optional
 * listener, and the dialog then closes whichever button is pressed.
 */
package cn.bradalio.ppjy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.bradalio.ppjy.R;

public class CartonDialog extends Dialog {

	private LayoutInflater inflater;
	private Context mContext;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Null until setCartonListener is called, so a click before that only dismisses the dialog.
	 */
	private CartonListener cartonListener;

	public CartonDialog(Context context) {
		super(context,R.style.Dialog);// 后面这个是应用自定义的对话框样式
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the inflater does not apply the root view's layout
		// attributes.
		View promptsView = inflater.inflate(R.layout.cartondialog, null);
		ImageButton ivLeft = (ImageButton) promptsView.findViewById(R.id.ivLeft);
		ImageButton ivRight = (ImageButton) promptsView.findViewById(R.id.ivRight);

		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartonListener != null){
					cartonListener.leftClick();
				}
				// Dismissal comes after the callback, so the listener runs while the dialog is
				// still showing.
				dismiss();
			}
		});
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cartonListener != null){
					cartonListener.rightClick();
				}
				dismiss();
			}
		});
		setContentView(promptsView);
	}

	public void setCartonListener(CartonListener cartonListener) {
		this.cartonListener = cartonListener;
	}

	/**
	 * leftClick is called for ivLeft and rightClick for ivRight.
	 */
	public interface CartonListener{
		public void leftClick();
		public void rightClick();
	}
}
