/*
 * Carries summed totals for one sport type (distance, time, calories, day count and steps) and
 * turns them into display strings through CommUtils. The display methods only read the fields.
 * displayAllTime passes allTime through CommUtils.second2Hour first, so allTime is treated as
 * seconds.
 */
package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;

import java.io.Serializable;

public class HistoryDataTotalView implements Serializable {
	private static final long serialVersionUID = -6707948081114225596L;
	private int sportType;
	private double allDistance;
	private int allTime;
	private double allCal;

	private int totalDay;

	private int allSteps;

	public int getSportType() {
		return sportType;
	}

	public void setSportType(int sportType) {
		this.sportType = sportType;
	}

	public double getAllDistance() {
		return allDistance;
	}

	public void setAllDistance(double allDistance) {
		this.allDistance = allDistance;
	}

	public int getAllTime() {
		return allTime;
	}

	public void setAllTime(int allTime) {
		this.allTime = allTime;
	}

	public double getAllCal() {
		return allCal;
	}

	public void setAllCal(double allCal) {
		this.allCal = allCal;
	}


	public int getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(int totalDay) {
		this.totalDay = totalDay;
	}

	public String displayAllDistance() {
		return CommUtils.formatFloat(allDistance);
	}

	/**
	 * allTime is converted by second2Hour before formatting, so the setter must be given seconds,
	 * not hours.
	 */
	public String displayAllTime() {
		return CommUtils.formatFloat(CommUtils.second2Hour(allTime));
	}

	/**
	 * Calories use formatFloat1, a different formatter from the one used for distance and time.
	 */
	public String displayAllCal() {
		return CommUtils.formatFloat1(allCal);
	}

	public int getAllSteps() {
		return allSteps;
	}

	public void setAllSteps(int allSteps) {
		this.allSteps = allSteps;
	}
}
