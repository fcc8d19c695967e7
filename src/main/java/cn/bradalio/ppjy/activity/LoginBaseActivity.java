/*
 * Shared login screen for role-specific subclasses. onCreate binds the views and then calls
 * setDifference, so a subclass can set TApplication.role and the labels before any click. The
 * login button goes through login, which validates the input, locks the form behind two spinners
 * and arms an 8-second timeout. sendLoginRequest then posts phone, password and role. On success
 * the reply fills application-wide user state, preferences and the per-account database, then
 * opens MainActivity. On a rejection or a timeout, resetView unlocks the form again.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.DatabaseHelper;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.CyptoUtils;
import cn.bradalio.ppjy.utils.DialogUtil;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBaseActivity extends BaseActivity {
	private EditText etPSW;
	private Button btnForgetCode;
	private Button btnLogin;
	protected EditText  etAccount;
	protected Button btnOrRegister;
	protected Button btnLoginSwitch;
	protected TextView tvLoginTips;
	protected ImageView ivIcon;
	private ImageView ivJuHua;
	private ImageView ivJuHua2;
	/**
	 * Rebuilt on each login attempt that passes validation; resetView iterates it, so it must be
	 * set before resetView can run.
	 */
	private ArrayList<View> listHidden;//存放隐藏后将变为disable的view
	/**
	 * Passed with the request and to cancelTag, so the timeout can cancel the request sent under
	 * the same tag.
	 */
	String tag = LoginBaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		// Runs after findViews because subclasses write to the bound views; it also runs after
		// btnLoginSwitch is hidden, so a subclass could show it again.
		setDifference();
	}

	private void findViews() {
		etAccount = (EditText) findViewById(R.id.et_account);
		etPSW = (EditText) findViewById(R.id.et_psd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnOrRegister = (Button) findViewById(R.id.btn_or_register);
		btnForgetCode = (Button) findViewById(R.id.btn_foget_psd);
		btnLoginSwitch = (Button) findViewById(R.id.btn_switch);
		ivIcon = (ImageView) findViewById(R.id.iv_login_icon);
		tvLoginTips = (TextView) findViewById(R.id.tv_typetext);
		ivJuHua = (ImageView) findViewById(R.id.iv_juhua);
		ivJuHua2 = (ImageView) findViewById(R.id.iv_juhua_psw);
		btnLoginSwitch.setVisibility(View.GONE);
	}

	/**
	 * Dispatches by view id; both fields are read and trimmed on every click, though only the
	 * login button uses them.
	 */
	public void onclick(View v) {
		String phoneNum = etAccount.getText().toString().trim();
		String psw = etPSW.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_login:
			login(phoneNum, psw);
			break;
		case R.id.btn_or_register:
			startActivity(new Intent(LoginBaseActivity.this, RegisterActivity.class));
			break;
		case R.id.btn_foget_psd:
			startActivity(new Intent(LoginBaseActivity.this, ResetCodeActivity.class));
			break;
		case R.id.btn_switch:// 父母切换到园长角色的登录，园长切换到父母角色的登录
			switchLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure stops the attempt: empty account, bad phone
	 * format, empty password, then no network, which adds nothing further here.
	 */
	private void login(final String phoneNum, final String psw) {
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.show(LoginBaseActivity.this, getString(R.string.account_not_null));
		} else if (!JudgeUtil.judgePhoneNums(phoneNum)) {
			ToastUtil.show(LoginBaseActivity.this, getString(R.string.phone_wrong));
		} else if (TextUtils.isEmpty(psw)) {
			ToastUtil.show(LoginBaseActivity.this, getString(R.string.passpword_not_null));
		} else if (NetworkUtil.checkNetWorkStatus(LoginBaseActivity.this)) {
			ivJuHua.setVisibility(View.VISIBLE);
			ivJuHua2.setVisibility(View.VISIBLE);
			startAnimation(ivJuHua);
			startAnimation(ivJuHua2);
			listHidden = new ArrayList<View>();
			listHidden.add(etAccount);
			listHidden.add(etPSW);
			listHidden.add(btnLogin);
			listHidden.add(btnOrRegister);
			listHidden.add(btnForgetCode);
			listHidden.add(btnLoginSwitch);
			setClickable(listHidden, false);
			// 8秒后仍在加载则视为网络超时，取消请求
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ivJuHua.getVisibility() == View.VISIBLE) {
						resetView();
						ToastUtil.show(LoginBaseActivity.this, getString(R.string.network_weak));
						OkHttpClientManager.cancelTag(tag);
					}
				}
			}, 8000);
			sendLoginRequest(phoneNum, psw);
		}
	}

	private void sendLoginRequest(final String phoneNum, final String psw) {
		// The role parameter comes from TApplication.role, which the subclass sets in
		// setDifference.
		OkHttpClientManager.postAsyn("http://www.school-app.example:3003/login", new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("phone", phoneNum),
				new OkHttpClientManager.Param("password", psw), new OkHttpClientManager.Param("role", TApplication.role) }, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				System.out.println("" + e);
				ExceptionUtil.handleException(e);
			}

			@Override
			public void onResponse(String response) {
				System.out.println("loginActivity:" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					final int status = jsonObj.getInt("status");
					// Only status 1 counts as success; any other status shows the server's
					// responseText.
					if (status == 1) {
						TApplication.user = phoneNum;
						TApplication.psw = psw;
						// The database name is phone plus role, e.g. "12345678901" with role "2"
						// gives "123456789012"; MasterLoginActivity relies on this suffix to
						// refill the phone field.
						TApplication.db_name = phoneNum + TApplication.role;

						insertAccount(phoneNum, TApplication.role);
						// The password is kept encoded through CyptoUtils, together with the phone
						// and role.
						DatabaseHelper.getInstance().updateLoginAccount(phoneNum,
								CyptoUtils.encode("CRYPTO_KEY_PLACEHOLDER", psw), TApplication.role);
						DatabaseManager manager = new DatabaseManager(LoginBaseActivity.this, TApplication.db_name);
						// Any failure while reading "data" is only logged, so navigation to
						// MainActivity still happens with partial local data.
						try {
							JSONObject data = jsonObj.getJSONObject("data");
							if (data != null) {
								JSONArray array = data.getJSONArray("family");
								JSONArray teacherArray = data.getJSONArray("teacher");
								String school = "";
								// school and classId are optional: a missing key leaves an empty
								// string instead of aborting.
								try {
									school = data.getString("school");
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								String classId = "";
								try {
									classId = data.getString("classId");
								} catch (Exception e) {
									e.printStackTrace();
								}
								// An empty classId stores connectGrade false under "saveInfo";
								// MainActivity reads this flag back in onCreate.
								if(TextUtils.isEmpty(classId)) {
									TApplication.isConnectGrade = false;
									getSharedPreferences("saveInfo", MODE_PRIVATE).edit().putBoolean("connectGrade", false).commit();
								}else {
									TApplication.isConnectGrade = true;
									getSharedPreferences("saveInfo", MODE_PRIVATE).edit().putBoolean("connectGrade", TApplication.isConnectGrade).commit();
								}
								
								// uid is required: if it is missing, the catch below skips all
								// contact updates and updateUserSchoolAndUid.
								String uid = data.getString("uid");

								if (array != null && array.length() != 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										String headImg = obj.getString("headImg");
										String babyName = obj.getString("babyName");
										String mobile = obj.getString("mobile");
										int role = obj.getInt("utype");
										int relation = obj.getInt("relation");

										// The nickname is babyName plus relationName[relation],
										// keyed by mobile + utype; an out-of-range relation throws
										// and skips the remaining entries.
										manager.updateChatIconAndNickName(babyName + TApplication.relationName[relation],
												"http://source.school-app.example/" + headImg, mobile + role);
									}
								}

								if (teacherArray != null && teacherArray.length() != 0) {

									for (int i = 0; i < teacherArray.length(); i++) {
										JSONObject obj = teacherArray.getJSONObject(i);
										String headImg = obj.getString("headImg");
										String name = obj.getString("name");
										int role = obj.getInt("utype");
										String mobile = obj.getString("mobile");
										// Teachers are keyed the same way, mobile + utype, with
										// their name as the nickname.
										manager.updateChatIconAndNickName(name, "http://source.school-app.example/" + headImg, mobile + role);
									}
								}
								
								manager.updateUserSchoolAndUid(school,uid);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(LoginBaseActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						String resp = jsonObj.getString("responseText");
						ToastUtil.show(LoginBaseActivity.this, resp);
					}
					// Runs after both success and rejection; if the reply isn't valid JSON it is
					// skipped and the timeout unlocks the form instead.
					resetView();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, tag);
	}

	/**
	 * EditTexts toggle focusability and Buttons toggle clickability; views of any other type are
	 * left as they are.
	 */
	private void setClickable(List<View> views, boolean clickable) {
		for (View view : views) {
			if (view instanceof EditText) {
				view.setFocusable(clickable);
				view.setFocusableInTouchMode(clickable);
			}
			if (view instanceof Button) {
				view.setClickable(clickable);
			}
		}
	}

	/**
	 * Saves the same phone + role name under "account_pref".
	 */
	private void insertAccount(String phoneNum, String role) {
		SharedPreferences preferences = getSharedPreferences("account_pref", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("db_name", phoneNum + role);
		edit.commit();
	}

	/**
	 * Stops and hides both spinners, then unlocks every view in listHidden.
	 */
	private void resetView() {
		ivJuHua.clearAnimation();
		ivJuHua2.clearAnimation();
		ivJuHua.setVisibility(View.GONE);
		ivJuHua2.setVisibility(View.GONE);
		setClickable(listHidden, true);
	}

	@Override
	protected void onDestroy() {
		DialogUtil.dismissDialog();
		super.onDestroy();
	}

	/**
	 * The animation repeats without end and restarts each cycle, so it keeps spinning until
	 * resetView clears it.
	 */
	private void startAnimation(View view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		view.startAnimation(animation);
	}

	/**
	 * Called once from onCreate, after the views are bound.
	 */
	abstract void setDifference();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back doesn't return to an earlier screen here; it ends the application and the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TApplication.getInstance().exit();
			System.exit(0);//退出程序
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Invoked by the btn_switch click.
	 */
	abstract void switchLogin();
}
