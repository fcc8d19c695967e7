/*
 * Builds a full-width popup menu for a fragment from a layout with three clickable areas. The
 * constructor inflates the view, makes this object the click listener of each area, and wraps the
 * view in a PopupWindow whose height the caller gives. The caller gets the window from getMenu and
 * decides where to show it. Each click first closes the window if it is showing. It then either
 * does nothing more, starts a screen chosen by the user's role, or opens a web page.
 */
package cn.bradalio.ppjy.menu;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.AddDeviceActivity;
import cn.bradalio.ppjy.activity.AddInviteCodeActivity;
import cn.bradalio.ppjy.application.TApplication;

public class MySimplePopMenu implements View.OnClickListener{

	private PopupWindow popupWindow;
	private Fragment fragment;

	/**
	 * height goes straight to setHeight, so it is either pixels or a LayoutParams constant.
	 */
	public MySimplePopMenu(Fragment fragment,int height) {
		this.fragment = fragment;
		View menuView = initMenuView(fragment);
		popupWindow = new PopupWindow(menuView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(height);
		popupWindow.setAnimationStyle(R.style.PopAnimation);
	}

	private View initMenuView(Fragment fragment) {
		// The fragment must already be attached to an activity, because getActivity supplies the
		// inflater.
		View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.my_simple_popuwindow_menu, null);
		// A tap on the ll_menu area only closes the menu.
		view.findViewById(R.id.ll_menu).setOnClickListener(this);
		view.findViewById(R.id.rl_addtv).setOnClickListener(this);
		view.findViewById(R.id.rl_market).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_menu:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;
			case R.id.rl_addtv:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				Log.e("MySimplePopMenu",TApplication.role);
				// For role "0", the invite code screen starts with request code 1, so its result
				// returns to the fragment's onActivityResult. Any other role opens the add-device
				// screen with no result. TApplication.role must be non-null, since equals is
				// called on it.
				if (TApplication.role.equals("0")) {
					Intent intent = new Intent(fragment.getActivity(), AddInviteCodeActivity.class);
					System.out.println("menu");
					fragment.startActivityForResult(intent, 1);
				} else {
					fragment.startActivity(new Intent(fragment.getActivity(), AddDeviceActivity.class));
				}

				break;
			case R.id.rl_market:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// A VIEW intent carrying a web address lets the system pick an app, such as a
				// browser, to open the page.
				Intent intent= new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://mp.weixin.qq.com/bizmall/mallshelf?t=mall/list&biz=YOUR_BIZ_ID&shelf_id=1&showwxpaytitle=1&scene=1&from=singlemessage&isappinstalled=0&uin=YOUR_UIN&key=YOUR_KEY");
				intent.setData(content_url);
				fragment.startActivity(intent);
				break;
			default:
				break;
		}
	}

	public PopupWindow getMenu() {
		return popupWindow;
	}
}
