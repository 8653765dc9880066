/*
 * A database row for one point on a workout's track, mapped by the annotations to table
 * sport_coordinate and Serializable so it can be passed whole. It is linked to its workout by the
 * sport_id text and holds latitude and longitude as doubles, a street description, and a creation
 * time.
 */
package com.galnebex.ble.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 运动轨迹上的一个坐标点，属于某次运动(sport_id)
 */
@Table(name = "sport_coordinate")
public class SportCoordinate implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Column(column = "id")
    private int id;
    @Column(column = "sport_id")
    private String sportId;
    @Column(column = "latitude")
    private double latitude;
    @Column(column = "longitude")
    private double longitude;
    // "desc" is an SQL keyword, so the column has another name
    @Column(column = "description")
    private String desc;// 街道
    /**
     * Milliseconds kept as text, so parse them to long before comparing; as text, a shorter number
     * sorts wrongly against a longer one.
     */
    @Column(column = "create_time")
    private String createTime;// 毫秒

    public void setSportId(String sportId) {
        this.sportId = sportId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
