/*
 * Second step of a password reset: it shows the masked phone number passed from ResetCodeActivity,
 * lets the user request an SMS code, and submits a new password. A background thread counts the
 * shared countdown field down once per second and posts messages to handler. The handler relabels
 * the verification button on the main thread and re-enables it when the count ends. The countdown
 * starts as soon as the screen opens and again after each code request. Both server calls run
 * asynchronously and report their results as toasts.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class ResetCodeBActivity extends Activity {
	private EditText etVerCode;
	private EditText etNewCode;
	private EditText etConfirmCode;
	private Button btnVerCode;
	private Button btnSubmit;
	/**
	 * Message codes for handler: 1 is sent on every countdown tick, and 0 once when the countdown
	 * ends.
	 */
	private static final int MSG_WHAT_REPEATGET = 1;
	private static final int MSG_WHAT_GETCODE = 0;
	/**
	 * Seconds left before the code button works again; decremented by the countdown thread and
	 * reset to 60 by handler.
	 */
	int countdown = 60;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b_resetcode);

		// Started before findviews, but the handler is bound to the main thread, so its tick
		// messages are handled only after onCreate returns, by which time btnVerCode is set.
		buttonStatusChange();
		// The launching intent must carry the phone number under
		// ResetCodeActivity.KEY_PHONE_RESETA.
		phone = getIntent().getExtras().getString(ResetCodeActivity.KEY_PHONE_RESETA);
		System.out.println(phone);
		findviews();
	}

	private void findviews() {
		etVerCode = (EditText) findViewById(R.id.et_verCode_reset);
		etNewCode = (EditText) findViewById(R.id.et_newcode_reset);
		etConfirmCode = (EditText) findViewById(R.id.et_code_reset);
		btnVerCode = (Button) findViewById(R.id.btn_verCode_reset);
		btnSubmit = (Button) findViewById(R.id.btn_confirm);
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		// Masks characters 4 to 7, e.g. 12345678901 becomes 123****8901; the number needs at least
		// 7 characters or substring throws.
		tvPhone.setText(phone.substring(0, 3) + "****"
				+ phone.substring(7, phone.length()));
	}

	public void onclick(View v) {
		String newCode = etNewCode.getText().toString().trim();
		String confirmCode = etConfirmCode.getText().toString().trim();
		String verCode = etVerCode.getText().toString().trim();

		switch (v.getId()) {
		case R.id.return_resetB:// 信息的返回
			finish();
			break;
		case R.id.btn_verCode_reset:// 获取验证码
			// 按钮状态变化
			buttonStatusChange();
			// 联网
			OkHttpClientManager.postAsyn("http://www.kinder.example:3003/sendSMS",
					new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("phone", phone) },
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ToastUtil.show(ResetCodeBActivity.this, getString(R.string.network_weak));
						}

						@Override
						public void onResponse(String response) {
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(response);
								// status 1 means the SMS was sent; otherwise the server's
								// responseText is shown.
								if (jsonObj.getInt("status") == 1) {
									ToastUtil.show(
											ResetCodeBActivity.this
													.getApplicationContext(),
											"短信已成功发送");
								} else {
									String error = jsonObj
											.getString("responseText");
									if (error != null)
										ToastUtil
												.show(
														ResetCodeBActivity.this
																.getApplicationContext(),
														error);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});

			break;
		case R.id.btn_confirm:// 提交修改密码
			// Checks run in order and stop at the first failure: empty, format per
			// JudgeUtil.judgeIsCode, then match with the confirmation field.
			if (TextUtils.isEmpty(newCode)) {
				ToastUtil.show(this, "新密码不能为空");
				break;
			}
			if (!JudgeUtil.judgeIsCode(newCode)) {
				ToastUtil.show(this, "密码不符合格式");
				break;
			}
			if (!newCode.equals(confirmCode)) {
				ToastUtil.show(this, "两次密码输入不一致");
				break;
			}
			// The verification code is sent as typed, with no local check; the server judges it,
			// along with the role from TApplication.
			OkHttpClientManager.postAsyn("http://www.kinder.example:3003/resetPassword",
					new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("code", verCode),
							new OkHttpClientManager.Param("phone", phone),
							new OkHttpClientManager.Param("password", newCode),
							new OkHttpClientManager.Param("role", TApplication.role) },
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ToastUtil.show(ResetCodeBActivity.this, getString(R.string.network_weak));
						}

						@Override
						public void onResponse(String response) {
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(response);
								if (jsonObj.getInt("status") == 1) {
									ToastUtil.show(ResetCodeBActivity.this,
											"重置密码成功");
									// The screen closes only on success, so after a failed reset
									// the fields stay filled for another try.
									finish();
								} else {
									ToastUtil.show(ResetCodeBActivity.this,
											jsonObj.getString("responseText"));
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
			break;
		}

	}

	private static final int TIME = 1000;

	/**
	 * Each loop pass posts a tick with the current count, sleeps TIME ms and decrements. Starting
	 * from 60, the button shows 60 down to 1 over about a minute before the final reset message.
	 */
	private void buttonStatusChange() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (countdown > 0) {
					handler.sendEmptyMessage(MSG_WHAT_REPEATGET);
					if (countdown <= 0) {
						break;
					}
					try {
						Thread.sleep(TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdown--;
				}
				handler.sendEmptyMessage(MSG_WHAT_GETCODE);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_REPEATGET) {
				btnVerCode.setText("重新发送(" + countdown + ")");
				btnVerCode.setTextColor(Color.GRAY);
				btnVerCode.setClickable(false);
			} else if (msg.what == MSG_WHAT_GETCODE) {
				btnVerCode.setText("获取验证码");
				btnVerCode.setTextColor(Color.BLACK);
				btnVerCode.setClickable(true);
				// Restores the full wait so the next countdown again starts from 60.
				countdown = 60;
			}
		};
	};
}
