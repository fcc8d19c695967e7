/*
 * Static screen showing the purchase description layout; its back arrow closes it and other clicks
 * are ignored.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;

import cn.bradalio.ppjy.R;

/**
 * 购买说明
 * 
 */
public class BuyDescriptionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_descript);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_buyDescription:
			finish();
			break;
		default:
			break;
		}
		
	}

}
