/*
 * Builds one row of a single-choice list: a title on the left and a radio button on the right.
 * Because the row implements Checkable, a list in choice mode can set its state, and that state is
 * held by the radio button.
 */
package cn.bradalio.ppjy.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * 单选列表的一行：左边标题，右边单选按钮显示选中状态
 */
public class SingleView extends LinearLayout implements Checkable {
	private TextView mTitle;
	private RadioButton mRadioButton;

	public SingleView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The padding is 15 dp converted to pixels; at density 2.0 that is 30 px on each side.
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		mTitle = new TextView(context);
		mTitle.setTextSize(16);
		// A zero width with weight 1 lets the title take all the space the button leaves.
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// 选中状态由列表设置，按钮本身不响应点击
		mRadioButton = new RadioButton(context);
		mRadioButton.setClickable(false);
		mRadioButton.setFocusable(false);
		addView(mRadioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Checkable's three methods all read or change the radio button's own state, so the row keeps
	 * no flag of its own.
	 */
	@Override
	public void setChecked(boolean checked) {
		mRadioButton.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return mRadioButton.isChecked();
	}

	@Override
	public void toggle() {
		mRadioButton.toggle();
	}
}
