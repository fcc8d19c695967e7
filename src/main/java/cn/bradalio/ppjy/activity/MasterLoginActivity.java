/*
 * Login screen for role "2". setDifference sets that role and the labels, refills the phone from a
 * stored db_name ending in "2" and hides the register button. switchLogin opens LoginActivity with
 * a slide animation and finishes this screen.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;

public class MasterLoginActivity extends LoginBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	void setDifference() {
		TApplication.role = "2";
		btnLoginSwitch.setText("切换到童联家长端登录");
		tvLoginTips.setText("您正在登录童联园长端");
		// 上次登录的是园长账号时，回填手机号
		if((TApplication.db_name != null) && TApplication.db_name.endsWith("2"))
		{
			// Drops the one-character role suffix, e.g. "123456789012" becomes "12345678901".
			etAccount.setText(TApplication.db_name.substring(0, TApplication.db_name.length()-1));
		
		}
		btnOrRegister.setVisibility(View.GONE);
	}

	@Override
	void switchLogin() {
		Intent intent = new Intent(MasterLoginActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();
	}

	
}
