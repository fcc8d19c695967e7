package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the EaseUI kit's title bar (com.easemob.easeui.widget.EaseTitleBar): the app
 * names it only as a field type (ContactActivity), so a plain View usable from layout XML.
 */
public class EaseTitleBar extends View {

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
