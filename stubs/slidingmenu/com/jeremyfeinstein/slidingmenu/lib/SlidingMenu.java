// Stand-in for the SlidingMenu library's SlidingMenu, written for this project.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout holding a menu (the behind view) under the content (the above view). Opening the menu
 * slides the content aside by the menu's width, which is this layout's width less the behind
 * offset. The content can be dragged aside from its edge margin, and dragged or tapped back.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left, the content slides right. */
	public static final int LEFT = 0;
	/** The menu is on the right, the content slides left. */
	public static final int RIGHT = 1;

	/** The content can be dragged from its edge margin only. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The content can be dragged from anywhere. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	/**
	 * Draws on the canvas before the behind or above view is drawn, in the coordinates of the view
	 * it transforms; percentOpen 0 closed .. 1 open.
	 */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private final FrameLayout above;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private int behindOffset = 0;
	private float behindScrollScale = 0.33f;
	private float fadeDegree = 0f;
	private CanvasTransformer behindTransformer;
	private CanvasTransformer aboveTransformer;
	private final Paint fadePaint = new Paint();

	/** How far open the menu is now, 0..1. */
	private float percentOpen = 0f;
	/** Where the menu is going (or is). */
	private boolean menuShowing = false;
	private ValueAnimator animator;

	private final int touchSlop;
	private final int margin;
	private float downX, downY, downPercent;
	private boolean dragging;
	private boolean tapToClose;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		fadePaint.setColor(Color.BLACK);
	}

	/** Puts the menu view behind the content. */
	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu);
	}

	/** Puts the content view above the menu. */
	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		this.slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/** How much of the content stays in view when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		this.behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How far the menu moves along with the content (0 still, 1 attached to it). */
	public void setBehindScrollScale(float scale) {
		this.behindScrollScale = scale;
		applyOffsets();
	}

	/** How dark the menu is while closed (0..1), fading as it opens. */
	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
		invalidate();
	}

	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		this.behindTransformer = transformer;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		this.aboveTransformer = transformer;
		invalidate();
	}

	/** Opens the menu when it is closed, closes it when open. */
	public void toggle() {
		animateTo(!menuShowing);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	// ---- position ----

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void animateTo(boolean open) {
		menuShowing = open;
		if (animator != null) {
			animator.cancel();
		}
		float target = open ? 1f : 0f;
		animator = ValueAnimator.ofFloat(percentOpen, target);
		animator.setDuration((long) (DURATION * Math.abs(target - percentOpen)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercentOpen((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setPercentOpen(float percent) {
		percentOpen = Math.max(0f, Math.min(1f, percent));
		applyOffsets();
	}

	/** Slides the content by the open part of the menu's width; the menu follows by its scroll scale. */
	private void applyOffsets() {
		int width = menuWidth();
		float sign = mode == RIGHT ? -1f : 1f;
		above.setTranslationX(sign * percentOpen * width);
		behind.setTranslationX(-sign * (1f - percentOpen) * width * behindScrollScale);
		// A closed menu takes no touches through the content.
		behind.setVisibility(percentOpen > 0f ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = menuWidth();
		int height = bottom - top;
		above.layout(0, 0, right - left, height);
		if (mode == RIGHT) {
			behind.layout(right - left - width, 0, right - left, height);
		} else {
			behind.layout(0, 0, width, height);
		}
		applyOffsets();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), exactHeight);
	}

	// ---- drawing ----

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer transformer = child == behind ? behindTransformer : aboveTransformer;
		int save = canvas.save();
		if (transformer != null) {
			// In the child's own coordinates, as it is drawn: the transformer's x = 0 is the child's left edge.
			float x = child.getLeft() + child.getTranslationX(), y = child.getTop() + child.getTranslationY();
			canvas.translate(x, y);
			transformer.transformCanvas(canvas, percentOpen);
			canvas.translate(-x, -y);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		if (child == behind && fadeDegree > 0f) {
			fadePaint.setAlpha((int) (fadeDegree * (1f - percentOpen) * 255));
			canvas.drawRect(behind.getLeft() + behind.getTranslationX(), 0,
					behind.getRight() + behind.getTranslationX(), getHeight(), fadePaint);
		}
		return more;
	}

	// ---- touch ----

	/** Where the visible edge of the content is, in this layout's coordinates. */
	private float aboveEdge() {
		return mode == RIGHT ? getWidth() + above.getTranslationX() : above.getTranslationX();
	}

	private boolean canStartDrag(float x) {
		if (menuShowing) {
			// Only on the part of the content still in view.
			return mode == RIGHT ? x <= aboveEdge() : x >= aboveEdge();
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPercent = percentOpen;
			dragging = false;
			// While the menu is open, the content is not touchable: a tap on it closes the menu.
			tapToClose = menuShowing && canStartDrag(downX);
			return tapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canStartDrag(downX)) {
				dragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!canStartDrag(ev.getX())) {
				return false;
			}
			downX = ev.getX();
			downY = ev.getY();
			downPercent = percentOpen;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			if (dragging && menuWidth() > 0) {
				if (animator != null) {
					animator.cancel();
				}
				float sign = mode == RIGHT ? -1f : 1f;
				setPercentOpen(downPercent + sign * dx / menuWidth());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity() * (mode == RIGHT ? -1f : 1f);
				boolean open;
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					open = velocity > 0;
				} else {
					open = percentOpen > 0.5f;
				}
				animateTo(open);
			} else if (tapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				animateTo(false);
			}
			dragging = false;
			tapToClose = false;
			velocityTracker.recycle();
			velocityTracker = null;
			return true;
		default:
			return true;
		}
	}
}
