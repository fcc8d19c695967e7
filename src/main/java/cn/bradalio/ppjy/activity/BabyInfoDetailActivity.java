/*
 * Shows one baby's details passed in by the calling screen and lets a newly cropped avatar be
 * saved to the server. When the crop result arrives, getToken fetches an upload token.
 * updateQiNiuPhotoAndData then sends the clipped image file to Qiniu's upload endpoint, and
 * upLoadInfo2Server posts the returned hash with the old avatar name to the app server. Each step
 * starts only inside the previous step's async response callback. On success the shared babyInfo
 * and isAlert fields change, and quit hands them back with the list position under result code
 * 1007.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.BabyInfo;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.menu.PopPhoto;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.utils.ToolImage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;

import org.json.JSONObject;

public class BabyInfoDetailActivity extends BasePhotoActivity {

	private String TAG = BabyInfoDetailActivity.class.getSimpleName();
	private ImageView avatar;
	private TextView tvBabyName;
	private TextView tvBabySex;
	private TextView tvBabyBirthday;
	private TextView tvBabyRelationship;
	private TextView tvBabySchoolName;
	private TextView tvBabyGradeName;
	private TextView tvBabyClassName;
	private ImageLoader imagelLoader;
	private String[] relationShips;
	private BabyInfo babyInfo;

	/**
	 * Set to true only after the server accepts a new avatar; quit returns it as "alert" so the
	 * list screen knows to update that row.
	 */
	private boolean isAlert=false;
	/**
	 * Row index in the caller's list, echoed back by quit; defaults to 1 when the intent carries
	 * no "position" extra.
	 */
	private int position;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_set);
		imagelLoader =ToolImage.initImageLoader(this.getApplicationContext());
		relationShips=getResources().getStringArray(R.array.RelationsWithBaby);

		Intent intent=getIntent();
		// The babyInfo extra is required, because initViews dereferences it with no null check.
		babyInfo=(BabyInfo) intent.getSerializableExtra("babyInfo");
		position=intent.getIntExtra("position", 1);
		findViews();
		initViews(babyInfo);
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
		((Button)findViewById(R.id.btnBabyList)).setVisibility(View.GONE);

	}


	private void initViews(BabyInfo babyInfo) {
		tvBabyName.setText(babyInfo.getName());
		tvBabyBirthday.setText(StringUtil.toDateYYMMDD(babyInfo.getBirthday()));
		// The relationship value is used directly as an index into the RelationsWithBaby string
		// array, so it must lie within that array's bounds.
		tvBabyRelationship.setText(relationShips[babyInfo.getRelationship()]);
		// Sex 0 means girl and any other value means boy; the same test below picks the
		// placeholder image.
		tvBabySex.setText(babyInfo.getSex()==0?"女孩":"男孩");
		tvBabySchoolName.setText(babyInfo.getSchoolName());
		tvBabyClassName.setText(babyInfo.getClassName());
		tvBabyGradeName.setText(babyInfo.getGradeName());

		// The image URL is the host prefix plus the stored avatar name, and the girl or boy icon
		// fills all three fade-option image slots.
		if(babyInfo.getSex()==0){
			imagelLoader.displayImage("http://source.app.example/" + babyInfo.getAvatar(), avatar, ToolImage.getFadeOptions(R.drawable.icon_pic_girl,R.drawable.icon_pic_girl,R.drawable.icon_pic_girl));
		}else{
			imagelLoader.displayImage("http://source.app.example/" + babyInfo.getAvatar(), avatar, ToolImage.getFadeOptions(R.drawable.icon_pic_boy,R.drawable.icon_pic_boy,R.drawable.icon_pic_boy));
		}



	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.iv_return:
			
			quit();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the clip result is handled here; other request codes get the superclass handling
		// alone.
		case PopPhoto.IMAGE_CLIP_PIC_RESULT:
			/*************************** 到此裁剪完成 ***************************/
			if (data != null) {
				// bitmap is inherited state holding the clipped image; it is shown before the
				// upload starts, so it stays on screen even if a later step fails.
				avatar.setImageBitmap(bitmap);
				// 请求七牛token
				getToken();
			}
			break;

		}

	}
	
	/**
	 * 拿到token
	 */
	private void getToken(){
		OkHttpClientManager.getAsyn("http://www.app.example:3003/getToken",new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				System.out.println("拿到token");
				try {
					// Status 1 means success, and "data" then holds the upload token; any other
					// status goes to errorHandle with the token request type.
					JSONObject jsonObj=new JSONObject(response);
					int status=jsonObj.getInt("status");
					if(status==1){
						String token=jsonObj.getString("data");
						// mClipImagePath is inherited and names the clipped image file written by
						// the crop step.
						File file =new File(mClipImagePath);
						updateQiNiuPhotoAndData(file, token);
					}else{
						errorHandle(jsonObj,Config.HTTPCONFIG_GETTOKEN);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}

			}

		});
	
		
	}
	
	/**
	 * 上传图片data到七牛,上传完后,直接修改信息
	 * @param file
	 * @param token
	 */
	private void updateQiNiuPhotoAndData(File file,String token){
		OkHttpClientManager.getUploadDelegate().postAsyn("http://upload.qiniu.com/",
				   "file",
		            file,new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("token", token)},
		                new OkHttpClientManager.ResultCallback<String>() {


							@Override
							public void onError(Request request, Exception e) {
								ExceptionUtil.handleException(e);
								ToastUtil.show(BabyInfoDetailActivity.this, getString(R.string.save_fail));
							}

							@Override
							public void onResponse(String response) {
								Log.i("图片上传七牛", response);
								try {
									JSONObject jsonObject=new JSONObject(response);
									// The upload response's hash becomes the new avatar name,
									// while the current babyInfo avatar is sent as the old one, so
									// babyInfo must not change before this call.
									String hash=jsonObject.getString("hash");
									upLoadInfo2Server(hash, babyInfo.getAvatar());
								} catch (Exception e) {
									ExceptionUtil.handleException(e);
								}
							}


		                },TAG);
	}

	/**
	 * 上传信息到服务器，修改宝宝头像
	 * @param newAvator 头像地址
	 * @param oldAvator  旧头像
	 */
	private void upLoadInfo2Server(final String newAvator,final String oldAvator) {
		OkHttpClientManager.postAsyn("http://www.app.example:3003/setBabyPhoto",
				  new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("avatar", newAvator),new OkHttpClientManager.Param("oldAvatar", oldAvator)},
		                new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								
							}
		                	
							@Override
							public void onResponse(String response) {
								System.out.println("上传到服务器"+response);
								try {
									JSONObject jsonObj=new JSONObject(response);
									int status=jsonObj.getInt("status");
									if(status==1){
										// isAlert and the avatar in babyInfo change only here,
										// after the server returns status 1, so quit reports a new
										// avatar only once it is saved.
										isAlert=true;
										ToastUtil.show(BabyInfoDetailActivity.this, getString(R.string.save_success));
										babyInfo.setAvatar(newAvator);
									}else{
										errorHandle(jsonObj,Config.HTTPCONFIG_UPLOADINFOSERVER);
									}
								} catch (Exception e) {
									ExceptionUtil.handleException(e);
								}
							}
		                });
	}
	
	
	
	private void quit(){
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("alert", isAlert);
		mBundle.putInt("position", position);
		mBundle.putSerializable("babyInfo", babyInfo);
		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		// BabyListActivity checks for result code 1007 on requests it started with code 1006.
		setResult(1007, mIntent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// quit sets the result and finishes, and then the default back handling below still runs.
		if(keyCode==event.KEYCODE_BACK){
			quit();
			
		}
		
		return super.onKeyDown(keyCode, event);
	}

	
	


}
