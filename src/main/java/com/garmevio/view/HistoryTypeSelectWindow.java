package com.garmevio.view;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garmevio.activity.R;

/**
 * 历史类型选择: drops down under the title with the two history types, sport and sleep.
 * Picking the type not shown now calls back; either pick closes it.
 */
public class HistoryTypeSelectWindow extends PopupWindow implements View.OnClickListener {

	// the type shown now: 0 sport, 1 sleep
	private int type;
	private HistoryTypeChange typeChange;

	public HistoryTypeSelectWindow(FragmentActivity context, int type, HistoryTypeChange typeChange) {
		super(context);
		this.type = type;
		this.typeChange = typeChange;

		View view = LayoutInflater.from(context).inflate(R.layout.aidu_history_type_dialog, null);
		view.findViewById(R.id.aidu_history_type_sport).setOnClickListener(this);
		view.findViewById(R.id.aidu_history_type_sleep).setOnClickListener(this);

		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// a background lets a touch outside close it
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	@Override
	public void onClick(View v) {
		int picked = v.getId() == R.id.aidu_history_type_sport ? 0 : 1;
		if (picked != type) {
			typeChange.changeCallBack();
		}
		dismiss();
	}

	public interface HistoryTypeChange {
		void changeCallBack();
	}
}
