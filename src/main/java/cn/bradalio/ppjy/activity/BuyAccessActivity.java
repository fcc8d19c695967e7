/*
 * Shows the order summary for a package bought in a chosen quantity and starts a payment through
 * one of three channels. onCreate reads count, price, content and combo from the launching intent,
 * then fills the views, treating price as fen so that displayed yuan values are divided by 100. A
 * tap on a channel row records the channel, removes all three row listeners and posts the order to
 * the pay endpoint. A reply with status 1 stores the returned amount and order number and opens
 * the in-app WXPayEntryActivity with the charge. When that activity returns RESULT_OK, a result
 * dialog is shown, the listeners are set again and the paid order is reported to the listener
 * endpoint, retrying on network errors and on any status other than 1.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买途径
 * 
 */
public class BuyAccessActivity extends BaseActivity {

	/**
	 * Channel rows; their click listeners are cleared when a payment request goes out and are set
	 * again by initListeners after a RESULT_OK payment result.
	 */
	private LinearLayout btnAli,btnWechat,btnBank;
	
	/**
	 * Channel codes sent as the channel field of the payment request.
	 */
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPMP = "upmp";
	
	/**
	 * Unit price in fen and quantity, both from the intent; content is the package description,
	 * sent as both subject and body of the order.
	 */
	private int count,price;
	private CharSequence content;
	/**
	 * price * count in fen; strTotalPrice is its integer string and is the amount actually posted.
	 */
	private double totalPrice;
	/**
	 * Last channel chosen; kept so doAgain can resend with the same channel.
	 */
	private String myChannel = null;
	private String strTotalPrice;
	/**
	 * Package data from the intent, reported back with the payment result; postPayResult sends
	 * nothing while it is null.
	 */
	private String combo;
	
	/**
	 * These hold form field names, not values.
	 */
	private String subject = "subject";
	private String body = "body";
	private String amount = "amount";
	private String order_no = "order_no";
	private String channel = "channel";
	private String currency = "currency";
	
