/*
 * Runs the settings screen: intitView inflates the layout, routes every row's click to onClick,
 * and fills the labels from the shared setting object loaded through spu. Edits to the
 * sport-notice time, sport goal, sleep goal and notice switch are written both to setting and to
 * SharedPreferences, and the notice switch or time drives a repeating AlarmManager broadcast.
 * onResume reloads the settings and starts an HTTP firmware check whose result sets version and
 * downFirmwareUrl and enables the update row, which onClick later passes to OTAActivity. Logout
 * clears any third-party ShareSDK login and the stored user before returning to LoginActivity.
 */
package com.garmevio.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.garmevio.AiduApplication;
import com.garmevio.activity.DownloadDataActivity;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.OTAActivity;
import com.garmevio.activity.PersonInfoActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SearchDevicesActivity;
import com.garmevio.activity.SoftAboutActivity;
import com.garmevio.activity.SoftFeedbackActivity;
import com.garmevio.activity.SoftIntroduceActivity;
import com.garmevio.activity.SoftScoreActivity;
import com.garmevio.activity.UploadDataActivity;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.PVDataUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.popup.BasePopupWindow;
import com.galnebex.popup.PromptDialog;
import com.galnebex.popup.TwoPickerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private TextView sportGoalTV;
	private TextView sleepGoalTV;
	private ToggleButton sportNotics;
	private TextView sportNoticsTimeTV;
	/**
	 * Rebuilt on each tap of the notice-time row, seeded with the hour and minute currently shown.
	 */
	private TwoPickerView timePV;
	/**
	 * Kept as a field because the submit listeners dismiss it through this reference only after
	 * the input passes validation; rejected input leaves the dialog open.
	 */
	private PromptDialog prompt;
	private TextView backUpdateDateTV;
	/**
	 * Held so loginOut can tell whether a confirmation dialog is already showing and avoid opening
	 * a second one.
	 */
	private AlertDialog clearDialog;

	/**
	 * Latest firmware version and download URL taken from the server reply in
	 * checkFirmwareVersion; both are forwarded to OTAActivity when the update row is tapped.
	 */
	private int version;
	private String downFirmwareUrl;
	// 固件升级入口
	private ViewGroup updateVersion;
	private TextView versionTV;
	private TextView currentDevicesNameTV;

	/**
	 * Single click handler for all rows registered in intitView, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_setting_person_btn: // 个人信息
			Intent intent = new Intent();
			intent.setClass(defaultActivity, PersonInfoActivity.class);
			startActivity(intent);
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_conn_devices_btn: // 连接设备
			// Request code 11 is not handled in onActivityResult, so the device search result only
			// reaches this screen through AiduApplication.currentDevice.
			startActivityForResult(new Intent(defaultActivity,
					SearchDevicesActivity.class),
					11);
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_sport_notics_time_btn: // 运动通知时间
			// Expects the label to hold the form HH:MM as set from
			// setting.getEveryDayNoticsTime(), giving the hour at index 0 and the minute at index
			// 1.
			String[] noticsTimes = sportNoticsTimeTV.getText().toString()
					.trim().split("\\:");
			timePV = new TwoPickerView(defaultActivity, PVDataUtils.getHour(),
					PVDataUtils.getMinute2(), noticsTimes[0], noticsTimes[1],
					new BasePopupWindow.onSubmitListener() {

						@Override
						public void onSubmit(String text) {
							// The picker submits with a dot separator, so a value such as 07.30 is
							// stored as 07:30, the form setAlarm splits on.
							String temp = text.replace(".", ":");
							sportNoticsTimeTV.setText(temp);
							setting.setEveryDayNoticsTime(temp);
							SharedPreferencesUtils.putString(defaultActivity,
									"everyDayNoticsTime", temp);
							// A new time only reschedules when notices are on; while off, the time
							// is just saved for the next time the switch is enabled.
							if (setting.isEveryDayNotics()) {
								sendNotic();
							}
						}
					});
			// Anchored to the host activity's R.id.main view so the picker appears at the bottom
			// of the whole screen.
			timePV.showAtLocation((View) defaultActivity.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.aidu_setting_sport_goal_btn: // 运动目标
			String sport = sportGoalTV.getText().toString().trim();
			prompt = new PromptDialog(defaultActivity, CommUtils.getString(
					defaultActivity, R.string.aidu_setting_tip_sport_goal),
					sport, new BasePopupWindow.onSubmitListener() {

						@Override
						public void onSubmit(String text) {
							// Only integers are accepted; for example 8000 is saved while 100001
							// is rejected by the upper limit and the dialog stays open.
							if (CommUtils.isInt(text)) {
								int temp = Integer.parseInt(text);
								if (temp > 100000) {
									VDNotic.alert(defaultActivity,
											R.string.aidu_setting_tip_sport_goal_larger);
									return;
								}
								sportGoalTV.setText(text);
								setting.setSportGoal(temp);
								SharedPreferencesUtils.putInt(defaultActivity,
										"sportGoal", temp);
								prompt.dismiss();
							} else {
								VDNotic.alert(defaultActivity,
										R.string.aidu_setting_tip_sport_goal_regx);
							}
						}
					});
			prompt.show();
			break;
		case R.id.aidu_setting_sleep_goal_btn: // 睡眠目标
			String sleep = sleepGoalTV.getText().toString().trim();
			prompt = new PromptDialog(defaultActivity, CommUtils.getString(
					defaultActivity, R.string.aidu_setting_tip_sleep_goal),
					sleep, new BasePopupWindow.onSubmitListener() {

						@Override
						public void onSubmit(String text) {
							// Decimal input is allowed here, so 7.5 is saved and 12 is still
							// accepted because only values strictly above 12 are rejected.
							if (CommUtils.isNum(text)) {
								Float temp = Float.valueOf(text);
								if (temp > 12) {
									VDNotic.alert(defaultActivity,
											R.string.aidu_setting_tip_sleep_goal_larger);
									return;
								}
								sleepGoalTV.setText(text);
								setting.setSleepGoal(temp);
								SharedPreferencesUtils.putFloat(defaultActivity,
										"sleepGoal", temp);
								prompt.dismiss();
							} else {
								VDNotic.alert(defaultActivity,
										R.string.aidu_setting_tip_sleep_goal_regx);
							}
						}
					});
			prompt.show();
			break;
		case R.id.aidu_setting_upload_data_btn: // 上传数据
			// The upload screen reports the new backup date back through onActivityResult using
			// request code 1111.
			startActivityForResult(new Intent(defaultActivity,
					UploadDataActivity.class),
					1111);
			break;
		case R.id.aidu_setting_download_data_btn: // 下载数据
			startActivity(new Intent(defaultActivity,
					DownloadDataActivity.class));
			break;
		case R.id.aidu_setting_firmware_update_div:
			// The OTA screen needs a connected device; a null or empty device name stops here with
			// a notice.
			if (AiduApplication.currentDevice == null
					|| AiduApplication.currentDevice.equals("")) {
				VDNotic.alert(defaultActivity, R.string.aidu_ble_not_conntect);
				return;
			}
			Intent i = new Intent();
			i.setClass(defaultActivity, OTAActivity.class);
			i.putExtra("downFirmwareUrl", downFirmwareUrl);
			i.putExtra("version", version);
			startActivity(i);
			break;
		case R.id.aidu_setting_soft_score_btn:// 软件评分
			startActivity(new Intent(defaultActivity, SoftScoreActivity.class));
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_soft_introduce_btn:// 软件简介
			startActivity(new Intent(defaultActivity,
					SoftIntroduceActivity.class));
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_soft_feedback_btn:// 软件反馈
			startActivity(new Intent(defaultActivity,
					SoftFeedbackActivity.class));
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_soft_about_btn:// 软件关于
			startActivity(new Intent(defaultActivity, SoftAboutActivity.class));
			defaultActivity.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			break;
		case R.id.aidu_setting_logout:// 退出登录
			loginOut();
			break;
		default:
			break;
		}

	}

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each row is cast to ViewGroup and wired to this fragment, so onClick must have a case
		// for every id registered here.
		view = inflater.inflate(R.layout.aidu_setting, container, false);
		((ViewGroup) view.findViewById(R.id.aidu_setting_person_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_conn_devices_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_sport_notics_time_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_sport_goal_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_sleep_goal_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_upload_data_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_download_data_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_soft_score_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_soft_introduce_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_soft_feedback_btn))
				.setOnClickListener(this);
		((ViewGroup) view.findViewById(R.id.aidu_setting_soft_about_btn))
				.setOnClickListener(this);

		updateVersion = (ViewGroup) view
				.findViewById(R.id.aidu_setting_firmware_update_div);
		// Disabled views do not deliver clicks, so the firmware row stays inert until
		// checkFirmwareVersion finds a newer version and enables it.
		updateVersion.setEnabled(false);
		updateVersion.setOnClickListener(this);
		versionTV = ((TextView) view
				.findViewById(R.id.setting_firmware_version_tv));
		view.findViewById(R.id.aidu_setting_logout).setOnClickListener(this);

		// Must run before the widgets below, which all read their initial values from setting.
		setting = spu.local2SettingInfo(defaultActivity);

		// 运动通知开关
		sportNotics = ((ToggleButton) view
				.findViewById(R.id.aidu_setting_sport_notics_btn));
		sportNotics.setChecked(setting.isEveryDayNotics());
		sportNotics
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Keeps setting and preferences in step with the switch, then sendNotic
						// schedules or cancels the daily alarm to match isChecked.
						sportNotics.setChecked(isChecked);
						setting.setEveryDayNotics(isChecked);
						SharedPreferencesUtils.putBoolean(defaultActivity,
								"everyDayNotics", isChecked);
						sendNotic();
					}

				});

		sportNoticsTimeTV = (TextView) view
				.findViewById(R.id.aidu_setting_sport_notics_time_tv);
		sportNoticsTimeTV.setText(setting.getEveryDayNoticsTime());
		// 运动目标
		sportGoalTV = (TextView) view
				.findViewById(R.id.aidu_setting_sport_goal_tv);
		// Numbers are turned into text by appending an empty string; the sleep goal shows in float
		// form, for example 8.0.
		sportGoalTV.setText(setting.getSportGoal() + "");
		// 睡眠目标
		sleepGoalTV = (TextView) view
				.findViewById(R.id.aidu_setting_sleep_goal_tv);
		sleepGoalTV.setText(setting.getSleepGoal() + "");

		backUpdateDateTV = (TextView) view
				.findViewById(R.id.aidu_setting_back_up_date);
		backUpdateDateTV.setText(setting.getBackUpDate());
		
		currentDevicesNameTV = ((TextView) view
				.findViewById(R.id.aidu_setting_conn_devices_name));
		// The device name label keeps its layout default when no device is connected.
		if (AiduApplication.currentDevice!=null) {
			currentDevicesNameTV.setText(AiduApplication.currentDevice);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VDLog.i("SettingFragment", "---------------返回了值----------------" + requestCode);
		// Only the upload screen's reply is handled: both the request and result code must equal
		// 1111, and the date it returns updates setting, the label and preferences.
		if (requestCode == 1111
				&& resultCode == 1111) {
			String date = data.getStringExtra("backUpdate");
			setting.setBackUpDate(date);
			backUpdateDateTV.setText(date);
			SharedPreferencesUtils.putString(defaultActivity,
					"backUpdataDate", date);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 运动通知
	 * 
	 * void
	 */
	private void sendNotic() {
		// Both branches show a toast, so every switch change or time change while enabled gives
		// feedback.
		if (setting.isEveryDayNotics()) {
			// 开启闹钟
			setAlarm();
		} else {
			// 关闭闹钟
			cancleAlarm();
		}
	}

	/**
	 * 闹钟设置 void
	 */
	private void setAlarm() {
		// Takes the stored HH:MM time and builds today's date at that hour and minute with seconds
		// zeroed.
		String[] noticTimes = setting.getEveryDayNoticsTime().split(":");
		int hour = Integer.valueOf(noticTimes[0]);
		int min = Integer.valueOf(noticTimes[1]);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		// If that moment has already passed, the first trigger moves to tomorrow; with the time
		// 08:15 at 21:00, the alarm first fires the next day at 08:15 and then every INTERVAL_DAY.
		if (calendar.getTimeInMillis() < System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		VDLog.i("SettingFragment", "---------------------------------- "
				+ CommUtils.getDate5(calendar.getTimeInMillis() + ""));
		AlarmManager alarm = (AlarmManager) defaultActivity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		// The broadcast action and request code 0 must match cancleAlarm, because
		// AlarmManager.cancel only removes an alarm whose PendingIntent is equal to the one
		// scheduled.
		intent.setAction("action.aidu.sport.notic");
		// 闹钟触发时发送的广播
		PendingIntent sender = PendingIntent.getBroadcast(defaultActivity, 0,
				intent, 0);
		// 开始每天提醒
		alarm.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, sender);

		VDNotic.alert(defaultActivity,
				R.string.aidu_setting_day_notic_set_ok);
	}

	/**
	 * 取消闹钟 void
	 */
	private void cancleAlarm() {
		// 创建Intent
		Intent intent = new Intent();
		// Rebuilt with the same action and request code as setAlarm so the resulting PendingIntent
		// matches the scheduled one and cancel can find it.
		intent.setAction("action.aidu.sport.notic");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				defaultActivity, 0, intent, 0);
		// 获取AlarmManager系统服务
		AlarmManager am = (AlarmManager) defaultActivity
				.getSystemService(Context.ALARM_SERVICE);
		// 使用AlarmManager.cancel方法取消对应的定时任务
		am.cancel(pendingIntent);
		VDNotic.alert(defaultActivity,
				R.string.aidu_setting_day_notic_set_cancle);
	}

	/**
	 * 用户登出 void
	 */
	private void loginOut() {
		// Ignores repeated taps while the confirmation dialog from an earlier tap is still open.
		if (clearDialog != null && clearDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(defaultActivity);
		builder.setIcon(R.drawable.ido_app)
				.setTitle(com.galnebex.R.string.app_name)
				.setMessage(
						CommUtils.getString(defaultActivity,
								R.string.aidu_setting_comfirm_logout))
				.setPositiveButton(
						CommUtils.getString(defaultActivity,
								R.string.aidu_ym_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Login type 0 skips ShareSDK; types 1, 2 and 3 map to the QQ,
								// Wechat and SinaWeibo platforms, and any other nonzero value only
								// starts and stops the SDK.
								if (userInfo.getLoginType() != 0) {
									ShareSDK.initSDK(defaultActivity);
									Platform pf = null;
									switch (userInfo.getLoginType()) {
									case 1:
										pf = ShareSDK.getPlatform(
												defaultActivity, QQ.NAME);
										// Removes the platform's stored account in its database
										// and the authorization itself, so the next third-party
										// login has to authorize again.
										pf.getDb().removeAccount();
										pf.removeAccount();
										break;
									case 2:
										pf = ShareSDK.getPlatform(
												defaultActivity, Wechat.NAME);
										pf.getDb().removeAccount();
										pf.removeAccount();
										break;
									case 3:
										pf = ShareSDK.getPlatform(
												defaultActivity,
												SinaWeibo.NAME);
										pf.getDb().removeAccount();
										pf.removeAccount();
										break;
									default:
										break;
									}
									ShareSDK.stopSDK();
								}
								// Only when the local user data is deleted does the app open the
								// login screen and finish the host activity; otherwise the user
								// stays on this screen.
								if (spu.deleteUserInfo(defaultActivity)) {
									startActivity(new Intent(defaultActivity,
											LoginActivity.class));
									defaultActivity.finish();
								}
							}
						})
				.setNegativeButton(
						CommUtils.getString(defaultActivity,
								R.string.aidu_ym_cancle), null);
		clearDialog = builder.create();
		clearDialog.show();
	}

	/**
	 * 当前固件版本检查 void
	 */
	private void checkFirmwareVersion() {
		// Fetches the latest firmware description off the main thread and updates the version
		// label on the main thread in onPostExecute.
		AsyncTask<String, Void, String> getFirmwareVersion = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String url = "http://203.0.113.10:8001/Handler/Sys/Ashx_VersionsF.ashx";
				Map<String, Object> map = new HashMap<String, Object>();
				// The POST carries an empty parameter map.
				return httpClient.sendPost(url, map);
			}

			@Override
			protected void onPostExecute(String result) {
				// The reply is parsed twice: first into RequestResult to check that status is 1,
				// then as a raw JSON object to read the version data.
				RequestResult rs = JSON.parseObject(result, RequestResult.class);
				if (rs != null && rs.getStatus() == 1) {
					JSONObject jsonObj = JSON.parseObject(result);
					JSONArray arrayJson = jsonObj.getJSONArray("info");
					// Reads Vid and Urls from the first element of the info array; if the array is
					// empty, jsonObj stays the top-level object and the fields are read from
					// there.
					if (arrayJson.size() > 0) {
						jsonObj = arrayJson.getJSONObject(0);
					}
					String version = jsonObj.getString("Vid");
					if (version == null)
						return;
					downFirmwareUrl = jsonObj.getString("Urls");
					// version is saved even when it is not newer, but the row is only enabled and
					// the label turned red when it exceeds the stored firmware version, for
					// example Vid 23 against a stored 22.
					SettingFragment.this.version = Integer.valueOf(version);
					if (SettingFragment.this.version > setting
							.getFirmwareVersion()) {
						versionTV.setTextColor(Color.RED);
						versionTV.setText(CommUtils
								.getStringFormat(
										defaultActivity,
										R.string.aidu_setting_firmware_new_version,
										SettingFragment.this.version + ""));
						updateVersion.setEnabled(true);
					}

				}
			}

		};
		getFirmwareVersion.execute("");
	}

	@Override
	public void onResume() {
		// Reloads settings on each resume so values changed by other screens are shown.
		setting = spu.local2SettingInfo(defaultActivity);
		// Resets the label to the current version in black before the new check runs, so it only
		// turns red again when this check finds a newer version.
		versionTV.setTextColor(Color.BLACK);
		versionTV
				.setText(CommUtils.getStringFormat(defaultActivity,
						R.string.aidu_setting_firmware_curr_version,
						setting.getFirmwareVersion() + ""));
		super.onResume();
		checkFirmwareVersion();
	}
}
