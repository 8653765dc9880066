package com.galnebex.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galnebex.R;

/**
 * 弹出窗口基类
 */
public class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(Context context) {
		super(context);
	}

	/**
	 * Shows the view across the bottom of the screen: full width, sliding up, focusable, over a
	 * dimmed background; a touch outside closes it.
	 */
	protected void setBottomContent(View view) {
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// ARGB: alpha 0xb0 over black, as HeightPopupWindow
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Shows the layout across the bottom. A click on one of the buttons goes to the caller and
	 * closes the window; cancel (btn_cancel) only closes it.
	 */
	protected void setBottomButtons(Context context, int layout, final View.OnClickListener caller, int... buttons) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() != R.id.btn_cancel) {
					caller.onClick(v);
				}
				dismiss();
			}
		};
		for (int button : buttons) {
			view.findViewById(button).setOnClickListener(click);
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(click);
		setBottomContent(view);
	}

	/**
	 * Shows a picker across the bottom: cancel only closes it, submit sends {@link #chosen()} to
	 * onSubmit and closes it.
	 */
	protected void setPickerContent(View view, int cancel, final int submit, final onSubmitListener onSubmit) {
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == submit) {
					onSubmit.onSubmit(chosen());
				}
				dismiss();
			}
		};
		view.findViewById(cancel).setOnClickListener(click);
		view.findViewById(submit).setOnClickListener(click);
		setBottomContent(view);
	}

	/** What a picker's submit sends: the choice now shown. */
	protected String chosen() {
		return null;
	}

	/**
	 * 提交回调: gets the chosen or typed text.
	 */
	public interface onSubmitListener {
		void onSubmit(String text);
	}
}
