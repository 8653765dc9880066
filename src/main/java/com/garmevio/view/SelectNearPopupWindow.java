package com.garmevio.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.garmevio.activity.R;
import com.galnebex.popup.BasePopupWindow;

/**
 * 附近的人筛选: female, male, all, clear my location. Each click goes to the caller's
 * listener and closes the window; cancel only closes it.
 */
public class SelectNearPopupWindow extends BasePopupWindow implements OnClickListener {

	private OnClickListener itemsOnClick;

	public SelectNearPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		this.itemsOnClick = itemsOnClick;

		View view = LayoutInflater.from(context).inflate(R.layout.aidu_select_near_dialog, null);
		view.findViewById(R.id.aidu_discover_female).setOnClickListener(this);
		view.findViewById(R.id.aidu_discover_male).setOnClickListener(this);
		view.findViewById(R.id.aidu_discover_all).setOnClickListener(this);
		view.findViewById(R.id.aidu_clear_mylatlng).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);

		setBottomContent(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_cancel) {
			itemsOnClick.onClick(v);
		}
		dismiss();
	}
}
