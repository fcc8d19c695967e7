/*
 * Shows the payment-detail layout. Its onClick closes the screen for iv_return and ignores every
 * other view.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;

import cn.bradalio.ppjy.R;

/**
 * 支付详情
 * 
 */
public class PayDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_detail);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		default:
			break;
		}
	}

}
