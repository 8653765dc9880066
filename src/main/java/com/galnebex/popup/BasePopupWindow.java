package com.galnebex.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
	 * 提交回调: gets the chosen or typed text.
	 */
	public interface onSubmitListener {
		void onSubmit(String text);
	}
}
