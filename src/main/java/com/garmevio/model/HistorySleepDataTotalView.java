/*
 * Holds summed deep, light and total sleep for a period along with a day count. Each sum is
 * formatted through CommUtils.min2HourStr, so the sleep fields are treated as minutes. Nothing
 * here checks that deep plus light equals the total; each field is set on its own.
 */
package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;

import java.io.Serializable;

public class HistorySleepDataTotalView implements Serializable{
	private static final long serialVersionUID = -6707948081114225596L;
	private int sportType;
	private int allDeepSleep;
	private int allLightSleep;
	private int allSleepTime;
	private int totalDay;
	
	public int getSportType() {
		return sportType;
	}
	public void setSportType(int sportType) {
		this.sportType = sportType;
	}
	public int getAllDeepSleep() {
		return allDeepSleep;
	}
	public void setAllDeepSleep(int allDeepSleep) {
		this.allDeepSleep = allDeepSleep;
	}
	public int getAllLightSleep() {
		return allLightSleep;
	}
	public void setAllLightSleep(int allLightSleep) {
		this.allLightSleep = allLightSleep;
	}
	public int getTotalDay() {
		return totalDay;
	}
	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}
	
	public int getAllSleepTime() {
		return allSleepTime;
	}
	public void setAllSleepTime(int allSleepTime) {
		this.allSleepTime = allSleepTime;
	}
	
	/**
	 * Each display method reads one field without changing it and passes it to min2HourStr as is,
	 * including zero.
	 */
	public String displayAllDeepSleep(){
		return CommUtils.min2HourStr(allDeepSleep);
	}
	
	public String displayAllLightSleep(){
		return CommUtils.min2HourStr(allLightSleep);
	}
	
	public String displayAllSleepTime(){
		
		return CommUtils.min2HourStr(allSleepTime);
	}
}
