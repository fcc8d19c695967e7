/*
 * Wraps a focusable PopupWindow that fills the screen with the given view and shows it at the
 * bottom of the anchor's window.
 */
package cn.bradalio.ppjy.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 全屏弹出窗口，内容由布局自己排在底部
 */
public class PopupWindowHelper {
	private PopupWindow mPopupWindow;

	public PopupWindowHelper(View view) {
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置背景后返回键可关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 从底部弹出
	 */
	public void showFromBottom(View anchor) {
		// Because the window matches its parent both ways, Gravity.BOTTOM with zero offsets leaves
		// the placement of the visible content to the layout.
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// The isShowing check lets dismiss be called when the popup is already closed.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
