/*
 * Runs the screen for the anliLoss switch and its lossSpace value. It loads its own SettingInfo
 * from the per-user settings file, saves each change through the static SharedPreferencesUtils
 * helpers and sends the same broadcast as AllNoticFragment. Unlike that screen, it does not check
 * for a connected device first.
 */
package com.garmevio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.PVDataUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.galnebex.popup.BasePopupWindow;
import com.galnebex.popup.TwoPickerView;

public class AnliLossFragment extends BaseFragment{
	private ToggleButton anliLossBtn;
	private TextView lossSpaceTV;
	private TwoPickerView timePV;//bottom timePicker
	private SettingInfo setting;

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aidu_anliloss, container, false);
		anliLossBtn = (ToggleButton) view.findViewById(R.id.aidu_anliloss_btn);
		lossSpaceTV = (TextView) view.findViewById(R.id.aidu_anliloss_lossSpace);
		setting = spu.local2SettingInfo(defaultActivity);
		lossSpaceTV.setText(CommUtils.formatFloat(setting.getLossSpace()));
		// The state is set before the listener, so the initial value triggers no save and no
		// broadcast.
		anliLossBtn.setChecked(setting.isAnliLoss());
		anliLossBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				anliLossBtn.setChecked(isChecked);
				setting.setAnliLoss(isChecked);
				SharedPreferencesUtils.putBoolean(defaultActivity, "anliLoss",isChecked);
				sendBroadcastUpdate4Ble();
			}
		});
		view.findViewById(R.id.aidu_anliloss_div).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown value must contain a dot, because both split parts preselect the hour
				// column and the 5-minute column; for example, "01.30" gives "01" and "30".
				String noticsTimes [] = lossSpaceTV.getText().toString().trim().split("\\.");
				timePV = new TwoPickerView(defaultActivity, PVDataUtils.getHour(),
						PVDataUtils.getMinute(),noticsTimes[0],noticsTimes[1],
						new BasePopupWindow.onSubmitListener() {
					@Override
					public void onSubmit(String text) {
						lossSpaceTV.setText(text);
						// The picker text is parsed as a float, so "01.30" is stored as 1.3.
						Float temp = Float.valueOf(text);
						setting.setLossSpace(temp);
						SharedPreferencesUtils.putFloat(defaultActivity, "lossSpace", temp);
						sendBroadcastUpdate4Ble();
					}
				});
				timePV.showAtLocation((View) defaultActivity.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				sendBroadcastUpdate4Ble();
			}
		});
		return view;
	}

	private void sendBroadcastUpdate4Ble(){
		defaultActivity.sendBroadcast(new Intent("action.aidu.send.anlilossSet"));
	}
}
