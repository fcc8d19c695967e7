/*
 * Fills the live-view info panel from the host's intent: the device nickname, a fixed "已联机"
 * status, the online count with a default of 0 and a fixed "好" network state. A toast shows "not
 * null" or "null" depending on whether the count is non-zero. mHandler later replaces the count
 * when a message with what 99 carries "mOnlineNm". liveActivity is cast from the host in onAttach
 * and again in onCreateView.
 */
package cn.bradalio.ppjy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.LiveViewActivity;
import cn.bradalio.ppjy.utils.ToastUtil;

public class VideoMsgFragment extends Fragment{
     
		private View view;
		private TextView name,status,count,statusWatch;	
		private LiveViewActivity liveActivity;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view=inflater.inflate(R.layout.fragment_msg, null);
			liveActivity=(LiveViewActivity) getActivity();
			findviews();
			settext();
			return view;
		}	
		
		/**
		 * The count is read from each message's bundle before the switch, and a missing key gives
		 * 0. The count view is set in findviews, so a message 99 must arrive only after
		 * onCreateView.
		 */
		private Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				int num =msg.getData().getInt("mOnlineNm");
				switch (msg.what) {	
				case 99:
                     count.setText(num+"");
					break;

				default:
					break;
				}
			}
		};
		
		private void settext() {
			
		}

		private void findviews() {
			name=(TextView) view.findViewById(R.id.tv_video_name);
			status=(TextView) view.findViewById(R.id.tv_status);
			count=(TextView) view.findViewById(R.id.tv_count_online);
			statusWatch=(TextView) view.findViewById(R.id.tv_status_watch);
			String mDevName = getActivity().getIntent().getStringExtra("dev_nickname");
			// A missing "onlineNum" extra and an explicit 0 are treated the same, shown as "0".
			int onlineNum =getActivity().getIntent().getIntExtra("onlineNum",0);
			name.setText(mDevName);  //设置摄像头名称
			status.setText("已联机");  //设置当前设备连接状态 状态
			if(onlineNum!=0){
		    	 count.setText(onlineNum+"");
		         ToastUtil.show(getActivity(), "not null");
			}else{
				count.setText("0");
				ToastUtil.show(getActivity(), "null");
			}
			statusWatch.setText("好");  //设置当前网络状态			
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			liveActivity=(LiveViewActivity) activity;
		}

	
}
