package com.galnebex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galnebex.R;
import com.galnebex.view.PickerView;

import java.util.List;

/**
 * 单列滚轮选择弹窗: one PickerView over the given list, wrapping round. Submit sends the
 * text in the middle and closes.
 */
public class OnePickerView extends BasePopupWindow {

	private PickerView pickerView;

	/**
	 * selected: the text to start on; empty or not in the list starts on the list's middle.
	 */
	public OnePickerView(Context context, List<String> datas, String selected,
			onSubmitListener onSubmit) {
		this(context, R.layout.pv_popup_one, true, datas, selected, onSubmit);
	}

	protected OnePickerView(Context context, int layout, boolean cycle, List<String> datas,
			String selected, onSubmitListener onSubmit) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layout, null);
		pickerView = (PickerView) view.findViewById(R.id.pv_View_normal);
		pickerView.setCycle(cycle);
		pickerView.setData(datas);
		pickerView.setDefault(selected);

		setPickerContent(view, R.id.pickerViewCancel, R.id.pickerViewSubmit, onSubmit);
	}

	@Override
	protected String chosen() {
		return pickerView.getDefaultText();
	}
}
