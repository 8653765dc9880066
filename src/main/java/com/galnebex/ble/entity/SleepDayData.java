/*
 * Stores one day's sleep summary as a sleep_day_data row through xUtils annotations, keyed by the
 * date string. It holds time in bed, time asleep, goal hours, wake count, start and end times as
 * hour and minute pairs, and deep and light minutes. listItem carries no @Column annotation and is
 * filled only through setListItem. toJson builds object text by hand from these fields, converting
 * minute counts to hours.
 */
package com.galnebex.ble.entity;

import com.garmevio.common.utils.CommUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "sleep_day_data")
public class SleepDayData implements Serializable {
    private static final long serialVersionUID = -3312621293072776755L;
    @Id
    @Column(column = "date")
    private String date;//日期
    /**
     * In minutes. toJson reports this field, not sleepTimeMin, as sleepHour.
     */
    @Column(column = "all_time_min")
    private int allTimeMin;//躺在床上的时间
    @Column(column = "sleep_time_min")
    private int sleepTimeMin;//睡眠时间
    /**
     * In hours, held as a float, unlike the whole-minute counts around it.
     */
    @Column(column = "goal_time")
    private float goalTime;//目标睡眠小时
    @Column(column = "awake_count")
    private int awakeCount;
    @Column(column = "start_sleep_hour")
    private int startSleepHour;//上床睡觉时间
    @Column(column = "start_sleep_min")
    private int startSleepMin;//上床睡觉时间
    @Column(column = "end_sleep_hour")
    private int endSleepHour;//起床时间
    @Column(column = "end_sleep_min")
    private int endSleepMin;//起床时间
    @Column(column = "deep_sleep")
    private int deepSleep;//深睡分钟
    @Column(column = "light_sleep")
    private int lightSleep;//浅睡分钟
    /**
     * Stays null until setListItem is called. toJson iterates over it, so it must be set first.
     */
    private List<SleepItem> listItem;//睡眠详情

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getAllTimeMin() {
        return allTimeMin;
    }

    public void setAllTimeMin(int allTimeMin) {
        this.allTimeMin = allTimeMin;
    }

    public int getSleepTimeMin() {
        return sleepTimeMin;
    }

    public void setSleepTimeMin(int sleepTimeMin) {
        this.sleepTimeMin = sleepTimeMin;
    }

    public float getGoalTime() {
        return goalTime;
    }

    public void setGoalTime(float goalTime) {
        this.goalTime = goalTime;
    }

    public int getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public int getStartSleepHour() {
        return startSleepHour;
    }

    public void setStartSleepHour(int startSleepHour) {
        this.startSleepHour = startSleepHour;
    }

    public int getStartSleepMin() {
        return startSleepMin;
    }

    public void setStartSleepMin(int startSleepMin) {
        this.startSleepMin = startSleepMin;
    }

    public int getEndSleepHour() {
        return endSleepHour;
    }

    public void setEndSleepHour(int endSleepHour) {
        this.endSleepHour = endSleepHour;
    }

    public int getEndSleepMin() {
        return endSleepMin;
    }

    public void setEndSleepMin(int endSleepMin) {
        this.endSleepMin = endSleepMin;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public List<SleepItem> getListItem() {
        return listItem;
    }


    public void setListItem(List<SleepItem> listItem) {
        this.listItem = listItem;
    }

    /**
     * 转换成json
     */
    public String toJson() {
        // Minutes are divided by 60.0 to give fractional hours before CommUtils.formatFloat
        // formats them. For example, 90 deep minutes become 1.5.
        String deepSleepHour = CommUtils.formatFloat(deepSleep / 60.0);
        String lightSleepHour = CommUtils.formatFloat(lightSleep / 60.0);
        String sleepHour = CommUtils.formatFloat(allTimeMin / 60.0);
        // Keys are written without quotes. date and the three hour values are quoted strings, and
        // wakeCount is a bare number.
        StringBuilder sb = new StringBuilder("{");
        sb.append("date:\"").append(date).append("\",")
                .append("beginTime:\"").append(startSleepHour + ":" + startSleepMin).append("\",")
                .append("endTime:\"").append(endSleepHour + ":" + endSleepMin).append("\",")
                .append("deepSleepHour:\"").append(deepSleepHour).append("\",")
                .append("lightSleepHour:\"").append(lightSleepHour).append("\",")
                .append("sleepHour:\"").append(sleepHour).append("\",")
                .append("wakeCount:").append(awakeCount).append(",")
                .append("items:[");
        // Throws NullPointerException if listItem was never set. An empty list yields items:[].
        for (SleepItem item : listItem) {
            sb.append("{").append("duration:").append(item.getDuration()).append(",")
                    .append("status:").append(item.getStatus()).append("},");
        }
        sb.append("]").append("}");
        // Each element ends in "},", so the trailing comma before the closing bracket is removed
        // here: items:[{...},{...},] becomes items:[{...},{...}].
        return sb.toString().replace("},]", "}]");
    }
}
