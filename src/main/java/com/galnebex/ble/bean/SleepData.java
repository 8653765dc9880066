/*
 * Collects one night's sleep record: the date, sync time, end time, light and deep minutes,
 * minutes asleep, wake count, packet total and a list of SleepItem segments. putItem stamps each
 * segment with the record's current date, so setDate must be called before items are added. reset
 * returns every field to its empty state and clears the list in place, so one instance can be
 * reused. Equality and hash depend only on the date.
 */
package com.galnebex.ble.bean;

import com.galnebex.ble.entity.SleepItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 睡眠数据。
 *
 */

public class SleepData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date; // 日期
    private String syncDate; // 同步时间
    private int endHour; // 结束小时
    private int endMinute; // 结束分钟
    private int duration; // 时长
    private int lightSleepMin;// 轻度睡眠分钟
    private int deepSleepMin;// 深度睡眠分钟
    private int minute_asleep; // 睡着的分钟数
    private int awake_count; // 醒来的次数
    /**
     * Created once and never replaced. getItems hands out this same list, so a caller's changes
     * show up here.
     */
    private ArrayList<SleepItem> items = new ArrayList<SleepItem>();

    private int totals; // 总包数

    /**
     * Leaves out lightSleepMin, deepSleepMin and totals. Items print through SleepItem's own
     * toString.
     */
    @Override
    public String toString() {
        return "睡眠信息：" + "\n" + "date --> " + date + "\n" + "syncDate --> "
                + syncDate + "\n" + "endHour --> " + endHour + "\n"
                + "endMinute --> " + endMinute + "\n" + "duration --> "
                + duration + "\n" + "minute_asleep -->" + minute_asleep + "\n"
                + "awake_count --> " + awake_count + "\n" + "items --> "
                + Arrays.toString(items.toArray());
    }

    public void reset() {
        this.date = null;
        this.syncDate = null;
        this.endHour = 0;
        this.endMinute = 0;
        this.duration = 0;
        this.minute_asleep = 0;
        this.awake_count = 0;
        this.totals = 0;
        this.lightSleepMin = 0;
        this.deepSleepMin = 0;
        // Clears the list rather than replacing it, so a list obtained earlier from getItems is
        // emptied too.
        items.clear();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(String syncDate) {
        this.syncDate = syncDate;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMinute_asleep() {
        return minute_asleep;
    }

    public void setMinute_asleep(int minute_asleep) {
        this.minute_asleep = minute_asleep;
    }

    public int getAwake_count() {
        return awake_count;
    }

    public void setAwake_count(int awake_count) {
        this.awake_count = awake_count;
    }

    public int getTotals() {
        return totals;
    }

    public void setTotals(int totals) {
        this.totals = totals;
    }

    public ArrayList<SleepItem> getItems() {
        return items;
    }

    public void putItem(SleepItem item) {
        // Copies the date as it stands at the time of the call. A date set later is not pushed to
        // items that were already added.
        item.setSleepDate(date);
        items.add(item);
    }

    public boolean equals(Object o) {
        if (!(o instanceof SleepData)) {
            return false;
        } else {
            SleepData tempData = (SleepData) o;
            // Two records with the same date are equal whatever their items. A null date here, as
            // after reset, throws NullPointerException.
            return this.date.equals(tempData.date);
        }
    }

    public int hashCode() {
        // Hashes only the date, which keeps it consistent with equals. It also throws when date is
        // null.
        return date.hashCode();
    }

    public int getLightSleepMin() {
        return lightSleepMin;
    }

    public void setLightSleepMin(int lightSleepMin) {
        this.lightSleepMin = lightSleepMin;
    }

    public int getDeepSleepMin() {
        return deepSleepMin;
    }

    public void setDeepSleepMin(int deepSleepMin) {
        this.deepSleepMin = deepSleepMin;
    }

}
