/*
 * Loads the user's purchase records from the server and lists each record's name and price.
 * getPayRecode fetches them; status 1 builds the list, and any other status goes to loginAgain.
 * loginAgain logs in again with the stored credentials and repeats the fetch when errno is 1011,
 * and otherwise shows the server's responseText. Tapping a row opens PayDetailActivity.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.PayRecordAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.entity.RecodeBean;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买记录
 * 
 */
public class BuyRecodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyrecode);
		getPayRecode();
	}

	/**
	 * Each entry needs name and price; a missing key throws, the list is not shown and the error
	 * reaches ExceptionUtil through the caller.
	 */
	private void initView(JSONArray data) throws JSONException {
		ListView lv = (ListView) findViewById(R.id.lv_recode);
		List<RecodeBean> list = new ArrayList<RecodeBean>();
		for (int i = 0; i < data.length(); i++) {
			RecodeBean bean = new RecodeBean();
			bean.setName(data.getJSONObject(i).getString("name"));
			bean.setPrice(data.getJSONObject(i).getDouble("price"));
			list.add(bean);
		}
		
		PayRecordAdapter adapter = new PayRecordAdapter(this,list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The intent carries no extras, so every row opens the same detail screen.
				Intent intent = new Intent(BuyRecodeActivity.this, PayDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getPayRecode() {
		OkHttpClientManager.getAsyn("http://api.service.example:3003/payRecord ", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// Any status other than 1 is treated as an error reply and must carry errno.
					if(jsonObj.getInt("status")!=1){
						loginAgain(jsonObj);
					}else{
						initView(jsonObj.getJSONArray("data"));
					}
				}catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}
		});
	}

	// 登录过期（1011）时重新登录后再查询
	private void loginAgain(JSONObject jsonObj) throws JSONException{
		// Only errno 1011 triggers a new login; a successful login repeats the whole fetch, and a
		// failed one shows the weak-network message.
		if(jsonObj.getInt("errno")==1011){
			OkHttpClientManager.postAsyn("http://api.service.example:3003/login", new OkHttpClientManager.Param[] {
					new OkHttpClientManager.Param("phone", TApplication.user),
					new OkHttpClientManager.Param("password", TApplication.psw),
					new OkHttpClientManager.Param("role", TApplication.role) }, 
					new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					ExceptionUtil.handleException(e);
				}
				@Override
				public void onResponse(String response) {
					try {
						JSONObject object = new JSONObject(response);
						if(object.getInt("status")==1){
							getPayRecode();
						}else{
							ToastUtil.show(BuyRecodeActivity.this, getString(R.string.network_weak));
						}
					} catch (Exception e) {
						ExceptionUtil.handleException(e);
					}
				}
			});
		}else{
			// Other errors need a responseText key, whose text is shown as a toast.
			String resp = jsonObj.getString("responseText");
			ToastUtil.show(this, resp);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_recode:
			finish();
			break;
		default:
			break;
		}
	}

}
