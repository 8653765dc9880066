/*
 * Describes one sleep record between a begin and an end date, with light, deep and total sleep in
 * minutes and a daily goal. persent turns total sleep against the goal into a percentage, showDate
 * slices the begin date into a short label, and the display methods format minutes through
 * CommUtils.min2HourStr.
 */
package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;

import java.io.Serializable;

public class HistorySleepDataViewItem implements Serializable{
	private static final long serialVersionUID = -1801515111658682902L;
	private String beginDate;
	private String endDate;
	
	private int lightSleepTime;//浅度睡眠时间(分钟
	private  int deepSleepTime;//深度睡眠时间(分钟
	private  int allSleepTime;
	
	private int dayGoal;
	
	
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Integer division runs before Double.valueOf, so the fraction is already dropped: 450 minutes
	 * against a goal of 480 gives 45000/480 = 93. Results above 100 are capped at 100. A result of
	 * 0, from a zero goal or from very little sleep, is raised to 1.
	 */
	public int persent(){
		
		int p =0;
		if(dayGoal!=0)p=Double.valueOf(allSleepTime*100/dayGoal).intValue();
		
		if(p>100)p=100;
		if(p==0)p=1;
		return p;
	}
	
	/**
	 * Returns characters 5 through 9 of beginDate, which for a value shaped like yyyy-MM-dd is the
	 * MM-dd part. A null beginDate, or one shorter than 10 characters, throws.
	 */
	public String showDate(){
		
		return beginDate.substring(5, 10);
		
	}
	

	public int getLightSleepTime() {
		return lightSleepTime;
	}
	public void setLightSleepTime(int lightSleepTime) {
		this.lightSleepTime = lightSleepTime;
	}
	public int getDeepSleepTime() {
		return deepSleepTime;
	}
	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}
	public int getAllSleepTime() {
		return allSleepTime;
	}
	public void setAllSleepTime(int allSleepTime) {
		this.allSleepTime = allSleepTime;
	}
	public int getDayGoal() {
		return dayGoal;
	}
	public void setDayGoal(int dayGoal) {
		this.dayGoal = dayGoal;
	}

	public String displayLightSleepTime(){
		
		return CommUtils.min2HourStr(this.lightSleepTime);
		
	}
	
	public String displayDeepSleepTime(){
		
		return CommUtils.min2HourStr(this.deepSleepTime);
		
	}
	
	public String displayAllSleepTime(){
		
		return CommUtils.min2HourStr(this.allSleepTime);
		
	}
}
