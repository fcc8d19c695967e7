/*
 * Shows a fixed screen titled title_baby_select; any view routed to onClick simply closes it.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bradalio.ppjy.R;

public class BabyConnectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_connect);
		TextView tvTitle = (TextView) findViewById(R.id.title_top);
		tvTitle.setText(R.string.title_baby_select);
	}

	public void onClick(View v) {
		finish();
	}
}
