/*
 * A database row for one sleep segment, mapped by the annotations to table sleep_item and
 * Serializable so it can be passed whole. Each segment holds its kind, its length in minutes, its
 * offset from going to bed, its clock start and end as HH:mm text, and the day it belongs to.
 */
package com.galnebex.ble.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 一段睡眠：状态和时长，属于某天(sleep_date)的睡眠
 */
@Table(name = "sleep_item")
public class SleepItem implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Primary key of the row; there is no setter for it here.
     */
    @Id
    @Column(column = "id")
    private int id;
    @Column(column = "status")
    private int status;// 1 深睡, 2 浅睡
    @Column(column = "duration")
    private int duration;// 分钟
    /**
     * Both this and duration are minutes, so started 30 with duration 45 puts the segment's end 75
     * minutes after going to bed.
     */
    @Column(column = "started")
    private int started;// minutes after going to bed
    @Column(column = "start_time")
    private String startTime;// HH:mm
    @Column(column = "end_time")
    private String endTime;// HH:mm
    @Column(column = "sleep_date")
    private String sleepDate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStarted() {
        return started;
    }

    public void setStarted(int started) {
        this.started = started;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSleepDate(String sleepDate) {
        this.sleepDate = sleepDate;
    }
}
