/*
 * Shows and edits one baby's profile. On start it fetches the profile from the server, fills the
 * views and mirrors it into the local babyInfo table; when the request fails it fills the views
 * from the database copy instead. A clipped avatar from the photo flow starts a chain of async
 * calls: getToken gets an upload token, updateQiNiuPhotoAndData posts the file and receives a
 * hash, and upLoadInfo2Server sends the new and previous hashes to the app server. Server errors
 * go to errorHandle with a type code, and after a re-login doAgain can repeat the profile or token
 * request.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.helper.DatabaseHelper;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager.Param;
import cn.bradalio.ppjy.helper.OkHttpClientManager.ResultCallback;
import cn.bradalio.ppjy.menu.PopPhoto;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑宝宝信息
 */


public class BabySetActivity extends BasePhotoActivity {

	private final String TAG = BabySetActivity.class.getSimpleName();
	private ImageView avatar;
	private TextView tvBabyName;
	private TextView tvBabySex;
	private TextView tvBabyBirthday;
	private TextView tvBabyRelationship;
	private TextView tvBabySchoolName;
	private TextView tvBabyGradeName;
	private TextView tvBabyClassName;
	private String[] relationShips;
	/**
	 * Written in the upload callback and copied to tempHash only after setBabyPhoto reports status
	 * 1.
	 */
	private String hashObj;// 头像七牛的hash
	private ImageLoader imagelLoader;
	private String tempHash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_set);
		// Used only by initViews to load the avatar from its URL.
		imagelLoader = ToolImage.initImageLoader(getApplicationContext());
		((TextView) findViewById(R.id.title_top)).setText("宝宝设置");
		// Indexed by the numeric relationship code in initViews, so every code must be below this
		// array's length.
		relationShips = getResources().getStringArray(R.array.RelationsWithBaby);
		findViews();
		// Must come after findViews, because both callbacks write into the view fields.
		updateBabyInfo(); // 获取数据

	}


	private void findViews() {

		avatar = (ImageView) findViewById(R.id.avatar);
		tvBabyName = (TextView) findViewById(R.id.tvBabyName);
		tvBabySex = (TextView) findViewById(R.id.tvBabySex);
		tvBabyBirthday = (TextView) findViewById(R.id.tvBabyBirthday);
		tvBabyRelationship = (TextView) findViewById(R.id.tvBabyRelationship);
		tvBabySchoolName = (TextView) findViewById(R.id.tvBabySchoolName);
		tvBabyGradeName = (TextView) findViewById(R.id.tvBabyGradeName);
		tvBabyClassName = (TextView) findViewById(R.id.tvBabyClassName);
	}

	/**
	 * 获取宝宝信息并更新到界面
	 */
	private void updateBabyInfo() {
		// The response is expected as JSON with an integer "status" and, on success, a "data"
		// array.
		OkHttpClientManager.getAsyn("http://www.app-server.example:3003/queryBabyProfile", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// 无网路的情况下，获取数据库中的数据与界面进行匹配

				BabyInfo info = DatabaseHelper.getInstance().getBabyInfoFromDB();
				// Offline path: shows whatever profile the success branch below last saved to the
				// database.
				initViews(info);
			}

			@Override
			public void onResponse(String response) {
				System.out.println("查询宝宝" + response);
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					// Only status 1 counts as success; anything else is passed to errorHandle with
					// HTTPCONFIG_BABYSET_INFO, so an expired session re-logs in and doAgain calls
					// this method again.
					if (status == 1) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						// A null result means the server has no baby for this account.
						BabyInfo info = BabyInfo.getBabyInfo(jsonArray);
						if (info == null) {
							/*
							 * 无宝宝信息， 跳转到宝宝列表界面，会有提示语
							 */
							Intent i = new Intent(BabySetActivity.this, BabyListActivity.class);
							startActivity(i);
						} else {
							initViews(info);
							DatabaseManager dm = new DatabaseManager(BabySetActivity.this, TApplication.db_name);
							db = dm.getReadableDatabase();
							// The rows are only counted: if any row exists it is updated, and if
							// the table is empty the first row is inserted. The birthday is joined
							// with "" so it is stored as a string.
							cursor = db.rawQuery("select * from babyInfo", null);
							// 保存到数据库
							if (cursor.getCount() != 0) {
								System.out.print("更新");
								dm.updateBabyInfo(info.getName(), info.getSex(), info.getBirthday() + "", info.getRelationship(), info.getClassName(), info.getGradeName(), info.getSchoolName(), info.getAvatar());
							} else {
								dm.addBabyInfo(info.getName(), info.getSex(), info.getBirthday() + "", info.getRelationship(), info.getClassName(), info.getGradeName(), info.getSchoolName(), info.getAvatar());
							}
						}
					} else {
						errorHandle(jsonObj, Config.HTTPCONFIG_BABYSET_INFO);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				} finally {
					// Both handles start as null, so the cleanup closes only what was opened, even
					// when JSON parsing throws first.
					if (db != null) {
						db.close();
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		});
	}

	/**
	 * Fills every field from one BabyInfo. Sex 0 shows 女孩 and the girl placeholder, and any other
	 * value shows 男孩 and the boy placeholder. The avatar URL is the fixed host plus the stored
	 * avatar key.
	 */
	private void initViews(BabyInfo info) {
		// 设置界面信息
		tvBabyName.setText(info.getName()); // 姓名
		tvBabyBirthday.setText(StringUtil.toDateYYMMDD(info.getBirthday()));
		// The relationship value is used directly as an array index; 0 shows the first entry of
		// RelationsWithBaby.
		tvBabyRelationship.setText(relationShips[info.getRelationship()]);
		tvBabySex.setText(info.getSex() == 0 ? "女孩" : "男孩");
		tvBabySchoolName.setText(info.getSchoolName());
		tvBabyClassName.setText(info.getClassName());
		tvBabyGradeName.setText(info.getGradeName());
		if (info.getSex() == 0) { // 设置宝宝头像
			imagelLoader.displayImage("http://source.app-server.example/" + info.getAvatar(), avatar, ToolImage.getFadeOptions(R.drawable.icon_pic_girl, R.drawable.icon_pic_girl, R.drawable.icon_pic_girl));
		} else {
			imagelLoader.displayImage("http://source.app-server.example/" + info.getAvatar(), avatar, ToolImage.getFadeOptions(R.drawable.icon_pic_boy, R.drawable.icon_pic_boy, R.drawable.icon_pic_boy));

		}

	}

	@Override
	public void onClick(View v) {
		// Lets the photo base class handle its own clicks before the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_return:
			this.finish();
			break;
		case R.id.btnBabyList:
			Intent intent = new Intent(this, BabyListActivity.class);
			// Request code 1004 is not checked on return; onActivityResult checks the result code
			// 1005 instead.
			startActivityForResult(intent, 1004);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*
		 * 拉取宝宝列表界面的返回
		 */

		super.onActivityResult(requestCode, resultCode, data);
		// bitmap and mClipImagePath are inherited fields, filled when clipping ends. Showing the
		// bitmap first gives immediate feedback before the upload starts.
		if (PopPhoto.IMAGE_CLIP_PIC_RESULT == requestCode) {
			if (data != null) {
				avatar.setImageBitmap(bitmap);
				// 请求七牛token
				getToken();

			}
		}
		// Keyed on the result code alone, and it reads data's extras without a null check. The
		// baby list must send setCurrentBaby, plus a serializable babyInfo when that flag is true.
		if(resultCode ==1005){
			boolean isCurrent = data.getExtras().getBoolean("setCurrentBaby");
			if(isCurrent){
				BabyInfo mBabyInfo  = (BabyInfo)data.getSerializableExtra("babyInfo");
				initViews(mBabyInfo);
			}
		}
	}

	@Override
	protected void doAgain(int type) {
		// Called from BaseActivity after a re-login succeeds. The type passed to errorHandle
		// selects which request runs again.
		super.doAgain(type);
		switch (type) {
		case Config.HTTPCONFIG_BABYSET_INFO:
			updateBabyInfo();
			break;
		case Config.HTTPCONFIG_GETTOKEN:
			getToken();
			break;
		}
	}

	/**
	 * 请求七牛token
	 */
	private void getToken() {
		OkHttpClientManager.getAsyn("http://www.app-server.example:3003/getToken", new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				System.out.println("拿到token");
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					if (status == 1) {
						String token = jsonObj.getString("data");
						// Uploads the clipped file from the path set in onActivityResult.
						File file = new File(mClipImagePath);
						updateQiNiuPhotoAndData(file, token); // 更新头像

					} else {
						errorHandle(jsonObj, Config.HTTPCONFIG_GETTOKEN);
					}

				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}

		});
	}

	/**
	 * 上传头像到七牛
	 */
	private void updateQiNiuPhotoAndData(File file, String token) {
		// Multipart POST with the image in field "file" and the token as a form parameter; TAG is
		// passed as the last argument.
		OkHttpClientManager.getUploadDelegate().postAsyn("http://upload.qiniu.com/", "file", file, new Param[] { new Param("token", token) }, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				ExceptionUtil.handleException(e);
				ToastUtil.show(BabySetActivity.this, getString(R.string.save_fail));
			}

			@Override
			public void onResponse(String response) {
				Log.i("图片上传七牛", response);

				try {
					JSONObject jsonObj = new JSONObject(response);
					hashObj = jsonObj.getString("hash");
					// The previous hash is read before it is overwritten, so the server receives
					// both. On the first upload oldAvatar is "".
					String oldHash = getSharedPreferences("saveInfo", MODE_PRIVATE).getString("babyOldHash", "");
					// The request is async, so the stored babyOldHash is replaced with the new
					// hash right after this call is sent, without waiting for the server's answer.
					upLoadInfo2Server(hashObj, oldHash);
					// 保存到本地
					getSharedPreferences("saveInfo", MODE_PRIVATE).edit().putString("babyOldHash", hashObj).commit();

				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}

			}

		}, TAG);
	}

	/**
	 * 上传信息到服务器
	 */
	private void upLoadInfo2Server(String hash, String oldHash) {
		// avatar carries the new hash and oldAvatar the one it replaces.
		OkHttpClientManager.postAsyn("http://www.app-server.example:3003/setBabyPhoto", new Param[] { new Param("avatar", hash), new Param("oldAvatar", oldHash) }, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				System.out.println("上传到服务器" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					if (status == 1) {
						ToastUtil.show(BabySetActivity.this, getString(R.string.save_success));
						// Runs only once the server confirms, so tempHash holds the last accepted
						// avatar hash.
						tempHash = hashObj;
						// 已成功则清除裁剪图片路径
						mClipImagePath = null;
					} else {
						// Passes HTTPCONFIG_UPLOADINFOSERVER, which the switch in doAgain has no
						// case for.
						errorHandle(jsonObj, Config.HTTPCONFIG_UPLOADINFOSERVER);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}

			}
		});

	}

}
