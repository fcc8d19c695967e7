package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's RecyclerView (android.support.v7.widget.RecyclerView) in the
 * form view/MyRecyclerView compiles against: OnScrollListener is an interface with the two
 * callbacks MyRecyclerView implements. The app gives it no adapter, so it holds no children.
 */
public class RecyclerView extends ViewGroup {

	public interface OnScrollListener {

		void onScrolled(int dx, int dy);

		void onScrollStateChanged(int newState);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
