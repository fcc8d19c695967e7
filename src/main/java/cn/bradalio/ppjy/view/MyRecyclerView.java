/*
 * A RecyclerView that registers itself as its own scroll listener type, though both scroll
 * callbacks do nothing.
 */
package cn.bradalio.ppjy.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView implements RecyclerView.OnScrollListener {

	/**
	 * It has only the attribute constructor, so it is built from a layout.
	 */
	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrolled(int dx, int dy) {

	}

	@Override
	public void onScrollStateChanged(int newState) {

	}

	private View mCurrentView;

}
