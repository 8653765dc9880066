/*
 * Settings screen for the long-sitting reminder. It loads a SettingInfo from preferences and shows
 * its on/off state, begin time, end time and interval. Each field is edited in a TwoPickerView
 * popup, and the result is written both to setting and to shared preferences. When the reminder is
 * on, every change sends the set broadcast. Turning the toggle is refused while no device is
 * current. Helper methods can also schedule or cancel a repeating alarm built from the same
 * settings.
 */
package com.garmevio.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garmevio.AiduApplication;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.PVDataUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.SettingInfo;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.popup.BasePopupWindow;
import com.galnebex.popup.TwoPickerView;

import java.util.Calendar;

public class LongTimeSitActivity extends InBaseActivity implements View.OnClickListener{

	private ToggleButton longTimeSitBtn;
	private TextView benginTimeTV;
	private TextView endTimeTV;
	private TextView timeSpaceTV;
	private TwoPickerView timePV;
	Calendar calendar = Calendar.getInstance();
	protected SharedPreferencesUtils spu;
	protected SettingInfo setting;
	
	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
				inflate(R.layout.aidu_long_time_sit, null);
		longTimeSitBtn =  (ToggleButton) view.findViewById(R.id.aidu_long_time_sit_btn); 
		benginTimeTV = (TextView) view.findViewById(R.id.aidu_long_time_sit_begin);
		endTimeTV = (TextView) view.findViewById(R.id.aidu_long_time_sit_end);
		timeSpaceTV = (TextView) view.findViewById(R.id.aidu_long_time_sit_timespace);
		spu = new SharedPreferencesUtils();
		setting = spu.local2SettingInfo(LongTimeSitActivity.this);
		longTimeSitBtn.setChecked(setting.isLongTimeSit());
		benginTimeTV.setText(setting.getBeginTime());
		endTimeTV.setText(setting.getEndTime());
		timeSpaceTV.setText(setting.getTimeSpace());
		longTimeSitBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// With no current device, checkBle shows an alert and the toggle is set back to
				// its previous state, so nothing is saved or sent.
				if(!checkBle()){
					buttonView.setChecked(!isChecked);
				}else{
					longTimeSitBtn.setChecked(isChecked);
					setting.setLongTimeSit(isChecked);
					SharedPreferencesUtils.putBoolean(LongTimeSitActivity.this, "longTimeSit", isChecked);
					sendNotic();	
				}
			}
		});
		view.findViewById(R.id.aidu_long_time_sit_bengin_div).setOnClickListener(this);
		view.findViewById(R.id.aidu_long_time_sit_end_div).setOnClickListener(this);
		view.findViewById(R.id.aidu_long_time_sit_timespace_div).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_long_time_sit_bengin_div:
			// Begin and end times are stored as "HH:MM", and their two parts seed the picker. A
			// value without a colon would leave no second element.
			String[] noticsTimes = benginTimeTV.getText().toString().trim().split("\\:");
			timePV = new TwoPickerView(this, PVDataUtils.getHour(), PVDataUtils.getMinute(), noticsTimes[0], noticsTimes[1], 
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							// The picker returns its two values joined by a dot, so the dot is
							// swapped for a colon to keep the stored "HH:MM" form.
							String time = text.replace(".", ":");
							benginTimeTV.setText(time);
							setting.setBeginTime(time);
							SharedPreferencesUtils.putString(LongTimeSitActivity.this, "beginTime", time);
							if (setting.isLongTimeSit()) {
								sendNotic();
							}
						}
			});
			timePV.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.aidu_long_time_sit_end_div:
			String[] noticsTimes1 = endTimeTV.getText().toString().trim().split("\\:");
			timePV = new TwoPickerView(this, PVDataUtils.getHour(), PVDataUtils.getMinute(), noticsTimes1[0], noticsTimes1[1], 
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							String time = text.replace(".", ":");
							endTimeTV.setText(time);
							setting.setEndTime(time);
							SharedPreferencesUtils.putString(LongTimeSitActivity.this, "endTime", time);
							if (setting.isLongTimeSit()) {
								sendNotic();
							}
						}
			});
			timePV.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.aidu_long_time_sit_timespace_div:
			// The interval keeps the picker's dot form, e.g. "1.30", and is saved under
			// "timeSpace_" without conversion.
			String[] noticsTimes2 = timeSpaceTV.getText().toString().trim().split("\\.");
			timePV = new TwoPickerView(this, PVDataUtils.getHour(), PVDataUtils.getMinute(), noticsTimes2[0], noticsTimes2[1], 
					new BasePopupWindow.onSubmitListener() {
						@Override
						public void onSubmit(String text) {
							timeSpaceTV.setText(text);
							setting.setTimeSpace(text);
							SharedPreferencesUtils.putString(LongTimeSitActivity.this, "timeSpace_", text);
							if (setting.isLongTimeSit()) {
								sendNotic();
							}
						}
			});
			timePV.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送久坐提醒设置广播
	 */
	private void sendBroadcastUpdate4Ble() {
		// The broadcast carries no extras, so a receiver must read the new values from
		// preferences.
		final Intent intent = new Intent("action.aidu.send.longtimeSitSet");  
		sendBroadcast(intent);
	}
	
	private void sendNotic(){
		setting.isLongTimeSit();
		sendBroadcastUpdate4Ble();	
		
	}
	
	private void setAlarm(){
		String beginTime = setting.getBeginTime();
		String endTime = setting.getEndTime();
		String timeSpace = setting.getTimeSpace();
		// Example: interval "1.30" gives hour 1 and min 30, so 5400 seconds and a repeat of
		// 5,400,000 ms.
		String[] timeS = (timeSpace+"").split("\\.");
		int hour = Integer.valueOf(timeS[0]);
		int min = Integer.valueOf(timeS[1]);
		int senond = hour*60*60+min*60;
		
		String[] beginTimes = beginTime.split(":");
		int fhour = Integer.valueOf(beginTimes[0]);
		int fmin = Integer.valueOf(beginTimes[1]);
		calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is today's begin time plus one interval. Begin "08:15" with "1.30"
        // sets hour 9 and minute 45. A minute past 59 rolls into the next hour because Calendar is
        // lenient by default.
        calendar.set(Calendar.HOUR_OF_DAY, fhour+hour);
        calendar.set(Calendar.MINUTE,fmin+min);
		calendar.set(Calendar.SECOND, 0);
		VDLog.i("SettingFragment", "---------------------------------- "+CommUtils.getDate5(calendar.getTimeInMillis()+""));
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		Intent intent = new Intent();
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.setAction("action.aidu.longtimesit.notic"); 
		// Request code 1 and the same action are used in cancleAlarm. Intent matching ignores
		// extras, so that cancel removes this alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this,1,intent,0);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), senond*1000, sender);
        VDNotic.alert(this, R.string.aidu_all_notic_longtime_sit_ok);
	}
	/**
	 * 取消提醒
	 */
	private void cancleAlarm(){
		Intent intent = new Intent();
		intent.setAction("action.aidu.longtimesit.notic"); 
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,1, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		am.cancel(pendingIntent);
		VDNotic.alert(this, R.string.aidu_all_notic_longtime_sit_cancle);
	}
	
	/**
	 * Only checks that a current device is set, and shows the not-connected alert when it is null.
	 */
	private boolean checkBle(){
		boolean connected = true;
		if(AiduApplication.currentDevice == null){
			VDNotic.alert(this,R.string.aidu_ble_not_conntect,Toast.LENGTH_SHORT);
			connected = false;
		} 
		return connected;
	}
}
