/*
 * Gives tab fragments one shared way to show the connect-to-class dialog for their host activity,
 * through UIHelper.
 */
package cn.bradalio.ppjy.fragment;

import android.app.Fragment;

import cn.bradalio.ppjy.helper.UIHelper;

/**
 * 首页Tab的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 未关联班级时,提示去关联班级
	 */
	protected void showConnectGradeDialog() {
		UIHelper.showConnectGradeDialog(getActivity());
	}
}
