/*
 * Edits the long-sitting reminder settings: an on/off toggle, begin and end times, and an
 * interval. Values are read once from the stored SettingInfo into the views. Each toggle change or
 * picker submit updates the label, the in-memory setting and one SharedPreferences key, then sends
 * a broadcast. That broadcast carries only its action, so the new values reach receivers only
 * through the stored preferences.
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

public class LontTimeSitFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView benginTimeTV;
	private TextView endTimeTV;
	private TextView timeSpaceTV;
	private TwoPickerView timePV;
	private SharedPreferencesUtils spu;
	private SettingInfo setting;
	private ToggleButton longTimeSitBtn;

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.aidu_long_time_sit, container, false);

		longTimeSitBtn = (ToggleButton) view
				.findViewById(R.id.aidu_long_time_sit_btn);
		benginTimeTV = (TextView) view
				.findViewById(R.id.aidu_long_time_sit_begin);
		endTimeTV = (TextView) view.findViewById(R.id.aidu_long_time_sit_end);
		timeSpaceTV = (TextView) view
				.findViewById(R.id.aidu_long_time_sit_timespace);
		spu = new SharedPreferencesUtils();
		setting = spu.local2SettingInfo(defaultActivity);
		// Checked state is set before the listener is attached, so loading the saved value neither
		// saves it again nor broadcasts.
		longTimeSitBtn.setChecked(setting.isLongTimeSit());
		benginTimeTV.setText(setting.getBeginTime());
		endTimeTV.setText(setting.getEndTime());
		// The interval picker later splits this text on a dot, so the formatted value needs a dot
		// with digits on both sides.
		timeSpaceTV.setText(CommUtils.formatFloat(setting.getTimeSpace()));

		longTimeSitBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Setting the state the button already has does not fire the listener again, so
				// this cannot loop.
				longTimeSitBtn.setChecked(isChecked);
				setting.setLongTimeSit(isChecked);
				SharedPreferencesUtils.putBoolean(defaultActivity,
						"longTimeSit", isChecked);
				sendBroadcastUpdate4Ble();
			}
		});

		view.findViewById(R.id.aidu_long_time_sit_bengin_div).setOnClickListener(
				this);
		view.findViewById(R.id.aidu_long_time_sit_end_div).setOnClickListener(
				this);
		view.findViewById(R.id.aidu_long_time_sit_timespace_div)
				.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_long_time_sit_bengin_div:
			String benginTime = benginTimeTV.getText().toString().trim();
			// The label must hold two colon-separated parts; without a colon, noticsTimes[1]
			// throws ArrayIndexOutOfBoundsException. The parts preselect the picker's hour and
			// minute.
			String[] noticsTimes = benginTime.split("\\:");
			timePV = new TwoPickerView(defaultActivity, PVDataUtils.getHour(),
					PVDataUtils.getMinute(), noticsTimes[0], noticsTimes[1],
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							// The picker joins its two values with a dot. It is turned into a
							// colon so the label keeps the format split above.
							String temp = text.replace(".", ":");
							benginTimeTV.setText(temp);
							setting.setBeginTime(temp);
							SharedPreferencesUtils.putString(defaultActivity,
									"beginTime", temp);
							sendBroadcastUpdate4Ble();
						}
					});
			timePV.showAtLocation((View) defaultActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.aidu_long_time_sit_end_div:
			String endTime = endTimeTV.getText().toString().trim();
			noticsTimes = endTime.split("\\:");
			timePV = new TwoPickerView(defaultActivity, PVDataUtils.getHour(),
					PVDataUtils.getMinute(), noticsTimes[0], noticsTimes[1],
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							String temp = text.replace(".", ":");
							endTimeTV.setText(temp);
							setting.setEndTime(temp);
							SharedPreferencesUtils.putString(defaultActivity,
									"endTime", temp);
							sendBroadcastUpdate4Ble();
						}
					});
			timePV.showAtLocation((View) defaultActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.aidu_long_time_sit_timespace_div:
			String timespace = timeSpaceTV.getText().toString().trim();
			// The interval is stored with a dot rather than a colon, so it is split on the dot to
			// preselect the picker's two values.
			noticsTimes = timespace.split("\\.");
			timePV = new TwoPickerView(defaultActivity, PVDataUtils.getHour(),
					PVDataUtils.getMinute(), noticsTimes[0], noticsTimes[1],
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							timeSpaceTV.setText(text);
							Float.valueOf(text);
							setting.setTimeSpace(text);
							SharedPreferencesUtils.putString(defaultActivity,
									"timeSpace_", text);
							sendBroadcastUpdate4Ble();
						}
					});
			timePV.showAtLocation((View) defaultActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		default:
			break;
		}
		// Runs after every click, including when a picker has only been opened and nothing has
		// been submitted yet; each submit and the toggle send again with the new value.
		sendBroadcastUpdate4Ble();
	}

	/**
	 * Sends the action with no extras. Every caller saves its new value to preferences before
	 * calling this.
	 */
	private void sendBroadcastUpdate4Ble() {
		final Intent intent = new Intent("action.aidu.send.longtimeSitSet");
		defaultActivity.sendBroadcast(intent);
	}
}
