/*
 * Control panel shown inside LiveViewActivity: one button switches the host to landscape and asks
 * it to rebuild its layout, and a radio group picks video quality. High, medium and low map to 1,
 * 3 and 5. Each accepted selection cancels a still-running SwitchAsyncTask and starts a new one
 * with that value. Selections made within 500 ms of the last accepted one are dropped by
 * isFastDoubleClick.
 */
package cn.bradalio.ppjy.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.LiveViewActivity;

public class VideoCtrFragment extends Fragment {
	private View view;
	private RadioGroup group;
	private RadioButton btnH,btnM,btnL; 
	private int videoQualita=3; //画质：高1，中3，低5
	private SwitchAsyncTask task;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ctr, null);
		ImageView landScreen=(ImageView) view.findViewById(R.id.iv_landSceen); //点击横屏按钮
		findviews(); //查找按钮，并设置中清晰
		landScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host must be a LiveViewActivity, otherwise the cast below throws; the
				// orientation is requested before the host rebuilds its views.
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	//设置横屏			
				((LiveViewActivity)getActivity()).setupViewInLandscapeLayout();
			}
		});
		return view;
	}
	
	private void findviews() {
		group=(RadioGroup) view.findViewById(R.id.radioGroup_video_control);
		btnH=(RadioButton) view.findViewById(R.id.btn_mode_h);
		btnM=(RadioButton) view.findViewById(R.id.btn_mode_m);
		btnL=(RadioButton) view.findViewById(R.id.btn_mode_l);
		// Medium is checked before the listener is attached, so this initial selection starts no
		// task.
		btnM.setChecked(true);  //设置中清晰
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A rejected selection still moves the radio check, but videoQualita and the
				// running task stay as they were.
				if(isFastDoubleClick()){
					Log.e("tag", "快速点击");
					return;
				}
					
				switch (checkedId) {
					case R.id.btn_mode_h:
						videoQualita=1;
						break;
					case R.id.btn_mode_m:
						videoQualita=3;
						break;
					case R.id.btn_mode_l:
						videoQualita=5;
						break;
				default:
					break;
				}
				System.out.println("视频质量videoQualita: "+videoQualita);
				// An AsyncTask instance can run only once, so every selection creates a new task
				// after cancelling any running one.
				if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
					System.out.println("任务还在运行");
				    task.cancel(true);
				}
				task=new SwitchAsyncTask();
				task.execute(videoQualita);
			}
		});
	}
	
	/**
	 * 切换画质异步任务
	 */
	public class SwitchAsyncTask extends AsyncTask<Integer, Void, Void>{
         @Override
         protected Void doInBackground(Integer... params) {
        	 if(isCancelled()){
					System.out.println("我正在取消了，大哥");
				}
        	 return null;
         }

         @Override
         protected void onPostExecute(Void result) {
         }
	}
	
	private long lastClickTime; 
	/**
	 * lastClickTime starts at 0, so the first call passes, and it is updated only on accepted
	 * calls. For example, a selection accepted at 1000 ms and another at 1300 ms gives a gap of
	 * 300, which is rejected; one at 1600 ms gives 600 and is accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
}
