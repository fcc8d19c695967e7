/*
 * Lets a new user set a nickname and avatar and mirrors the typed name and email into preview
 * labels. On submit the chain runs strictly in order. It validates the input and shows a loading
 * dialog, then fetches an upload token, uploads the clipped avatar file with that token, and
 * finally saves the name, phone and returned hash to the profile endpoint. Each step starts only
 * from the previous step's success callback. The dialog is shared state that the callbacks close
 * on their failure paths. The skip button goes straight to the main screen without saving.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.menu.PopPhoto;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.LoadingDialog;
import cn.bradalio.ppjy.view.RoundImageView;

import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONObject;

/**
 * 完善资料的页面
 */

public class DataCompleteActivity extends BasePhotoActivity {

	private EditText etName;
	private TextView tvName;
	private EditText etEmail;
	private TextView tvEmail;

	private RelativeLayout rl;
	/**
	 * Read from the launching intent's extras in onCreate and sent with the profile save, so the
	 * caller must supply "phone".
	 */
	private String phone;

	private RoundImageView ivHeader;
	private LoadingDialog dialog;
	private final String TAG = DataCompleteActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_complete);
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		findViews();
		init();
	}

	private void findViews() {
		rl = (RelativeLayout) findViewById(R.id.rl_data_complete);
		etName = (EditText) findViewById(R.id.et_name_dataComplete);
		tvName = (TextView) findViewById(R.id.tv_name_DC);
		etEmail = (EditText) findViewById(R.id.et_email_dataComplete);
		tvEmail = (TextView) findViewById(R.id.tv_email_DC);

		ivHeader = (RoundImageView) findViewById(R.id.iv_header_icon);
	}

	/**
	 * Handles the skip button and the submit button.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_skin_toHome:// 跳过完善资料 跳转到首页
			goHomeActivity();
			break;
		case R.id.btn_next_dataComplete:// 下一步 同时提交用户信息到服务器进行更新
			updataUserInfo();
			break;
		default:
			break;
		}
	}

	/************************************************************/
	/**
	 * @Title: goHomeActivity
	 * @Description: 跳转到首页面
	 */
	/************************************************************/
	private void goHomeActivity() {
		// The activity finishes itself before starting MainActivity, so back from the home screen
		// does not return to this form.
		this.finish();
		startActivity(new Intent(DataCompleteActivity.this, MainActivity.class));
	}

	/**
	 * @Description: 检查昵称和头像后 获取token 上传头像和资料
	 */
	private void updataUserInfo() {
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {

			ToastUtil.show(DataCompleteActivity.this, "昵称不能为空");
		} else {
			// The check uses plain character count (2 to 30). The name watcher separately caps
			// input at 20 weighted units, where a non-ASCII char counts as 2.
			if (name.length() < 2 || name.length() > 30) {
				ToastUtil.show(DataCompleteActivity.this, "昵称不正确");
				return;
			}
			// A clipped avatar path is required, so a profile with no image is never submitted.
			if (mClipImagePath == null) {
				ToastUtil.show(DataCompleteActivity.this, "头像没有设置");
				return;
			}
			// The dialog is shown before the first request and is closed by whichever callback
			// ends the chain.
			showDialog();
			// 获取token 设置头像
			getToken(name);
		}
	}

	private void getToken(final String name) {
		OkHttpClientManager.getAsyn("http://api.example:3003/getToken",
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissDialog();
					}

					@Override
					public void onResponse(String response) {
						System.out.println("拿到token");
						try {
							JSONObject jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							// Only status 1 carries a token in "data". Any other status closes the
							// dialog and stops the chain silently.
							if (status == 1) {
								// 获取token成功
								String token = jsonObj.getString("data");
								// 上传头像到七牛云
								File file = new File(mClipImagePath);
								updateQiNiuPhotoAndData(file, token, name);
							} else {
								dismissDialog();
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}

				});
	}

	/**
	 * @Description: 更新用户头像和昵称
	 * @param file
	 *            要上传的头像文件
	 * @param token
	 *            七牛上传用的token
	 * @param name
	 *            昵称
	 */
	private void updateQiNiuPhotoAndData(final File file, final String token,
			final String name) {

		// The upload posts the file as the "file" part with the token as a form field, and it is
		// tagged with TAG.
		try {
			OkHttpClientManager
					.getUploadDelegate()
					.postAsyn(
							"http://upload.qiniu.com/",
							"file",
							file,
							new OkHttpClientManager.Param[] { new OkHttpClientManager.Param(
									"token", token) },
							new OkHttpClientManager.ResultCallback<String>() {

								@Override
								public void onError(Request request, Exception e) {
									ExceptionUtil.handleException(e);
									dismissDialog();
									ToastUtil.show(DataCompleteActivity.this,
											getString(R.string.save_fail));
								}

								@Override
								public void onResponse(String response) {
									Log.i("图片上传七牛", response);
									try {
										// 上传到服务器 更新个人信息 data 通过上传返回的hash保存
										JSONObject hashObj = new JSONObject(
												response);

										// The "hash" from the upload response identifies the
										// stored image and is sent as headImg.
										String hash = hashObj
												.getString("hash");

										// The old-hash argument is passed as empty here. The new
										// hash is then stored under "oldHash" in the "saveInfo"
										// preferences for later use.
										upLoadInfo2Server(name, hash, "");
										// 将七牛返回的hash 保存到本地
										SharedPreferences sp = getSharedPreferences(
												"saveInfo", MODE_PRIVATE);
										sp.edit().putString("oldHash", hash)
												.commit();

									} catch (Exception e) {
										dismissDialog();
										ExceptionUtil.handleException(e);
									}
								}
							}, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the profile fields. On status 1 it shows a success toast and goes home. Other statuses
	 * leave the user on the form. The finally block closes the dialog whether parsing succeeds or
	 * not.
	 */
	private void upLoadInfo2Server(String name, String hash, String oldHash) {
		OkHttpClientManager
				.postAsyn(
						"http://api.example:3003/profileSave",
						new OkHttpClientManager.Param[] {
								new OkHttpClientManager.Param("name", name),
								new OkHttpClientManager.Param("phone", phone),
								new OkHttpClientManager.Param("headImg", hash),
								new OkHttpClientManager.Param("oldHeadImg",
										oldHash) },
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								dismissDialog();
							}

							@Override
							public void onResponse(String response) {
								System.out.println("上传到服务器" + response);

								try {
									JSONObject jsonObj = new JSONObject(
											response);
									int status = jsonObj.getInt("status");
									if (status == 1) {
										// 保存成功
										ToastUtil
												.show(DataCompleteActivity.this,
														getString(R.string.save_success));
										goHomeActivity();
									}
								} catch (Exception e) {
									ExceptionUtil.handleException(e);
								} finally {
									dismissDialog();
								}
							}

						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog still showing when the activity is destroyed mid-request.
		dismissDialog();
	}

	/************************************************************/
	/***
	 * 几个头像界面的监听事件
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	/************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 裁剪完成后显示头像
		if (PopPhoto.IMAGE_CLIP_PIC_RESULT == requestCode && intent != null) {
			ivHeader.setImageBitmap(bitmap);
		}
	}

	private void showDialog() {
		// The dialog is created lazily once and reused for later submits.
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setLoadText("资料完善中....");
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The null check covers a destroy or callback before any submit ever created the dialog.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.
		return false;
	}

	/***************************************************************************/
	/**
	 *
	 * 对edittext和 textView 输入的字符显示进行监控
	 **/
	/***************************************************************************/
	private void init() {

		etName.addTextChangedListener(new TextWatcher() {
			// The cursor range is captured before the listener edits the text and is used as the
			// deletion point.
			private int editStart; // 光标的开始位置
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// The limit is in weighted units from calculateLength, not characters. For example, 10
			// Chinese chars or 20 ASCII letters fill it.
			private int maxLen = 20; // 最大输入字符的个数

			@Override
			public void afterTextChanged(Editable s) {
				// 输入超过maxLen不再显示
				editStart = etName.getSelectionStart();
				editEnd = etName.getSelectionEnd();

				// 先去掉监听器，否则会出现栈溢出

				etName.removeTextChangedListener(this);

				// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
				if (!TextUtils.isEmpty(etName.getText())) {
					// This trims characters just before the cursor until the weighted length fits.
					// For example, typing an 11th Chinese char at the end gives length 22, one
					// char is deleted, and the length becomes 20.
					while (calculateLength(s.toString()) > maxLen) { // 当输入字符个数超过限制的大小时，进行截断操作

						s.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
						Log.d("TextChanged", "editStart = " + editStart
								+ " editEnd = " + editEnd);
					}
				}
				// setText re-fires text watchers, which is why this listener is removed above and
				// added back only after the cursor is restored.
				etName.setText(s);
				etName.setSelection(editStart);
				// 恢复监听器
				etName.addTextChangedListener(this);
				String strName = etName.getText().toString().trim();

				System.out.println("id: " + Thread.currentThread().getId());
				System.out.println(strName);
				// An empty name shows the placeholder label instead.
				tvName.setText(strName.length() == 0
						? "您的名字"
								: strName);
			}

			// Each char with code 0x80 or above adds 2, which already covers the listed CJK
			// ranges, and each ASCII char adds 1. For example, "ab中" gives 1 + 1 + 2 = 4.
			private int calculateLength(String etstring) {
				char[] ch = etstring.toCharArray();
				int varlength = 0;
				for (int i = 0; i < ch.length; i++) {
					// 中文标点和字符按长度2计算
					if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
							|| (ch[i] >= 0xA13F && ch[i] <= 0xAA40)
							|| ch[i] >= 0x80) // 中文字符
						varlength = varlength + 2;
					else {
						varlength++;
					}
				}
				Log.d("TextChanged", "varlength = " + varlength);
				return varlength;
			}

		});

		etEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the email into its label with a placeholder when empty. Email is not
				// validated or sent.
				String strEmail = etEmail.getText().toString().trim();
				tvEmail.setText(strEmail.length() == 0 ? "您的邮箱" : strEmail);

			}

		});
	}

}
