package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Android-PullToRefresh library's base view
 * (com.handmark.pulltorefresh.library.PullToRefreshBase), written from this app's callers.
 * A vertical layout around the refreshable view. A drag released at least {@code PULL_DP} dp
 * down, begun while the view shows its start, refreshes from the start (onPullDownToRefresh);
 * in Mode.BOTH a drag up begun while it shows its end refreshes from the end
 * (onPullUpToRefresh). While refreshing, an indicator shows and new pulls are ignored until
 * onRefreshComplete(). autoRefresh() starts a pull-down refresh from code (the app calls it;
 * the published library has no such member).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** pull down from the start only (the default) */
		PULL_FROM_START,
		/** pull down from the start and up from the end */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DP = 60;

	/** indicators the subclass places at the start and the end of the refreshable view */
	protected final FrameLayout startIndicator;
	protected final FrameLayout endIndicator;

	private final T refreshableView;
	private final float pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean startReady;
	private boolean endReady;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = PULL_DP * getResources().getDisplayMetrics().density;
		startIndicator = indicator(context, "正在刷新...");
		endIndicator = indicator(context, "正在加载...");
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * A holder whose text shows only while refreshing from its side. At rest it is 1 px tall:
	 * a list drops a child of no height from its laid-out children, and the ready checks need it.
	 */
	private static FrameLayout indicator(Context context, String text) {
		FrameLayout holder = new FrameLayout(context);
		holder.setMinimumHeight(1);
		TextView label = new TextView(context);
		label.setText(text);
		label.setVisibility(GONE);
		holder.addView(label);
		return holder;
	}

	protected abstract T createRefreshableView(Context context);

	/** whether the view shows its start, so a drag down pulls rather than scrolls */
	protected abstract boolean isReadyForPullStart();

	/** whether the view shows its end, so a drag up pulls rather than scrolls */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		startIndicator.getChildAt(0).setVisibility(GONE);
		endIndicator.getChildAt(0).setVisibility(GONE);
	}

	public void autoRefresh() {
		if (!refreshing) {
			refresh(true);
		}
	}

	private void refresh(boolean fromStart) {
		refreshing = true;
		(fromStart ? startIndicator : endIndicator).getChildAt(0).setVisibility(VISIBLE);
		if (listener != null) {
			if (fromStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			startReady = !refreshing && isReadyForPullStart();
			endReady = !refreshing && mode == Mode.BOTH && isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			boolean down = startReady && dy >= pullDistance;
			boolean up = endReady && -dy >= pullDistance;
			startReady = endReady = false;
			if (down || up) {
				// the gesture was a pull: the refreshable view sees it cancelled, not as a tap
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				refresh(down);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
