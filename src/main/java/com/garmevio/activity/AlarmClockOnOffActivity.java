/*
 * Shows the stored alarm time, its repeat days and an on/off switch. All alarm flags live in one
 * int whose eight binary digits are copied into repeatChar: index 7 is the switch and indices 0 to
 * 6 are days. onResume reloads the settings, convert fills repeatChar, and setWeekStr updates the
 * views. Toggling the switch needs a connected device; it then saves the rebuilt int under
 * "repeatAlarm" and broadcasts the set-alarm action. The edit button opens AlarmClockSetActivity,
 * and its saved values show on the next onResume.
 */
package com.garmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garmevio.AiduApplication;
import com.garmevio.common.Effect_Click;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.galnebex.common.VDNotic;

public class AlarmClockOnOffActivity extends InBaseActivity implements
		View.OnClickListener {
	private Button editBtn;
	private ToggleButton toogleBtn; // 闹铃开关
	private SettingInfo setting;

	/**
	 * Binary digits of the repeat value, most significant first; convert fills them before
	 * anything reads them.
	 */
	private char[] repeatChar;
	private TextView textTimeTV;
	private TextView textWeekTV;
	private SharedPreferencesUtils spu;
	
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.aidu_alarm_clock_notice, null);

		spu = new SharedPreferencesUtils();
		repeatChar = new char[8];
		editBtn = (Button) view.findViewById(R.id.aidu_header_rightbtn);
		editBtn.setText(CommUtils.getString(this, R.string.aidu_ym_btn_edit));
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);
		editBtn.setOnTouchListener(Effect_Click.getInstance());

		toogleBtn = (ToggleButton) view.findViewById(R.id.aidu_alarm_notic_btn);
		toogleBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// With no connected device the switch returns to its previous state and
						// nothing is saved.
						if(!checkBle()){
							buttonView.setChecked(!isChecked);
							return;
						}
						if (isChecked) {
							repeatChar[7] = '1';
						} else {
							repeatChar[7] = '0';
						}
						//保存闹钟开关到本地存储
						SharedPreferencesUtils.putInt(AlarmClockOnOffActivity.this, "repeatAlarm", Integer.parseInt((new String(repeatChar)),2));
						sendBroadcast(new Intent("com.garmevio.ble.set.alarm"));
						
					}
				});
		textTimeTV = (TextView) view.findViewById(R.id.aidu_alarm_time);
		textWeekTV = (TextView) view.findViewById(R.id.aidu_alarm_week);

		return view;
	}

	@Override
	public void onClick(View v) {
		// 跳转到闹钟设置页面
		int id = v.getId();
		if (id == R.id.aidu_header_rightbtn) {
			// Request code 111; the result is not read here, because onResume reloads what the set
			// screen stored.
			startActivityForResult(new Intent(this, AlarmClockSetActivity.class), 111);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from the set screen; convert must fill
		// repeatChar before setWeekStr reads it.
		setting = spu.local2SettingInfo(this);
		convert();
		setWeekStr();
	}

	private void setWeekStr() {
		// setChecked fires the change listener when the state differs, so syncing the switch also
		// goes through the device check and may save and broadcast.
		if(repeatChar[7] == '1'){
			toogleBtn.setChecked(true);
		}else{
			toogleBtn.setChecked(false);
		}
		StringBuffer sb = new StringBuffer("");
		
			// Index 6 (value 2) maps to the first week label, and so on down to index 0 (value
			// 128) for the seventh.
			if (repeatChar[6] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_1));
			}
			if (repeatChar[5] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_2));
			}
			if (repeatChar[4] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_3));
			}
			if (repeatChar[3] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_4));
			}
			if (repeatChar[2] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_5));
			}
			if (repeatChar[1] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_6));
			}
			if (repeatChar[0] == '1') {
				sb.append(CommUtils.getString(this, R.string.aidu_ym_week_7));
			}
			// Hour and minute are joined as stored, with no formatting here.
			textTimeTV.setText(setting.getAlarmHour()+ ":" + setting.getAlarmMin());
			textWeekTV.setText(sb.toString());
		
	}

	/**
	 * Left-pads the binary form of the repeat value to eight chars. Example: 5 gives "101" and
	 * offset 5, so indices 0 to 5 become '0', then indices 5 to 7 take '1', '0', '1': the switch
	 * is on and only index 5 is set. For 0 every slot ends as '0'.
	 */
	private void convert() {
		int repeat = setting.getRepeatAlarm();
		String repeatStr = Integer.toBinaryString(repeat);
		char[] bits = repeatStr.toCharArray();
		int offset = repeatChar.length - bits.length;
		
		for (int j = 0; j <= offset; j++) {
			repeatChar[j] = '0';
		}
		for (int j = bits.length - 1; j >= 0; j--) {
			repeatChar[j + offset] = bits[j];
		}
		
	}
	
	private boolean checkBle() {
		boolean connected = true;
		// A device counts as connected only when AiduApplication.currentDevice is non-null.
		if (AiduApplication.currentDevice == null) {
			VDNotic.alert(this, R.string.aidu_ble_not_conntect, Toast.LENGTH_SHORT);
			connected = false;
		}
		return connected;
	}

}
