/*
 * Shows the list of packages offered for purchase. onCreate creates the empty list, finds the
 * ListView and calls queryTaoCan to fetch the packages. On status 1 each JSON entry becomes a
 * TaoCan, with its raw JSON kept as combo and its paths split into image paths, and the adapter is
 * set once the list has entries. An errno of 1011 logs in again with the stored credentials and
 * repeats the query, and other errors show the server's responseText. Tapping a package opens the
 * detail screen, and the buy button opens the description screen.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.TaoCanAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.entity.TaoCan;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买服务界面:显示套餐
 * 
 * 点击购买 进入购买说明界面
 */
public class BuyServiceActivity extends BaseActivity {

	private ListView lvTaoCan;
	/**
	 * Created once in onCreate; queryTaoCan appends to it and never clears it.
	 */
	private List<TaoCan> listTaoCan  ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		listTaoCan = new ArrayList<TaoCan>();
		initView();
		//查询套餐数据
		queryTaoCan();
	}

	private void queryTaoCan() {
		// This catch covers errors raised while starting the request; failures inside the
		// callbacks are handled there.
		try {
			//查询套餐
			OkHttpClientManager.getAsyn(
					"http://api.service.example:3003/comBoQuery", new OkHttpClientManager.ResultCallback<String>() {
						 
						@Override
						public void onError(Request request, Exception e) {
							
						}
						
						@Override
						public void onResponse(String response) {
							System.out
									.println("购买套餐" + response);
							
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								
								if (status == 1) {
									JSONArray array = jsonObj.getJSONArray("data");
									// getJSONArray throws rather than returning null, so a missing
									// data key ends in the catch below.
									if(array != null && 
											array.length() != 0){
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.getJSONObject(i);
											TaoCan taoCan = new TaoCan();
											// The full entry JSON is kept as the combo string.
											taoCan.setCombo(obj.toString());
											taoCan.setId(obj.getInt("id"));
											taoCan.setTitle(obj.getString("title"));
											taoCan.setContent(obj.getString("content"));
											taoCan.setUnit(obj.getInt("unit"));
											taoCan.setOnline(obj.getInt("online"));
											taoCan.setOn_time(obj.getLong("on_time"));
											taoCan.setOff_time(obj.getLong("off_time"));
											taoCan.setPrice(obj.getInt("price"));
											String paths = obj.getString("paths");
											// Example: paths a.jpg#b.jpg gives two images, a
											// string without # gives one, and an empty string
											// gives one empty path.
											String[] images = paths.split("#");
											List<String> imagesList = new ArrayList<String>();
											if(images != null && 
													images.length != 0){
												for(String path : images){
													imagesList.add(path);
												}
											}
											taoCan.setImages(imagesList);
											
											listTaoCan.add(taoCan);
										}
									}
									
									// With no packages the adapter is never set and the list stays
									// empty.
									if(listTaoCan.size() != 0){
										TaoCanAdapter adapter = new TaoCanAdapter(
												BuyServiceActivity.this,
												listTaoCan);
										lvTaoCan.setAdapter(adapter);
										lvTaoCan.setOnItemClickListener(new OnItemTaoCanListener());
									}
									
								} else if (jsonObj.getInt("errno") == 1011) {
									// Session expired: log in again with the stored user, password
									// and role, then rerun the whole query; a login reply with
									// another status does nothing further.
									OkHttpClientManager.postAsyn("http://api.service.example:3003/login",
											new OkHttpClientManager.Param[] {
									new OkHttpClientManager.Param("phone", TApplication.user),
									new OkHttpClientManager.Param("password", TApplication.psw),
									new OkHttpClientManager.Param("role", TApplication.role) },
											new OkHttpClientManager.ResultCallback<String>() {
												@Override
												public void onError(
														Request request,
														Exception e) {
													ExceptionUtil
															.handleException(e);
												}
												@Override
												public void onResponse(
														String response) {
													try {
														JSONObject object = new JSONObject(
																response);
														if (1 == object.getInt("status")) {
															queryTaoCan();
														}
													} catch (Exception e) {
														ExceptionUtil
																.handleException(e);
													}
												}
											});
								} else {
									// Any other error must carry responseText, which is shown as a
									// toast.
									String resp = jsonObj.getString("responseText");
									ToastUtil.show(BuyServiceActivity.this, resp);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	private void initView() {
		lvTaoCan = (ListView) findViewById(R.id.lvTaoCan);
	}

	/**
	 * Back closes the screen; the buy button opens the purchase description.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_buyService://点击返回
			finish();
			break;
		case R.id.btn_buy://点击购买
			Intent intent = new Intent(this,BuyDescriptionActivity.class);
			startActivity(intent);
			break;
		}
		
	}
		
	/**
	 * Every row opens the same detail screen; neither the position nor the package is passed.
	 */
	class OnItemTaoCanListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(BuyServiceActivity.this,
					PayDetailActivity.class);
			startActivity(intent);
		}
		
	}
	
}
