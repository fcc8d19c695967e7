/*
 * Full-screen image viewer that pages through the image_urls extra, starting at image_index. Each
 * page inflates a layout whose image is loaded by ImageLoaders.setsendimg, and tapping the image
 * closes the screen.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.helper.ImageLoaders;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看image_urls中的图片，从第image_index张开始，点击图片返回
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> urls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
		// A missing extra gives an empty pager instead of a null list.
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImageAdapter());
		// Called after setAdapter so the pager knows the page count. The default of 0 opens the
		// first image.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh when shown and dropped in destroyItem, so no views are
			// cached.
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView iv = (ImageView) page.findViewById(R.id.img);
			ImageLoaders.setsendimg(urls.get(position), iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
