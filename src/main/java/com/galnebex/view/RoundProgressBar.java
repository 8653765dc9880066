/*
 * Draws a circular progress indicator sized to the view's smaller side: an optional filled inner
 * disc, a track ring, an optional centred percentage, and an arc or pie whose angle is progress
 * over max times 360. Colours, ring width, text size, max and style come from the RoundProgressBar
 * styleable attributes. Defaults are given in dp and scaled by density. setMax, setProgress and
 * onDraw all lock on the view, so a draw reads max and progress together.
 */
package com.galnebex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garmevio.activity.R;

/**
 * 圆形进度条: a ring that fills clockwise from the top as progress goes from 0 to max.
 * setMax and setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	// values of the style attribute
	public static final int STROKE = 0;
	/**
	 * FILL draws the progress as a solid pie and hides the percentage; any other value draws an
	 * arc, and only STROKE allows the text.
	 */
	public static final int FILL = 1;

	private Paint paint;
	/**
	 * One rectangle, reset on each draw for the arc bounds.
	 */
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private int innerRoundColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private boolean textIsDisplayable;
	private int style;

	private int max;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff4cb848);
		innerRoundColor = a.getColor(R.styleable.RoundProgressBar_innerRoundColor, Color.TRANSPARENT);
		// For example, the default 8dp at density 2 gives a 16px ring.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 8 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xff4cb848);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 18 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public synchronized void setMax(int max) {
		this.max = max;
		// postInvalidate queues the redraw on the UI thread, which lets these setters run
		// elsewhere.
		postInvalidate();
	}

	/**
	 * Values above max are shown as max.
	 */
	public synchronized void setProgress(int progress) {
		// Clamps against the max set at call time: with max 100, 130 is stored as 100. Negative
		// values are kept as given.
		this.progress = progress > max ? max : progress;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Taking half the stroke off keeps the ring's outer edge inside the view: a 200x160 view
		// with a 16px ring gives a radius of 80 - 8 = 72.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		// A view too small for the ring draws nothing.
		if (radius <= 0) {
			return;
		}

		// Transparent, the default, skips the inner disc.
		if (innerRoundColor != Color.TRANSPARENT) {
			paint.setColor(innerRoundColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centreX, centreY, radius, paint);
		}

		// the track
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// The long multiply keeps progress * 100 from overflowing an int. For example, 37 of 50
		// shows 74%, and a max of 0 shows 0%.
		int percent = max == 0 ? 0 : (int) (progress * 100L / max);
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Lowers the baseline by half the text size less half the descent, so the digits sit
			// about the centre.
			canvas.drawText(percent + "%", centreX, centreY + textSize / 2 - paint.descent() / 2, paint);
		}

		// With nothing to sweep, this stops here, which also keeps a zero max out of the division
		// below.
		if (max == 0 || progress == 0) {
			return;
		}
		// For example, progress 25 of max 100 sweeps 90 degrees.
		float sweep = 360f * progress / max;
		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(style == FILL ? Paint.Style.FILL : Paint.Style.STROKE);
		// The square around the track's radius, so the arc lies on the ring.
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// FILL draws a pie, STROKE an arc along the ring
		canvas.drawArc(oval, -90, sweep, style == FILL, paint);
	}
}
