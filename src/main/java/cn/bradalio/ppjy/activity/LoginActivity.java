/*
 * Parent login screen built on LoginBaseActivity. setDifference sets the role to "0" and pre-fills
 * the account field from the stored database name. switchLogin opens the teacher login with a
 * slide animation and closes this screen.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;

public class LoginActivity extends LoginBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	void setDifference() {
		//parent的role
		TApplication.role = "0";
		
		// A stored name ending in "0" has that digit stripped for the account field, so "user10"
		// fills in "user1".
		if(TApplication.db_name!= null && TApplication.db_name.endsWith("0")){
			etAccount.setText(TApplication.db_name.substring(0, TApplication.db_name.length()-1));
		}
	}
	
	@Override
	void switchLogin() {
		//切换成教师登录
		Intent intent = new Intent(LoginActivity.this,MasterLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		// Finishing keeps this screen off the back stack after switching.
		finish();
	}
	
}
