/*
 * Displays the activity_turbo layout and adds no behavior beyond BaseActivity.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;

import cn.bradalio.ppjy.R;

public class TurboRunActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turbo);

	}
}
