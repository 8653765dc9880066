package com.galnebex.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galnebex.R;
import com.galnebex.view.PickerView;

import java.util.List;

/**
 * 双列滚轮选择弹窗: two PickerViews side by side (hour and minute, whole and tenth). Submit
 * sends "first.second", e.g. "08.30" or "65.5", and closes.
 */
public class TwoPickerView extends BasePopupWindow {

	private PickerView pickerView1;
	private PickerView pickerView2;

	/**
	 * selected1, selected2: the texts to start on; empty or not in its list starts on that
	 * list's middle.
	 */
	public TwoPickerView(Context context, List<String> datas1, List<String> datas2,
			String selected1, String selected2, onSubmitListener onSubmit) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pv_popup_two, null);
		pickerView1 = (PickerView) view.findViewById(R.id.pv_View_normal1);
		pickerView1.setData(datas1);
		pickerView1.setDefault(selected1);

		pickerView2 = (PickerView) view.findViewById(R.id.pv_View_normal2);
		pickerView2.setData(datas2);
		pickerView2.setDefault(selected2);

		setPickerContent(view, R.id.pickerViewCancel, R.id.pickerViewSubmit, onSubmit);
	}

	@Override
	protected String chosen() {
		return pickerView1.getDefaultText() + "." + pickerView2.getDefaultText();
	}
}
