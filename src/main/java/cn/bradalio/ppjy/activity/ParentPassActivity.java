/*
 * Static parent-channel screen that sets its title and closes on any click routed to onClick,
 * whichever view sent it.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

/**
 * 家长通道
 */
public class ParentPassActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_pass);
		TextView title_name = (TextView) findViewById(R.id.title_top);
		title_name.setText(R.string.tilte_parent_pass);
	}

	public void onClick(View v) {
		finish();
	}
}
