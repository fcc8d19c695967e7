/*
 * Builds a titled message dialog with up to two buttons through a fluent Builder. The setters only
 * store values; create inflates the layout, fills in title and message, wires each button and
 * applies cancelability. The constructor is private, so dialogs come only from the Builder. A
 * button without text is hidden, and a button without a listener simply dismisses.
 */
package cn.bradalio.ppjy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

/**
 * 自定义对话框：标题、内容和左右两个按钮
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private int positiveButtonTextColor;// 颜色资源id，0为默认
		/**
		 * Works like the positive color: 0 keeps the layout's color.
		 */
		private int negativeButtonTextColor;
		/**
		 * Defaults to true, so create() without setCancel gives a cancelable dialog.
		 */
		private boolean cancel = true;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButtonTextColor(int colorRes) {
			this.positiveButtonTextColor = colorRes;
			return this;
		}

		public Builder setNegativeButtonTextColor(int colorRes) {
			this.negativeButtonTextColor = colorRes;
			return this;
		}

		/**
		 * 是否可以用返回键或点击外部取消
		 */
		public Builder setCancel(boolean cancel) {
			this.cancel = cancel;
			return this;
		}

		public CustomDialog create() {
			// Uses the value stored by setCancel, which stays true unless changed.
			return create(cancel);
		}

		/**
		 * @param cancelable 是否可以用返回键或点击外部取消
		 */
		public CustomDialog create(boolean cancelable) {
			// The layout must contain title, message, positiveButton and negativeButton views, or
			// findViewById returns null and the calls below throw.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(android.R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonTextColor, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonTextColor, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			// The cancelable argument overrides any value from setCancel.
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * 没有文字的按钮不显示；没有监听时点击只关闭对话框
		 */
		private void setButton(final CustomDialog dialog, Button button, String text, int colorRes,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows it, blank.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			if (colorRes != 0) {
				// Zero leaves the layout's own color; any other value is read as a color resource
				// id.
				button.setTextColor(context.getResources().getColor(colorRes));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// When a listener exists the dialog stays open, so the listener must
						// dismiss it itself; which tells it BUTTON_POSITIVE or BUTTON_NEGATIVE.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
