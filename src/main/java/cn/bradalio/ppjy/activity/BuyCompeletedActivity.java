/*
 * Screen that runs the base setup only; it sets no layout of its own.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

/**
 * 购买成功
 * 
 */
public class BuyCompeletedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
