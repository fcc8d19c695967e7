/*
 * Collects a baby's name and the user's relationship to the baby, then submits them for approval
 * for the class id in the launching intent. The name comes from a custom-view dialog whose text is
 * copied when it is cancelled. The relationship comes from a single-choice dialog over
 * RelationsWithBaby. commit validates both labels, builds the payload with enCodeJson and posts it
 * with type 0. Success shows a wait-for-approval toast and closes the screen; a failed status goes
 * to errorHandle, and doAgain re-runs commit for HTTPCONFIG_COMMITBABYINFO.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class BabyInfoActivity extends BaseActivity {
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private TextView tvName;
	private TextView tvRelationShip;
	private String[] relationShips;
	private AlertDialog nameDialog;
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		TextView tvTitle = (TextView) findViewById(R.id.title_top);
		tvTitle.setText(R.string.title_baby_info);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvRelationShip = (TextView) findViewById(R.id.tv_relationship);
		// getExtras is dereferenced, so the activity must be started with extras; a missing
		// classId key gives null.
		Bundle data = getIntent().getExtras();
		classId = data.getString("classId");

		relationShips = getResources().getStringArray(R.array.RelationsWithBaby);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl1:
			showCustomViewDialog();
			break;
		case R.id.rl2:
			showSingleChoiceDialog();
			break;
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_next:
			commit();
			break;
		}
	}

	private void commit() {
		String postName = tvName.getText().toString().trim();
		String postRelationShip = tvRelationShip.getText().toString().trim();
		// A label still showing the enter_null placeholder counts as empty, so a name dialog
		// cancelled with no text still blocks submission.
		if (TextUtils.isEmpty(postName)
				|| postName.equalsIgnoreCase(getString(R.string.enter_null))) {
			Toast.makeText(BabyInfoActivity.this, "请填写宝宝姓名",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(postRelationShip)
				|| postRelationShip.equalsIgnoreCase(getString(R.string.enter_null))) {
			Toast.makeText(BabyInfoActivity.this, "请填写与宝宝关系",
					Toast.LENGTH_SHORT).show();
		} else {
			// 提交入信息，待审批
			System.out.println("审核" + classId);
			System.out.println("审核" + enCodeJson(postName, postRelationShip));
			OkHttpClientManager.postAsyn("http://api.example:3003/publishAudit",
					new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("target", classId), new OkHttpClientManager.Param("type", "0"),
							new OkHttpClientManager.Param("json_data", enCodeJson(postName, postRelationShip))},
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
						}

						@Override
						public void onResponse(String response) {
							System.out.println("审核" + response);
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								if (status == 1) {
									Toast.makeText(BabyInfoActivity.this,
											R.string.wait_pass,
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									errorHandle(jsonObj, Config.HTTPCONFIG_COMMITBABYINFO);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		}
	}

	/**
	 * Keys are written bare, and values go through JSONObject.quote, so quotes and backslashes in
	 * the input are escaped. Example: name Tom and relation Dad give
	 * {babyName:"Tom",relation:"Dad"}.
	 */
	private String enCodeJson(String name, String relationShip) {
		StringBuilder builder = new StringBuilder();
		// 字符串值经转义后写入
		builder.append("{").append("babyName:").append(JSONObject.quote(name));
		builder.append(",").append("relation:");
		builder.append(JSONObject.quote(relationShip)).append("}");
		return builder.toString();
	}

	/**
	 * A new builder is made on each call, but the dialog is created only on the first call, so
	 * later calls re-show that first dialog. The -1 means no item starts selected. Picking an item
	 * toasts it, copies it into tvRelationShip and dismisses the dialog.
	 */
	private void showSingleChoiceDialog() {
		builder = new AlertDialog.Builder(BabyInfoActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.relatiionShip_with_baby);
		builder.setSingleChoiceItems(relationShips, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Toast.makeText(getApplicationContext(),
								relationShips[i], Toast.LENGTH_SHORT).show();
						tvRelationShip.setText(relationShips[i]);
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}

	/**
	 * The name is read only in the cancel listener; an empty entry sets the enter_null
	 * placeholder. Only the first created dialog, with its EditText, is kept and re-shown.
	 */
	private void showCustomViewDialog() {
		builder = new AlertDialog.Builder(BabyInfoActivity.this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		RelativeLayout nameView = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.view_enter_baby, null);
		final EditText et = (EditText) nameView.findViewById(R.id.etBabyName);
		builder.setView(nameView);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				String babyName = et.getText().toString().trim();
				if (!TextUtils.isEmpty(babyName)) {
					tvName.setText(babyName);
				} else {
					tvName.setText(getString(R.string.enter_null));
				}
			}
		});
		if (nameDialog == null) {
			nameDialog = builder.create();
		}
		nameDialog.show();
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		if (type == Config.HTTPCONFIG_COMMITBABYINFO) {
			commit();
		}
	}
}
