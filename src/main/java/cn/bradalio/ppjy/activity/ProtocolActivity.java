/*
 * About screen showing the app version prefixed with "V" and two underlined text links. Each link
 * opens AgreementActivity with a flag extra of 1 for the privacy policy or 0 for the user
 * agreement, and the return button closes the screen.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.utils.Common;

/**
 * 平台协议
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);

		final TextView title_name = (TextView) findViewById(R.id.title_top);
		final TextView tvLicensing = (TextView) findViewById(R.id.tvLicensing);
		final TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
		final TextView tvAppVersion= (TextView) findViewById(R.id.tvAppVersion);
		title_name.setText(getString(R.string.about_us));
		tvLicensing.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvAppVersion.setText("V"+ Common.getVerName(this));
	}


	/**
	 * The flag extra is the only thing that differs between the two links, so the agreement screen
	 * relies on it to pick which text it shows.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tvPrivacy:// 隐私政策
			intent = new Intent(this, AgreementActivity.class);
			 intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.tvLicensing:// 用户协议
			 intent=new Intent(this, AgreementActivity.class);
			 intent.putExtra("flag", 0);
		     startActivity(intent);
			 break;
		case R.id.iv_return:// 返回
			finish();
			break;
		}
	}

}
