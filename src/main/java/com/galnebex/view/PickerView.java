package com.galnebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: a vertical list of strings with the selected one in the middle. Drag or fling
 * moves the selection; when the motion stops the nearest item snaps to the middle and the
 * listener hears it. The list wraps round unless setCycle(false).
 */
public class PickerView extends View {

	// rows shown: the selected one and two on each side
	private static final int VISIBLE_ROWS = 5;
	private static final int MAX_ALPHA = 255;
	private static final int MIN_ALPHA = 100;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private boolean cycle = true;

	private Paint mPaint;
	private float mMaxTextSize;
	private float mMinTextSize;
	private float mRowHeight;
	private int mColorText = 0xff333333;

	// offset of the selected row from the middle, in pixels
	private float mMoveLen = 0;
	private float mLastDownY;

	private Scroller mScroller;
	// true while a fling or a snap runs
	private boolean mScrolling;
	private int mLastScrollerY;
	private VelocityTracker mVelocityTracker;
	private int mMinFling;
	private int mMaxFling;

	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);

		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();

		// until measured: 40dp rows
		setRowHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics()));
	}

	public interface onSelectListener {
		void onSelect(String text);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * Copies the list (callers may pass a fixed-size one) and selects its middle item.
	 */
	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		mCurrentSelected = mDataList.size() / 2;
		mMoveLen = 0;
		stopScroll();
		invalidate();
	}

	/**
	 * The text now in the middle, or null when there is no data.
	 */
	public String getDefaultText() {
		if (mDataList.isEmpty()) {
			return null;
		}
		return mDataList.get(mCurrentSelected);
	}

	/**
	 * Selects the given text; a text not in the list leaves the selection as it is.
	 */
	public void setDefault(String text) {
		int index = mDataList.indexOf(text);
		if (index != -1) {
			mCurrentSelected = index;
			mMoveLen = 0;
			stopScroll();
			invalidate();
		}
	}

	/**
	 * false: the list stops at its first and last item instead of wrapping round.
	 */
	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	private void stopScroll() {
		mScroller.forceFinished(true);
		mScrolling = false;
	}

	private void setRowHeight(float rowHeight) {
		mRowHeight = rowHeight;
		mMaxTextSize = rowHeight * 0.6f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (mRowHeight * VISIBLE_ROWS), heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth() + (int) (mMaxTextSize * 4),
				widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			setRowHeight(h / (float) VISIBLE_ROWS);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mDataList.size();
		if (size == 0) {
			return;
		}
		int half = VISIBLE_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentSelected + i;
			if (cycle) {
				// a list shorter than the rows shown must not repeat an item on screen
				if (i < -(size / 2) || i > (size - 1) / 2) {
					continue;
				}
				index = ((index % size) + size) % size;
			} else if (index < 0 || index >= size) {
				continue;
			}
			drawText(canvas, mDataList.get(index), i * mRowHeight + mMoveLen);
		}
	}

	/**
	 * Draws one row at the given distance from the middle; it shrinks and fades with distance.
	 */
	private void drawText(Canvas canvas, String text, float offset) {
		float reach = getHeight() / 2f;
		if (reach <= 0) {
			return;
		}
		float scale = 1 - (offset / reach) * (offset / reach);
		if (scale < 0) {
			scale = 0;
		}
		mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
		mPaint.setColor(mColorText);
		mPaint.setAlpha((int) (MIN_ALPHA + (MAX_ALPHA - MIN_ALPHA) * scale));
		float x = getWidth() / 2f;
		float y = getHeight() / 2f + offset;
		FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = y - (fmi.bottom / 2f + fmi.top / 2f);
		canvas.drawText(text, x, baseline, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			mLastDownY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - mLastDownY);
			mLastDownY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			float velocity = mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mLastScrollerY = 0;
			if (Math.abs(velocity) > mMinFling) {
				mScroller.fling(0, 0, 0, (int) velocity, 0, 0, -1000000, 1000000);
				mScrolling = true;
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!mScrolling) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			boolean stopped = moveBy(y - mLastScrollerY);
			mLastScrollerY = y;
			if (stopped) {
				stopScroll();
				settle();
			}
			invalidate();
		} else {
			// the fling or snap has ended
			mScrolling = false;
			settle();
		}
	}

	/**
	 * Moves the rows by dy pixels (down shows earlier items). Returns true when the end of a
	 * list that does not wrap stopped the move.
	 */
	private boolean moveBy(float dy) {
		mMoveLen += dy;
		boolean stopped = false;
		while (mMoveLen > mRowHeight / 2) {
			if (!cycle && mCurrentSelected == 0) {
				mMoveLen = Math.min(mMoveLen, mRowHeight / 2);
				stopped = true;
				break;
			}
			mCurrentSelected = (mCurrentSelected - 1 + mDataList.size()) % mDataList.size();
			mMoveLen -= mRowHeight;
		}
		while (mMoveLen < -mRowHeight / 2) {
			if (!cycle && mCurrentSelected == mDataList.size() - 1) {
				mMoveLen = Math.max(mMoveLen, -mRowHeight / 2);
				stopped = true;
				break;
			}
			mCurrentSelected = (mCurrentSelected + 1) % mDataList.size();
			mMoveLen += mRowHeight;
		}
		return stopped;
	}

	/**
	 * Snaps the nearest row to the middle; once it is there, tells the listener.
	 */
	private void settle() {
		if (Math.abs(mMoveLen) >= 1) {
			mLastScrollerY = 0;
			mScroller.startScroll(0, 0, 0, (int) -mMoveLen, 200);
			mScrolling = true;
			invalidate();
			return;
		}
		mMoveLen = 0;
		invalidate();
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}
}
