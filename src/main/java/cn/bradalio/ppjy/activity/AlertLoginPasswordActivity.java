/*
 * Lets a user change the login password. The save button leads to alertPsw, which checks the
 * network, validates the three fields and posts the old and new password asynchronously while a
 * loading dialog is shown. On success it clears the account_pref preferences, writes the new
 * password to the local database and calls exit on the application object. It then starts the
 * login screen that matches TApplication.role. A failed status goes to errorHandle, and doAgain
 * re-runs alertPsw when it is called with HTTPCONFIG_ALERTPASSWORD.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.LoadingDialog;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class AlertLoginPasswordActivity extends BaseActivity {
	private EditText etOld;
	private EditText etNew;
	private EditText etAgain;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alertpsw);
		etOld = (EditText) findViewById(R.id.etOldPsw);
		etNew = (EditText) findViewById(R.id.etNewPsw);
		etAgain = (EditText) findViewById(R.id.etPswAgain);
	}

	/**
	 * Routes clicks by view id: the return icon closes the screen, the save button starts the
	 * change, and any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_alertPsw:
			finish();
			break;
		case R.id.saveAlertPsw:
			alertPsw();
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing when NetworkUtil reports no connection. Fields are trimmed first, so input of
	 * only spaces counts as empty. The checks run in this order, and only the first failure shows
	 * a toast: empty old, empty new, empty confirmation, new password rejected by
	 * JudgeUtil.judgeIsCode, new and confirmation different, new equal to old.
	 */
	private void alertPsw() {
		if (NetworkUtil.checkNetWorkStatus(this)) {
			String oldPsw = etOld.getText().toString().trim();
			String newPsw = etNew.getText().toString().trim();
			String confirmPsw = etAgain.getText().toString().trim();
			if (TextUtils.isEmpty(oldPsw)) {
				ToastUtil.show(this, "旧密码不能为空");
			} else if (TextUtils.isEmpty(newPsw)) {
				ToastUtil.show(this, "新密码不能为空");
			} else if (TextUtils.isEmpty(confirmPsw)) {
				ToastUtil.show(this, "确认密码不能为空");
			} else if (!JudgeUtil.judgeIsCode(newPsw)) {
				ToastUtil.show(this, getString(R.string.psw_format_error));
			} else if (!newPsw.equals(confirmPsw)) {
				ToastUtil.show(this, "新密码和确认密码不一致");
			} else if (newPsw.equals(oldPsw)) {
				ToastUtil.show(this, "密码没有修改");
			} else {

				// The dialog is shown before the request, so both callback paths must dismiss it;
				// onError and the finally block below do that.
				showLogoutDialog();
				OkHttpClientManager
						.postAsyn("http://api.example:3003/passwordUpdate ",
								new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("oldPwd", oldPsw), new OkHttpClientManager.Param("newPwd", newPsw) },
								new OkHttpClientManager.ResultCallback<String>() {
							@Override
									public void onError(Request request,
											Exception e) {
								ExceptionUtil.handleException(e);
								dismissLogoutDialog();
							}

							@Override
									public void onResponse(String response) {
								System.out.println("修改登录密码" + response);
								try {
									JSONObject jsonObj = new JSONObject(response);
									int status = jsonObj.getInt("status");
									if (status == 1) {
										ToastUtil.show(getApplicationContext(),
												"修改密码成功，需要重新登录");

										// commit writes the cleared preferences synchronously,
										// before the database update and relaunch that follow.
										getSharedPreferences("account_pref", MODE_PRIVATE)
												.edit().clear().commit();
										DatabaseManager mg = new DatabaseManager(
												AlertLoginPasswordActivity.this,
												TApplication.db_name);
										mg.updateUserPassword(newPsw);
										// After exit, only role "0" or "2" starts a login screen;
										// any other role starts nothing here.
										TApplication.getInstance().exit();
										if (TApplication.role.equals("0")) {
											startActivity(new Intent(AlertLoginPasswordActivity.this, LoginActivity.class));
										} else if (TApplication.role
												.equals("2")) {
											startActivity(new Intent(
													AlertLoginPasswordActivity.this,
													MasterLoginActivity.class));
										}
									} else {
										// The request type passed here is the one doAgain matches
										// to repeat this change.
										errorHandle(jsonObj, Config.HTTPCONFIG_ALERTPASSWORD);
									}

								} catch (Exception e) {
									ExceptionUtil.handleException(e);
								} finally {
									// Runs after success and after a parse failure alike, so the
									// dialog closes once any response arrives.
									dismissLogoutDialog();
								}

							}
						});
			}
		}
	}

	/**
	 * Created lazily on the first call and reused; later calls only re-show it.
	 */
	private void showLogoutDialog() {
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setLoadText("修改密码中....");
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissLogoutDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing so it does not outlive the activity.
		dismissLogoutDialog();
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		if (type == Config.HTTPCONFIG_ALERTPASSWORD) {
			alertPsw();
		}
	}

}
