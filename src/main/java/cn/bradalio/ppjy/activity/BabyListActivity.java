/*
 * Lists a user's babies and lets each one be set as current, deleted or opened in detail.
 * updateAllBabyList loads every baby from the server, sorts them by major in descending order and
 * fills a second list with audit entries parsed from the same array. A long press shows a popup
 * whose buttons call set2CurrentBaby or deleteBaby for that row; both change the shared list only
 * after the server returns status 1. Avatar edits come back from the detail screen through
 * onActivityResult. quit returns result 1005 with a flag and, when the first baby changed, the
 * baby now at index 0.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.BabyAuditListAdapter;
import cn.bradalio.ppjy.adapter.BabyListAdapter;
import cn.bradalio.ppjy.entity.AuditBabyInfo;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.PopupWindowHelper;
import cn.bradalio.ppjy.helper.UIHelper;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyListActivity extends BaseActivity {

	private ListView lv;
	private BabyListAdapter adapter;
	private ArrayList<BabyInfo> list;
	private ListView lvAudit;
	private BabyAuditListAdapter auditAdapter;
	private PopupWindowHelper popupWindowHelper;
	/**
	 * Becomes true when the baby at index 0 changes or its avatar is edited; quit then returns
	 * list.get(0) to the caller.
	 */
	private boolean isSetCurrent;
	
	/**
	 * Orders by major, highest first: comparing majors 0 and 1 gives 1 - 0 = 1, which is above
	 * zero, so the baby with major 1 sorts ahead.
	 */
	Comparator<BabyInfo> comparator=new Comparator<BabyInfo>() {
		@Override
		public int compare(BabyInfo baby1, BabyInfo baby2) {
			return baby2.getMajor()-baby1.getMajor();
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_list);
		TextView tvTitle=(TextView) findViewById(R.id.title_top);
		tvTitle.setText(R.string.title_baby_list);
		
		
		
		lv=(ListView) findViewById(R.id.lvBabyList);
		lvAudit=(ListView) findViewById(R.id.lvBabyListAudit);
		updateAllBabyList();
	
		
		
		lv.setOnItemLongClickListener(new LongItemClickListener());

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent=new Intent(BabyListActivity.this, BabyInfoDetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("position", position);
				// The whole item is passed along with its position; the position comes back in
				// onActivityResult to find the row to update.
				bundle.putSerializable("babyInfo",list.get(position));
				intent.putExtras(bundle);
				// Request code 1006 is matched in onActivityResult together with result code 1007.
				startActivityForResult(intent,1006);
			}
		});

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// popupWindowHelper is created on the first long press, so this dismiss assumes a
			// popup has already been shown.
			popupWindowHelper.dismiss();
			break;
		case R.id.btnAddBaby:
			UIHelper.redirectToAddBaby(BabyListActivity.this);
			break;
		case R.id.root:
			popupWindowHelper.dismiss();
			break;
		case R.id.iv_return:
			quit();
			
			break;
		}
	}
	
	/**
	 * 指定为当前宝宝
	 * @param position
	 */
	private void set2CurrentBaby(final int position){
		OkHttpClientManager.postAsyn("http://www.app.example:3003/setCurrentBaby",
				  new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("baby", list.get(position).getId()+"")},
		                new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								
							}
		                	
							@Override
							public void onResponse(String response) {
								System.out.println("指定当前宝宝"+response);
								try {
									JSONObject jsonObj=new JSONObject(response);
									int status=jsonObj.getInt("status");
									if(status==1){
										isSetCurrent=true;
										
										// Moves the chosen baby to the front: inserting at index 0
										// shifts the old entry to position+1, which is then
										// removed. For example, [A,B,C] with position 2 becomes
										// [C,A,B,C] and then [C,A,B].
										list.add(0,list.get(position));
										list.remove(position+1);
										adapter.notifyDataSetChanged();
									}else{
										errorHandle(jsonObj,Config.HTTPCONFIG_SETCURRENTBABY);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}

		                });
	}
	
	/**
	 * 删除宝宝
	 * @param position
	 */
	private void deleteBaby(final int position){
		
		OkHttpClientManager.postAsyn("http://www.app.example:3003/removeBaby",
				  new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("baby", list.get(position).getId()+"")},
		                new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								
							}
		                	
							@Override
							public void onResponse(String response) {
								System.out.println("删除宝宝"+response);
								try {
									JSONObject jsonObj=new JSONObject(response);
									int status=jsonObj.getInt("status");
									if(status==1){
										// position is the index captured at the long press, so the
										// list must not be reordered in between or a different row
										// is removed.
										list.remove(position);
										adapter.notifyDataSetChanged();
									}else{
										errorHandle(jsonObj,Config.HTTPCONFIG_REMOVEBABY);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}

		                });
	
	}
	
	/**
	 * 对宝宝列表进行排序
	 * @param babyInfos
	 */
	private void sortListGrade(ArrayList<BabyInfo> babyInfos) {
		// Collections.sort is stable, so babies with equal major keep the order the server sent.
		Collections.sort(babyInfos,comparator);
		for(int i=0;i<babyInfos.size();i++){
			System.out.println(babyInfos.get(i).toString());
		}
	}
	
	
	/**
	 * 长按列表,操作类
	 *
	 */
	class LongItemClickListener implements  AdapterView.OnItemLongClickListener{
		
		private View popView;
		private Button btnSet;
		private Button btnDel;
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			 // The popup view and its buttons are built once and reused; later presses only change
			 // button visibility and listeners.
			 if(popupWindowHelper==null){
				    popView=LayoutInflater.from(BabyListActivity.this).inflate(
							R.layout.pop_baby_list, null);
					btnSet=(Button) popView.findViewById(R.id.set);
					btnDel=(Button) popView.findViewById(R.id.del);
					popupWindowHelper=new PopupWindowHelper(popView);
		    }
			//默认第一项不能删除和指定
			if(position==0){
				btnSet.setVisibility(View.GONE);
				btnDel.setVisibility(View.GONE);
			}else{
				btnSet.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.VISIBLE);
			}
			// The listeners are replaced on every press so they capture this press's position.
			btnSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					set2CurrentBaby(position);
					popupWindowHelper.dismiss();
				}
			});
			
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteBaby(position);
					popupWindowHelper.dismiss();
				}
			});
			popupWindowHelper.showFromBottom(view);
			
			// Returning true consumes the long press, so the ordinary item click does not also
			// fire.
			return true;
		}
	}




	
	/**
	 * 更新列表
	 */
	public void updateAllBabyList(){
		OkHttpClientManager.getAsyn("http://www.app.example:3003/queryAllBabyInfo",new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				
			}
			
			@Override
			public void onResponse(String response) {
				System.out.println("宝宝列表"+response);
				try {
					JSONObject jsonObj=new JSONObject(response);
					int status=jsonObj.getInt("status");
					if(status==1){
						JSONArray jsonArray=jsonObj.getJSONArray("data");
						// The list is replaced outright, but the adapter is set only when the new
						// list is non-empty; an empty result leaves any earlier adapter in place.
						list=BabyInfo.getBabyInfoAllList(jsonArray);
						if(list!=null&&list.size()!=0){
							//对列表排序
							sortListGrade(list);
							adapter=new BabyListAdapter(BabyListActivity.this, list);
							lv.setAdapter(adapter);
						}
						//绑定的宝宝
						ArrayList<AuditBabyInfo> auditList=AuditBabyInfo.getAuditBabyInfoAllList(jsonArray);
						if(auditList!=null&&auditList.size()!=0){
							auditAdapter=new BabyAuditListAdapter(BabyListActivity.this,auditList);
							lvAudit.setAdapter(auditAdapter);
						}
						
						
					}else{
						
						errorHandle(jsonObj, Config.HTTPCONFIG_BABYLIST);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
				
			}

		});
	}
	
	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		// Only a retry of the list query is handled here; other types get the superclass handling
		// alone.
		if(type==Config.HTTPCONFIG_BABYLIST){
			updateAllBabyList();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==event.KEYCODE_BACK){
			quit();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void quit(){
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("setCurrentBaby", isSetCurrent);
		// list.get(0) is included only after the first baby changed, as the baby now at the front.
		if(isSetCurrent){
			mBundle.putSerializable("babyInfo",list.get(0));
		}
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		setResult(1005, mIntent);
		finish();	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1006){
        	// Only edits flagged "alert" are applied: the returned avatar is copied into the row
        	// at the returned position. Editing row 0 also sets isSetCurrent, so quit returns the
        	// updated first baby.
        	if(resultCode==1007&&data.getExtras().getBoolean("alert")){
				int pos=data.getExtras().getInt("position");
				BabyInfo alertBabyInfo=(BabyInfo) data.getSerializableExtra("babyInfo");
				if(pos==0){
					isSetCurrent=true;
				}
				list.get(pos).setAvatar(alertBabyInfo.getAvatar());
				adapter.notifyDataSetChanged();
        	}
        }

	}
	

}
