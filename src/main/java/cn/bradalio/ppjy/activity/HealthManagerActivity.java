/*
 * Screen that runs only the base activity's setup and sets no layout.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

public class HealthManagerActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	
	}
	
}
