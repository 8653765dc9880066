package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;

import java.io.Serializable;

/**
 * One bar of the sport history (a day or a week), the sport twin of HistorySleepDataViewItem.
 */
public class HistoryDataViewItem implements Serializable {
	private static final long serialVersionUID = 4385026215396174421L;
	private String beginDate;
	private String endDate;

	private double cal;
	private double distance;//km
	private int daySteps;
	private int dayGoal;
	private int time;//秒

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
	 * Percent of dayGoal reached by daySteps, kept between 1 and 100, as in the sleep twin.
	 */
	public int persent(){
		int p = 0;
		if(dayGoal!=0)p=Double.valueOf(daySteps*100.0/dayGoal).intValue();
		if(p>100)p=100;
		if(p<=0)p=1;
		return p;
	}

	/**
	 * "yyyy-MM-dd" becomes "MM-dd".
	 */
	public String showDate(){
		return beginDate.substring(5, 10);
	}

	public double getCal() {
		return cal;
	}
	public void setCal(double cal) {
		this.cal = cal;
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setDaySteps(int daySteps) {
		this.daySteps = daySteps;
	}
	public void setDayGoal(int dayGoal) {
		this.dayGoal = dayGoal;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}

	public String displayDistance(){
		return CommUtils.formatFloat(distance);
	}

	public String displayCal(){
		return CommUtils.formatFloat1(cal);
	}

	/**
	 * Seconds shown as hours.
	 */
	public String displayTime(){
		return CommUtils.formatFloat(CommUtils.second2Hour(time));
	}
}
