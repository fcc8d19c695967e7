/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the "flag" extra, with a matching
 * title.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.utils.ExceptionUtil;

public class AgreementActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		TextView title=(TextView)findViewById(R.id.title_agreement);
		WebView web=(WebView)findViewById(R.id.showContent);
		// A fully transparent background lets the layout behind the page show through.
		web.setBackgroundColor(0x00000000);
		WebSettings setting=web.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
        int flag = getIntent().getExtras().getInt("flag");
		try {
			// A flag of 0 loads the service terms page with the agreement title; any other value,
			// for example 1, loads the privacy page.
			if (0 == flag) {
				title.setText(getString(R.string.agreement));
				web.loadUrl("file:///android_asset/service.html");
			} else {
				title.setText(getString(R.string.privacy_clause));
				web.loadUrl("file:///android_asset/private.html");
			}
		}catch (Exception e){
			ExceptionUtil.handleException(e);
		}
	}
	public void onClick(View v) {
		// Only the back icon is handled, and it closes the screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.iv_return_agreement:
			finish();
			break;
		}
	}
}
