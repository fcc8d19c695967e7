/*
 * Shows a four-page first-launch guide in a ViewPager. Pages are inflated once and kept in views,
 * and the adapter adds and removes those same View objects. The last page's btn_next stores
 * isFirstIn=false in the "first_pref" preferences, opens LoginActivity and closes the guide.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bradalio.ppjy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页，最后一页点击进入登录
 */
public class GuideActivity extends Activity {

	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.page1, null));
		views.add(inflater.inflate(R.layout.page2, null));
		views.add(inflater.inflate(R.layout.page3, null));
		views.add(inflater.inflate(R.layout.page4, null));
		// Index 3 is page4, the last page, and it is the only page whose button is wired.
		views.get(3).findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 记录已看过引导页，跳转到登录页
	 */
	private void goLogin() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before the screen switches.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		startActivity(new Intent(GuideActivity.this, LoginActivity.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page as its own key, so comparing identity is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view stays in views and is added again when its page comes back.
			container.removeView((View) object);
		}
	}
}
