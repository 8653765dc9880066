package com.galnebex.popup;

import android.content.Context;

import com.galnebex.R;

import java.util.List;

/**
 * OnePickerView whose list stops at its ends, for short lists (sex, hobby).
 */
public class OnePickerViewNoCycle extends OnePickerView {

	public OnePickerViewNoCycle(Context context, List<String> datas, String selected,
			onSubmitListener onSubmit) {
		super(context, R.layout.pv_popup_one2, false, datas, selected, onSubmit);
	}
}
