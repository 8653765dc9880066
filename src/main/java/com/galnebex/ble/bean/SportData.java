/*
 * Holds one day's step summary: the date, total steps, duration, count of valid days, sync time,
 * packet total and a 24-slot array of steps per hour. putData writes one hour slot. reset zeroes
 * every field and fills the array in place, so the instance can be reused. Equality and hash use
 * the date alone.
 */
package com.galnebex.ble.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SportData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date; // 日期
    private int steps; // 步数
    private int duration; // 时长
    private int days; // 有效天数
    /**
     * Indexed by hour of day. The array is never replaced, so getDatas returns the live storage
     * and a caller's writes change it.
     */
    private int[] datas = new int[24]; // 每小时数据
    private String syncDate; // 同步时间
    private int totals; // 总包数

    @Override
    public String toString() {
        // Leaves out days and totals.
        return "运动信息：" + "\n" + "date --> " + date + "\n" + "steps --> "
                + steps + "\n" + "duration --> " + duration + "\n"
                + "syncDate --> " + syncDate + "\n" + "duration --> "
                + duration + "\n" + "datas --> " + Arrays.toString(datas);
    }

    public void reset() {
        this.date = null;
        this.steps = 0;
        this.duration = 0;
        this.days = 0;
        Arrays.fill(datas, 0);
        syncDate = null;
        totals = 0;
    }

    public void setTotals(int totals) {
        this.totals = totals;
    }

    public int getTotals() {
        return totals;
    }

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDays() {
        return days;
    }

    public int[] getDatas() {
        return datas;
    }

    public void putData(int hour, int steps) {
        // Out-of-range hours are dropped without error. For example, putData(24, 500) changes
        // nothing, while putData(23, 500) fills the last slot.
        if (hour < 0 || hour > 23) {
            return;
        }
        // Overwrites the slot rather than adding to it.
        datas[hour] = steps;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SportData)) {
            return false;
        } else {
            SportData tempData = (SportData) o;
            // Throws NullPointerException when this record's date is null, as it is right after
            // reset.
            return this.date.equals(tempData.date);
        }
    }

    public int hashCode() {
        return date.hashCode();
    }

}
