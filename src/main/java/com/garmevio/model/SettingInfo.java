/*
 * Holds the user's device and reminder settings as a plain serializable bean. It covers the daily
 * goal reminder, the step and sleep goals, anti-loss monitoring and distance, the sitting-time
 * window, call and message alerts, one alarm, the backup date, the firmware version and the device
 * MAC. It has no logic: each field is read and written only through its own getter and setter. No
 * JSON mapping is declared on these accessors.
 */
package com.garmevio.model;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so stored instances keep reading back as long as the
 * id is left unchanged.
 */
public class SettingInfo implements Serializable {
	private static final long serialVersionUID = -7997064292250824389L;

	/**
	 * 是否开启每天运动目标提醒
	 */
	private boolean everyDayNotics;
	/**
	 * 每天提醒时间
	 */
	private String everyDayNoticsTime;
	/**
	 * 每天每日运动步数目标
	 */
	private Integer sportGoal;
	/**
	 * 睡眠目标
	 */
	private Float sleepGoal;
	/**
	 * 是否开启防丢监控
	 */
	private boolean anliLoss;
	/**
	 * 防丢距离
	 */
	private Float lossSpace;
	/**
	 * 是否开启久坐监控
	 */
	private boolean longTimeSit;
	/**
	 * 久坐开始时间
	 */
	private String beginTime;
	/**
	 * 久坐结束时间
	 */
	private String endTime;
	/**
	 * 久坐的时间范围
	 */
	private String timeSpace;
	/**
	 * 来电提醒
	 */
	private boolean receiveCall;
	/**
	 * 信息提醒
	 */
	private boolean receiveSms;
	/**
	 * 是否启用邮件提醒
	 */
	private boolean receiveEmail;
	/**
	 * 微信提醒
	 */
	private boolean receiveWebChat;
	/**
	 * QQ提醒
	 */
	private boolean receiveQq;
	/**
	 * 当前设定的时钟 时
	 */
	private String alarmHour;

	/**
	 * 当前设定的时钟 分
	 */
	private String alarmMin;
	/**
	 * 当前设定的时钟重复
	 */
	private int repeatAlarm;
	/**
	 * 已备份设置日期
	 */
	private String backUpDate;

	/**
	 * Stored as a primitive int, so an unset firmware version reads as 0.
	 */
	private int firmwareVersion;// 固件版本

	/**
	 * 设备MAC地址
	 */
	private String devicesMac;

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(int firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * The boolean switches default to false, so every reminder and monitor starts off on a new
	 * instance.
	 */
	public boolean isEveryDayNotics() {
		return everyDayNotics;
	}

	public void setEveryDayNotics(boolean everyDayNotics) {
		this.everyDayNotics = everyDayNotics;
	}

	public String getEveryDayNoticsTime() {
		return everyDayNoticsTime;
	}

	public void setEveryDayNoticsTime(String everyDayNoticsTime) {
		this.everyDayNoticsTime = everyDayNoticsTime;
	}

	/**
	 * sportGoal, sleepGoal and lossSpace are boxed types. They are null until set, and unboxing
	 * them without a check throws NullPointerException.
	 */
	public Integer getSportGoal() {
		return sportGoal;
	}

	public void setSportGoal(Integer sportGoal) {
		this.sportGoal = sportGoal;
	}

	public Float getSleepGoal() {
		return sleepGoal;
	}

	public void setSleepGoal(Float sleepGoal) {
		this.sleepGoal = sleepGoal;
	}

	public boolean isAnliLoss() {
		return anliLoss;
	}

	public void setAnliLoss(boolean anliLoss) {
		this.anliLoss = anliLoss;
	}

	public Float getLossSpace() {
		return lossSpace;
	}

	public void setLossSpace(Float lossSpace) {
		this.lossSpace = lossSpace;
	}

	public boolean isLongTimeSit() {
		return longTimeSit;
	}

	public void setLongTimeSit(boolean longTimeSit) {
		this.longTimeSit = longTimeSit;
	}

	/**
	 * The sitting-window start and end times are plain strings, as are the reminder time and time
	 * range, and nothing here parses them or checks that start precedes end.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTimeSpace() {
		return timeSpace;
	}

	public void setTimeSpace(String timeSpace) {
		this.timeSpace = timeSpace;
	}

	/**
	 * Each alert channel has its own independent flag; turning one on does not affect the others.
	 */
	public boolean isReceiveCall() {
		return receiveCall;
	}

	public void setReceiveCall(boolean receiveCall) {
		this.receiveCall = receiveCall;
	}

	public boolean isReceiveSms() {
		return receiveSms;
	}

	public void setReceiveSms(boolean receiveSms) {
		this.receiveSms = receiveSms;
	}

	public boolean isReceiveEmail() {
		return receiveEmail;
	}

	public void setReceiveEmail(boolean receiveEmail) {
		this.receiveEmail = receiveEmail;
	}

	public boolean isReceiveWebChat() {
		return receiveWebChat;
	}

	public void setReceiveWebChat(boolean receiveWebChat) {
		this.receiveWebChat = receiveWebChat;
	}

	public boolean isReceiveQq() {
		return receiveQq;
	}

	public void setReceiveQq(boolean receiveQq) {
		this.receiveQq = receiveQq;
	}

	/**
	 * Alarm hour and minute are separate strings, and this class does not check that together they
	 * form a valid time.
	 */
	public String getAlarmHour() {
		return alarmHour;
	}

	public void setAlarmHour(String alarmHour) {
		this.alarmHour = alarmHour;
	}

	public String getAlarmMin() {
		return alarmMin;
	}

	public void setAlarmMin(String alarmMin) {
		this.alarmMin = alarmMin;
	}

	/**
	 * The repeat setting is a raw int; no values are defined or checked in this class.
	 */
	public int getRepeatAlarm() {
		return repeatAlarm;
	}

	public void setRepeatAlarm(int repeatAlarm) {
		this.repeatAlarm = repeatAlarm;
	}

	/**
	 * The backup date is stored as given, with no format check.
	 */
	public String getBackUpDate() {
		return backUpDate;
	}

	public void setBackUpDate(String backUpDate) {
		this.backUpDate = backUpDate;
	}

	/**
	 * The MAC address is kept exactly as given; nothing here checks or normalises its format.
	 */
	public String getDevicesMac() {
		return devicesMac;
	}

	public void setDevicesMac(String devicesMac) {
		this.devicesMac = devicesMac;
	}

}
