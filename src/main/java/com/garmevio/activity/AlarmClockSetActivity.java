/*
 * Edits the alarm: two picker wheels choose the hour and minute, and seven toggle buttons choose
 * the repeat days. initView loads the settings from shared preferences, convert unpacks them into
 * repeatChar, and showWeek pushes them to the views. Each day press flips its button and the
 * matching char. Save packs the eight chars back into an int and stores hour, minute and that int.
 * It then updates the setting object, broadcasts the set-alarm action and finishes.
 */
package com.garmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.garmevio.common.Effect_Click;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.PVDataUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.galnebex.common.VDLog;
import com.galnebex.view.PickerView;

import java.util.List;

public class AlarmClockSetActivity extends InBaseActivity implements
		View.OnClickListener {
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	/**
	 * btns[k] holds button k+1, and button k+1 owns repeatChar index 6-k.
	 */
	private Button[] btns = new Button[7];
	private Button saveBtn;

	private SettingInfo setting;
	private SharedPreferencesUtils spu; // 记录的是上次编辑页面设置的参数
	/**
	 * Same layout as the on/off screen: index 7 is the on/off flag and indices 0 to 6 are days,
	 * most significant digit first.
	 */
	private char[] repeatChar;
	
	private PickerView pvView1;
	private PickerView pvView2;
	private List<String> datas1;
	private List<String> datas2;
	
	private String alarmHour;
	private String alarmMin;
	
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.aidu_alarm_clock_set, null);

		btn1 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn1);
		btn1.setOnClickListener(this);
		btns[0] = btn1;

		btn2 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn2);
		btn2.setOnClickListener(this);
		btns[1] = btn2;
		
		btn3 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn3);
		btn3.setOnClickListener(this);
		btns[2] = btn3;

		btn4 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn4);
		btn4.setOnClickListener(this);
		btns[3] = btn4;
		
		btn5 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn5);
		btn5.setOnClickListener(this);
		btns[4] = btn5;
		
		btn6 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn6);
		btn6.setOnClickListener(this);
		btns[5] = btn6;
		
		btn7 = (Button) view.findViewById(R.id.aidu_alarm_clock_btn7);
		btn7.setOnClickListener(this);
		btns[6] = btn7;

		saveBtn = (Button) view.findViewById(R.id.aidu_header_rightbtn);
		saveBtn.setText(CommUtils.getString(this, R.string.aidu_ym_btn_save));
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		saveBtn.setOnTouchListener(Effect_Click.getInstance());
		
		spu = new SharedPreferencesUtils();
		// 从SharedPreferencesUtils中获取上次编辑闹钟记录参数
		this.setting = spu.local2SettingInfo(this);
		// 滚轮设置
		pvView1 = (PickerView) view.findViewById(R.id.pv_alarm_hour);
		if (datas1 == null) {
			datas1 = PVDataUtils.getHour();
		}
		pvView1.setData(datas1);

		pvView2 = (PickerView) view.findViewById(R.id.pv_alarm_min);
		if (datas2 == null) {
			datas2 = PVDataUtils.getMinute2();
		}
		pvView2.setData(datas2);
		
		// Selections only update the fields; nothing is stored until save is pressed.
		pvView1.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				alarmHour = text;
			}
		});
		
		pvView2.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				alarmMin = text;
			}
		});
		
		// Must be allocated before convert writes into it and showWeek reads it.
		repeatChar = new char[8];
		convert();
		showWeek();
		
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.aidu_alarm_clock_btn1:
			// The selected state is flipped first because setRepeat reads it back from the same
			// view.
			btn1.setSelected(btn1.isSelected() ? false : true);
			
			
			setRepeat(v,6);
			break;
		case R.id.aidu_alarm_clock_btn2:
			btn2.setSelected(btn2.isSelected() ? false : true);
			
			
			setRepeat(v,5);
			break;
		case R.id.aidu_alarm_clock_btn3:
			btn3.setSelected(btn3.isSelected() ? false : true);
			
			setRepeat(v,4);
			break;
		case R.id.aidu_alarm_clock_btn4:
			btn4.setSelected(btn4.isSelected() ? false : true);
			
			setRepeat(v,3);
			break;
		case R.id.aidu_alarm_clock_btn5:
			btn5.setSelected(btn5.isSelected() ? false : true);
			
			
			setRepeat(v,2);
			break;
		case R.id.aidu_alarm_clock_btn6:
			btn6.setSelected(btn6.isSelected() ? false : true);
			
			
			setRepeat(v,1);
			break;
		case R.id.aidu_alarm_clock_btn7:
			btn7.setSelected(btn7.isSelected() ? false : true);
			setRepeat(v,0);
			break;

		case R.id.aidu_header_rightbtn: // 保存设置
			VDLog.i("alarmset",alarmHour + ":" + alarmMin+" "+Integer.parseInt((new String(repeatChar)),2));
			// Index 7 never changes on this screen, so the switch state loaded by convert carries
			// into r. Example: btn1 and btn7 on with the switch on gives "10000011", so r = 131.
			int r = Integer.parseInt((new String(repeatChar)),2);
			//保存闹铃
			SharedPreferencesUtils.putString(this, "alarmHour", alarmHour);
			SharedPreferencesUtils.putString(this, "alarmMin", alarmMin);
			SharedPreferencesUtils.putInt(this, "repeatAlarm", r);
			setting.setAlarmHour(alarmHour);
			setting.setAlarmMin(alarmMin);
			setting.setRepeatAlarm(r);
			// Values are stored before broadcasting and finishing; the on/off screen reloads them
			// in onResume.
			sendBroadcast(new Intent("com.garmevio.ble.set.alarm"));
			finish();
			break;
		}
	}

	
	/**
	 * Writes '1' or '0' at index i from the view's selected state; callers pass only 0 to 6.
	 */
	private void setRepeat(View v,int i) {
		if(v.isSelected()){
			repeatChar[i] = '1';
		}else{
			repeatChar[i] = '0';
		}
	}

	private void showWeek() {
		// Reads back the picker's default text, so saving without touching a wheel stores the
		// value shown instead of null.
		pvView1.setDefault(setting.getAlarmHour());
		alarmHour = pvView1.getDefaultText();
		pvView2.setDefault(setting.getAlarmMin());
		alarmMin = pvView2.getDefaultText();
		// Stops before index 7 because the switch bit has no button; index i lights btns[6-i], so
		// index 0 lights btn7.
		for(int i = 0;i<repeatChar.length-1;i++){
			if(repeatChar[i] == '0'){
				btns[6-i].setSelected(false);
			}else{
				btns[6-i].setSelected(true);
			}
		}
	}

	/**
	 * Same padding as the on/off screen: for 131, "10000011" fills all eight slots with offset 0.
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

	@Override
	protected void finishBefore() {
		super.finishBefore();
		
	}
}