	/**
	 * Payment endpoint used by the form post in paymentTaskExecute and by PaymentTask.
	 */
	private static final String URL_PAY = "http://api.service.example:3003/payCameraService";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyaccess);
		// getData must run before initView, which computes the totals from count and price.
		getData();
		findviews();
		initView();
		initListeners();
	}
	
	private void initListeners() {
		btnAli.setOnClickListener(new BuyOnClickListener());
		btnWechat.setOnClickListener(new BuyOnClickListener());
		btnBank.setOnClickListener(new BuyOnClickListener());
	}

	private void findviews() {
		btnAli = (LinearLayout) findViewById(R.id.ll_ali);
		btnWechat = (LinearLayout) findViewById(R.id.ll_weiXin);
		btnBank = (LinearLayout) findViewById(R.id.ll_bank);
	}

	private void initView() {
		TextView tvPrice = (TextView) findViewById(R.id.tvPriceBuyAccess);
		TextView tvCountPrice = (TextView) findViewById(R.id.tvCountPrice);
		TextView goodsContent = (TextView) findViewById(R.id.contentBuyAccess);
		TextView dingdan = (TextView) findViewById(R.id.tv_dingdan);
		TextView tvCount = (TextView) findViewById(R.id.count_buyAccess);
		// Example: price 1990 and count 3 give 5970, shown as ￥19.9 each and ￥59.7 in total, and
		// posted as the string 5970.
		totalPrice = price * count;
		strTotalPrice = String.valueOf((int)totalPrice);
		tvCount.setText("x " + count);
		tvPrice.setText("￥" + price/100.0);
		tvCountPrice.setText("￥"  + totalPrice/100.0);
		goodsContent.setText(content);
		dingdan.setText("");
	}

	class BuyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An unknown view id leaves myChannel at its previous value, which is null before the
			// first choice.
			switch (v.getId()) {
			case R.id.ll_ali:
				myChannel = CHANNEL_ALIPAY;
				break;
			case R.id.ll_weiXin:
				myChannel = CHANNEL_WECHAT;
				break;
			case R.id.ll_bank:
				myChannel = CHANNEL_UPMP;
				break;
			default:
					break;
			}
			// 支付期间禁用按钮，避免重复提交
			if(NetworkUtil.checkNetWorkStatus(BuyAccessActivity.this)){
			 btnAli.setOnClickListener(null);
			 btnWechat.setOnClickListener(null);
			 btnBank.setOnClickListener(null);
			 paymentTaskExecute(myChannel, strTotalPrice);
			}
		
		}
	}

	/**
	 * Posts a PaymentRequest as JSON on a background thread and passes the raw reply as the charge
	 * to the same payment activity that paymentTaskExecute opens.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String>{
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			// Only the first request is used; the reply stays null if the post throws, and that
			// null is then passed on as the charge.
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			try {
				System.out.println("ping++ json:"+json);
				data = postJson(URL_PAY, json);
				System.out.println("ping++ data:"+data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(String data) {
			Intent intent = new Intent();        
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
			startActivityForResult(intent,REQUEST_CODE_PAYMENT);
		}
	}
	
	/**
	 * Gson serializes this into an object with channel and amount fields.
	 */
	class PaymentRequest {
		String channel;
		int amount;
		
		public PaymentRequest(String channel, int amount) {
			this.channel = channel;
			this.amount = amount;
		}
	}
	
	/**
	 * Sends the order as form fields; the order number is generated anew on each call, so a repeat
	 * through doAgain goes out under a new number.
	 */
	private void paymentTaskExecute(String myChannel, String payPrice) {

		OkHttpClientManager.postAsyn(URL_PAY, new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param(subject, content.toString()),
				new OkHttpClientManager.Param(body, content.toString()),
				new OkHttpClientManager.Param(amount, payPrice),
				new OkHttpClientManager.Param(order_no, getOrderNo()),
				new OkHttpClientManager.Param(channel, myChannel),
				new OkHttpClientManager.Param(currency, "cny") },

		new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {

				Log.e("pay resopnse", response + "==" + response.length());
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					if (status == 1) {
						// The charge is the whole data object as a string, passed unchanged to the
						// payment activity; its amount and order_no are kept for postPayResult.
						String charge = jsonObj.getString("data");
						
						postAmount = jsonObj.getJSONObject("data").getString("amount");
						postOrderNo = jsonObj.getJSONObject("data").getString("order_no");
						
						System.out.println("调用支付");
						Intent intent = new Intent();
						String packageName = getPackageName();
						ComponentName componentName = new ComponentName(
								packageName, packageName
										+ ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra(
								"com.pingplusplus.android.PaymentActivity.CHARGE",
								charge);

						startActivityForResult(intent, REQUEST_CODE_PAYMENT);

					} else {
						// Type 3 is the code doAgain recognises to repeat this payment request.
						errorHandle(jsonObj, 3);
					}
				} catch (Exception e) {
					// A reply that is not JSON, or that lacks status or data, ends here.
					ExceptionUtil.handleException(e);
				}
			}

		});

	}
	
	/**
	 * Expects the launching intent to carry extras; getExtras returns null otherwise and the first
	 * read throws.
	 */
	private void getData() {
		Intent intent = getIntent();
		count = intent.getExtras().getInt("count");
		price = intent.getExtras().getInt("price");
		content = intent.getExtras().getCharSequence("content");
		combo = intent.getExtras().getString("combo");
		System.out.println("购买途径 count：" + count);
		System.out.println("购买途径 price：" + price);
		System.out.println("购买途径 content：" + content);
	}

	/**
	 * Only the back arrow is handled; it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_buyAccess:
			finish();
			break;
		default:
			break;
		}
	}
	
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Joins the title and any non-empty messages with line breaks into an OK-only dialog; msg1 and
	 * msg2 must be non-null because their length is read.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
	/**
	 * Blocking JSON POST that builds a new client for each call, so it has to run off the main
	 * thread, as it does in doInBackground.
	 */
	private static String postJson(String url ,String json) throws IOException{
		MediaType type  = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}
	
	/**
	 * Two random digits from 0 to 9 followed by the current milliseconds; for example digits 4 and
	 * 7 with a clock of 123456 give 47123456.
	 */
	private String getOrderNo() {
		int r1 = (int) (Math.random() * 10);
		int r2 = (int) (Math.random() * 10);
		long now = System.currentTimeMillis(); // 当前系统时间。long 类型
		String paymentID = String.valueOf(r1) + String.valueOf(r2) + now;
		return paymentID;
	}
	
	/**
	 * Amount and order number from the last successful payment reply; both must be set before
	 * postPayResult reports anything.
	 */
	private String postAmount;
	private String postOrderNo;
	private boolean isPosted = false; //判断监听是否已经被改变，true表示已经改变，监听可以销毁
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the extras pay_result, error_msg and extra_msg are read here,
		// and the last two must be non-null for showMsg.
		if(requestCode == REQUEST_CODE_PAYMENT ){
			if(resultCode == Activity.RESULT_OK){
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				showMsg(result, errorMsg, extraMsg);
				// Setting the listeners again here undoes the lock applied in BuyOnClickListener.
				initListeners();
				postPayResult();
			}
		}
	}
	/**
	 * Reports the paid order to the listener endpoint; on a network error or a status other than 1
	 * it calls itself again, and it sends nothing once isPosted is true.
	 */
	private void postPayResult() {
		if(combo != null && postAmount != null && postOrderNo != null){
			System.out.println("postResult:"+combo);
			System.out.println("postResult:"+postAmount);
			System.out.println("postResult:"+postOrderNo);
			
			new Thread(new Runnable(){
				
				@Override
				public void run() {
					// A reply with status 1 sets isPosted, so later calls, such as one after
					// another payment result, send nothing.
					if(!isPosted){
					OkHttpClientManager.postAsyn("http://api.service.example:3003/payListener", new OkHttpClientManager.Param[]{
							new OkHttpClientManager.Param("amount",postAmount),
							new OkHttpClientManager.Param("order_no",postOrderNo),
							new OkHttpClientManager.Param("combo",combo)
					}, new OkHttpClientManager.ResultCallback<String>() {
						
						@Override
						public void onError(Request request, Exception e) {postPayResult();}
						
						@Override
						public void onResponse(String response) {
							System.out.println("postResult response:"+response);
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								if(status == 1){
									isPosted = true;
								}else{
									postPayResult();
								}
							} catch (JSONException e) {e.printStackTrace();}
						}
					});
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * Retry hook for the type given to errorHandle; type 3 resends the payment with the stored
	 * channel and total.
	 */
	protected void doAgain(int type) {
		super.doAgain(type);
		if(type == 3){
			paymentTaskExecute(myChannel, strTotalPrice);
		}
	}
	
}
