/*
 * Settings screen that opens the password-change screen, holds a Wi-Fi warning toggle and clears
 * caches. onCreate finds the views, attaches listeners, then loads the stored flag into the
 * toggle. The flag is saved only in onDestroy. Clearing asks for confirmation, shows a loading
 * dialog, runs the cleanup on the UI thread, then hides the dialog and shows a toast 2000 ms
 * later.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.DataCleanManager;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.LoadingDialog;

public class GeneralActivitay extends BaseActivity{

	/**
	 * The preference file name embeds TApplication.db_name, so each database name gets its own
	 * settings file; "abc0" gives "generalabc0_pref". The field is set when the instance is built,
	 * so db_name must already hold its value by then.
	 */
	private final String SHAREDPREFERENCES_NAME = "general"+TApplication.db_name+"_pref";
	private SharedPreferences preferences;
	private RelativeLayout alertPsw;
	private ToggleButton tog;
	/**
	 * Value loaded at start; onDestroy compares the toggle against it to skip writing when nothing
	 * changed.
	 */
	private boolean isOpen;
	private ImageView ivReturn;
	private RelativeLayout cleanCache;// 清除缓存
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general);
		
		findViews();
		initListeners();
		// Must run after findViews because it calls tog.setChecked.
		initViews();
	}

	private void initViews() {
		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Defaults to false when the key has never been stored.
		isOpen = preferences.getBoolean("wifiWarn", false);
		tog.setChecked(isOpen);
	}

	private void initListeners() {
		alertPsw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 修改密码
				startActivity(new Intent(GeneralActivitay.this, AlertLoginPasswordActivity.class));
			}
		});
		ivReturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cleanCache.setOnClickListener(new CleanCacheListener());
	}

	private void findViews() {
		alertPsw = (RelativeLayout) findViewById(R.id.rl_alter_general);
		cleanCache = (RelativeLayout) findViewById(R.id.rl_clearCache);
		tog = (ToggleButton) findViewById(R.id.tog);
		ivReturn = (ImageView) findViewById(R.id.iv_return_general);
	}

	@Override
	protected void onDestroy() {
			super.onDestroy();
			
			// Clicking the toggle writes nothing; its state is persisted only here on leaving, and
			// only when it differs from the loaded value, using a synchronous commit.
			if(tog.isChecked() != isOpen){
				//wifi改变状态
				preferences.edit().putBoolean("wifiWarn", tog.isChecked()).commit();
			}
			
	}
	
	class CleanCacheListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Only rl_clearCache is handled, and this listener is attached only to that view.
			switch (v.getId()) {
			case R.id.rl_clearCache:
				new AlertDialog.Builder(GeneralActivitay.this,AlertDialog.THEME_TRADITIONAL)
				.setTitle("清除缓存")
				.setMessage("确定清除缓存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
						// The loading dialog is shown before the cleanup, and its dismissal is
						// scheduled a fixed 2000 ms later whatever the cleanup's duration.
						showLogoutDialog();
						// 清除图片及数据库缓存
						cleanCache();
						
						// A Handler created here binds to the UI thread's looper, since this
						// callback runs on it, so the delayed dismiss and toast run there too.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								dismissLogoutDialog();
								ToastUtil.show(GeneralActivitay.this, "缓存清除");
							}
						}, 2000);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				break;
			}
			
		}
	}
	
	private void cleanCache() {
		// 清除图片缓存
		DataCleanManager.cleanInternalCache(this);
		DataCleanManager.cleanCustomCache("/sdcard/myheader/");
		// 清除数据库中的banner
		DatabaseManager mDabaseManager = new DatabaseManager(this,
				TApplication.db_name);
		// The readable handle is used for the banner removal; removeAllDevice takes no handle.
		SQLiteDatabase db = mDabaseManager.getReadableDatabase();
		mDabaseManager.removeKanBaoBaoBanner(db);

		mDabaseManager.removeAllDevice(); // 清除设备
		
	}
	
	private void showLogoutDialog() {
		// Created lazily on first use and reused afterwards, so the load text is set only once.
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setLoadText("正在清除缓存....");
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissLogoutDialog() {
		// Guards the case where the dialog was never shown.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
}
