/*
 * Hooks for an activity: supply a layout id, set up its views, process data, and handle
 * destruction and resumption.
 */
package cn.bradalio.ppjy.activity;

import android.content.Context;
import android.view.View;

public interface IBaseActivity {

	/** 绑定布局 */
	int bindLayout();

	/** 初始化View */
	void initView(final View view);

	/** 数据处理 */
	void doBusiness(Context mContext);

	/** Activity销毁 */
	void destroy();

	/** Activity恢复 */
	void resume();

}
