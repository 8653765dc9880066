package com.garmevio.view;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.garmevio.activity.R;
import com.galnebex.popup.BasePopupWindow;

/**
 * 附近的人筛选: female, male, all, clear my location. Each click goes to the caller's
 * listener and closes the window; cancel only closes it.
 */
public class SelectNearPopupWindow extends BasePopupWindow {

	public SelectNearPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		setBottomButtons(context, R.layout.aidu_select_near_dialog, itemsOnClick, R.id.aidu_discover_female,
				R.id.aidu_discover_male, R.id.aidu_discover_all, R.id.aidu_clear_mylatlng);
	}
}
