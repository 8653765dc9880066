// Stand-in for the Android-PullToRefresh library's PullToRefreshBase, written for this project.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Wraps a scrolling view T. A drag down past its start or up past its end (as the mode allows)
 * starts a refresh: the listener is called and a progress bar shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which end of the view can be pulled to refresh. */
	public static enum Mode {
		/** Pull down past the first row. */
		PULL_FROM_START,
		/** Pull up past the last row. */
		PULL_FROM_END
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 60;

	protected final T mRefreshableView;
	private final ProgressBar startIndicator;
	private final ProgressBar endIndicator;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing = false;
	private final int pullDistance;
	private float downY;
	private boolean readyAtDown;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		startIndicator = new ProgressBar(context);
		endIndicator = new ProgressBar(context);
		startIndicator.setVisibility(GONE);
		endIndicator.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
		addView(startIndicator, indicatorParams);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(endIndicator, new LayoutParams(indicatorParams));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Ends the refresh and hides the progress bar. */
	public void onRefreshComplete() {
		refreshing = false;
		startIndicator.setVisibility(GONE);
		endIndicator.setVisibility(GONE);
	}

	/** Watches each gesture (the wrapped view still gets it) for a pull past an end. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			readyAtDown = mode == Mode.PULL_FROM_END ? isReadyForPullEnd() : isReadyForPullStart();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (!refreshing && listener != null) {
				if (mode == Mode.PULL_FROM_END && dy <= -pullDistance && (readyAtDown || isReadyForPullEnd())) {
					refreshing = true;
					endIndicator.setVisibility(VISIBLE);
					listener.onPullUpToRefresh(this);
				} else if (mode == Mode.PULL_FROM_START && dy >= pullDistance && (readyAtDown || isReadyForPullStart())) {
					refreshing = true;
					startIndicator.setVisibility(VISIBLE);
					listener.onPullDownToRefresh(this);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
