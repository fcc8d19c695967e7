/*
 * Turns a ViewPager into an auto-advancing banner. start builds one ImageView per file name, loads
 * each through ImageLoaders, inflates one dot per image into the given layout, and installs the
 * adapter and a page listener that moves the highlight between dots. A self-reposting Runnable
 * then advances one page every scrollTime milliseconds, wrapping from the last image to the first,
 * until stopTimer removes it. Calling start again clears the old views and dots and restarts the
 * timer.
 */
package cn.bradalio.ppjy.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bradalio.ppjy.helper.ImageLoaders;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：按文件名从图片服务器加载，定时翻页，下方小圆点标出当前页
 */
public class MyImgScroll extends ViewPager {
	private static final String IMG_BASE = "http://source.app-server.example/";
	/**
	 * One ImageView per image, created once in start and reused by the adapter; dot i belongs to
	 * page i.
	 */
	private List<ImageView> mListViews = new ArrayList<ImageView>();
	private LinearLayout mOvalLayout;
	private int mOvalLayoutItemId;
	private int mFocusedId;
	private int mNormalId;
	private int mScrollTime;
	/**
	 * Index of the dot currently highlighted, so the listener knows which one to reset.
	 */
	private int oldIndex = 0;

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Modulo wraps the last page back to the first: with 3 images, page 2 goes to 0. The
			// size is never 0 here because startTimer only posts when there are at least two
			// images.
			setCurrentItem((getCurrentItem() + 1) % mListViews.size(), true);
			postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播
	 * @param mainActivity 所在的Activity
	 * @param imgList 图片文件名
	 * @param scrollTime 翻页间隔（毫秒）
	 * @param ovalLayout 放小圆点的布局
	 * @param ovalLayoutId 小圆点的布局
	 * @param ovalLayoutItemId 小圆点布局中显示圆点的View的id
	 * @param focusedId 当前页圆点的背景
	 * @param normalId 其他页圆点的背景
	 */
	public void start(Activity mainActivity, List<String> imgList, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int focusedId,
			int normalId) {
		mListViews.clear();
		for (String name : imgList) {
			ImageView imageView = new ImageView(mainActivity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoaders.setsendimg(IMG_BASE + name, imageView);
			mListViews.add(imageView);
		}
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mOvalLayoutItemId = ovalLayoutItemId;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// Reset because the dots below are redrawn with the first one focused.
		oldIndex = 0;
		mOvalLayout.removeAllViews();
		for (int i = 0; i < mListViews.size(); i++) {
			View oval = mainActivity.getLayoutInflater().inflate(ovalLayoutId, mOvalLayout, false);
			oval.findViewById(ovalLayoutItemId).setBackgroundResource(i == 0 ? focusedId : normalId);
			mOvalLayout.addView(oval);
		}
		setAdapter(new MyPagerAdapter());
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The previous dot is reset before the new one is lit, and then oldIndex moves on.
				mOvalLayout.getChildAt(oldIndex).findViewById(mOvalLayoutItemId)
						.setBackgroundResource(mNormalId);
				mOvalLayout.getChildAt(position).findViewById(mOvalLayoutItemId)
						.setBackgroundResource(mFocusedId);
				oldIndex = position;
			}
		});
		startTimer();
	}

	/**
	 * 开始定时翻页（只有一张图时不翻）
	 */
	public void startTimer() {
		// Removing first leaves at most one pending task, so repeated calls don't stack up and
		// page faster. With one image or none, or with a non-positive interval, nothing is posted.
		removeCallbacks(scrollTask);
		if (mListViews.size() > 1 && mScrollTime > 0) {
			postDelayed(scrollTask, mScrollTime);
		}
	}

	/**
	 * 停止定时翻页
	 */
	public void stopTimer() {
		removeCallbacks(scrollTask);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page returns its stored ImageView rather than a fresh one, so a view that
			// destroyItem removed can be added back later.
			View view = mListViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
