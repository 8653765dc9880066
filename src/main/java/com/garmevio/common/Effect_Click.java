package com.garmevio.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed; returns false so that clicks still go through.
 */
public class Effect_Click implements View.OnTouchListener {

	private static Effect_Click instance;

	public static synchronized Effect_Click getInstance() {
		if (instance == null) {
			instance = new Effect_Click();
		}
		return instance;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1f);
			break;
		}
		return false;
	}
}
