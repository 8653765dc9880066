/*
 * Holds one day's activity totals as a sport_day_data row through xUtils annotations, keyed by the
 * date string. It stores steps, session count, calories, distance, per-hour steps kept as a single
 * string, and a step goal. Instances sort by date through compareTo, which compares the strings
 * character by character, so the order is only chronological when every date uses one fixed,
 * zero-padded format.
 */
package com.galnebex.ble.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "sport_day_data")
public class SportDayData implements Serializable, Comparable<SportDayData> {

    private static final long serialVersionUID = 1L;
    @Id
    @Column(column = "date")
    private String date;//日期
    @Column(column = "steps")
    private int steps;//总步数
    @Column(column = "times")
    private int times;//次数
    @Column(column = "total_cal")
    private double totalCal;//总卡路里
    @Column(column = "total_distance")
    private double totalDistance;
    /**
     * Per-hour steps packed into one string. Its layout is set wherever it is written.
     */
    @Column(column = "hour_steps")
    private String hourSteps;
    /**
     * A boxed Integer, so it can hold null. getGoalSteps turns null into 0.
     */
    @Column(column = "goal_steps")
    private Integer goalSteps;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public double getTotalCal() {
        return totalCal;
    }

    public void setTotalCal(double totalCal) {
        this.totalCal = totalCal;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getHourSteps() {
        return hourSteps;
    }

    public void setHourSteps(String hourSteps) {
        this.hourSteps = hourSteps;
    }

    public Integer getGoalSteps() {
        if (goalSteps == null) {
            // Writes 0 into the field itself, so reading the goal also changes the object's state
            // from null to 0.
            goalSteps = 0;
        }
        return goalSteps;
    }

    public void setGoalSteps(Integer goalSteps) {
        this.goalSteps = goalSteps;
    }

    @Override
    public int compareTo(SportDayData another) {
        // Plain String ordering: for example, "10" sorts before "9". Throws NullPointerException
        // when either date is null.
        return date.compareTo(another.date);
    }

}
