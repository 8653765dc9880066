/*
 * Describes one exercise session as a sport_data_item row through xUtils annotations, keyed by the
 * string sportId. It stores the date, title, begin and end time strings, type, steps, sportTime,
 * distance, calorie, record type and a speed string. The display helpers pass the stored values to
 * CommUtils: the two time strings, sportTime, and distance together with sportTime for an average
 * speed. The stored speed string and the computed speed() are separate, and neither updates the
 * other.
 */
package com.galnebex.ble.entity;

import com.garmevio.common.utils.CommUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 每次运动的数据
 */
@Table(name = "sport_data_item")
public class SportDataItem implements Serializable {

    private static final long serialVersionUID = -4618571059681323554L;

    @Id
    @Column(column = "sport_id")
    private String sportId;
    @Column(column = "date")
    private String date;
    /**
     * The column is named title_name, unlike the field. The getter replaces an unset value with
     * fixed "unknown location" text.
     */
    @Column(column = "title_name")
    private String tileName;
    @Column(column = "begin_time")
    private String beginTime;
    @Column(column = "end_time")
    private String endTime;
    @Column(column = "sport_type")
    private int sportType;
    @Column(column = "steps")
    private int steps;
    @Column(column = "sport_time")
    private int sportTime;
    @Column(column = "distance")
    private double distance;//距离
    @Column(column = "calorie")
    private double calorie;//卡路里
    @Column(column = "record_type")
    private int recordType;
    @Column(column = "speed")
    private String speed;

    public int getSportTime() {
        return sportTime;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTileName() {
        // Null and empty both fall back to the placeholder, so the getter never returns null. The
        // field itself is left unchanged.
        if (tileName == null || tileName.equals("")) {
            return "未知地理位置";
        }
        return tileName;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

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

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public String getSportId() {
        return sportId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public String displayBengTime() {
        // Passes the raw stored string to CommUtils.getDate5, so the input format it needs is
        // whatever that utility accepts.
        return CommUtils.getDate5(beginTime);
    }

    public String displayEndTime() {
        return CommUtils.getDate5(endTime);
    }

    public double displayTime() {
        // Hands sportTime to CommUtils.second2Hour and returns its result as a double.
        return CommUtils.second2Hour(sportTime);
    }

    public double speed() {

        // Computed afresh on every call from distance and sportTime. It neither reads nor writes
        // the speed field.
        return CommUtils.averageSpeed(distance, sportTime);
    }

    public String getSpeed() {
        // Returns the stored string exactly as it was set, unrelated to speed().
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

}
