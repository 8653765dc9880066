package com.galnebex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 竖向进度条: a horizontal ProgressBar (its style's progress drawable, lying down) turned
 * upright, so the progress fills from the bottom up.
 */
public class VerticalProgressBar extends ProgressBar {

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		// a determinate bar unless the layout gives another style
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// the drawable is laid out lying down
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the drawable invalidates its own, unturned, bounds only
		invalidate();
	}
}
