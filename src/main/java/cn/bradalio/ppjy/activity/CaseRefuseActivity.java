/*
 * Shows the refused-order screen with its title set and the top back arrow hidden; any click
 * routed to onClick closes it.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

/**
 * 订单拒绝
 */
public class CaseRefuseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuse_case);
		TextView title = (TextView) findViewById(R.id.title_top);
		ImageView backBtn = (ImageView) findViewById(R.id.iv_return);
		backBtn.setVisibility(View.GONE);
		title.setText(R.string.title_refuse_case);
	}
	
	public void onClick(View v){
		finish();
	}
	
}
