/*
 * Holds one nearby user's profile for JSON exchange through fastjson, with most getter/setter
 * pairs mapped to a JSON key by @JSONField. A key has to be renamed on both the getter and the
 * setter, or reading and writing will use different keys. The last-sport distance is stored as a
 * string. It is only parsed and formatted by CommUtils.formatFloat when lastSportDistanceStr is
 * called.
 */
package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class DiscoverUser implements Serializable {

	private static final long serialVersionUID = 8741867855068318230L;

	private String userId;

	// 昵称
	private String nickName;

	// 性别
	private Integer sex;

	// 个人说明
	private String hobby;

	// 头像
	private String imageUrl;

	// 最近一次运动距离
	private String lastSportDistance;

	// 手机和身边人之间的距离
	private Integer interval;// 米

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JSONField(name = "NickName")
	public String getNickName() {
		return nickName;
	}

	@JSONField(name = "NickName")
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@JSONField(name = "sex")
	public Integer getSex() {
		return sex;
	}

	@JSONField(name = "sex")
	public void setSex(Integer sex) {
		this.sex = sex;
	}

	@JSONField(name = "hobby")
	public String getHobby() {
		return hobby;
	}

	@JSONField(name = "hobby")
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	@JSONField(name = "url")
	public String getImageUrl() {
		return imageUrl;
	}

	@JSONField(name = "url")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@JSONField(name = "KM")
	public String getLastSportDistance() {
		return lastSportDistance;
	}

	@JSONField(name = "KM")
	public void setLastSportDistance(String lastSportDistance) {
		this.lastSportDistance = lastSportDistance;
	}

	/**
	 * Read and written under the JSON key "rice" as a boxed Integer, so it stays null when the key
	 * is absent.
	 */
	@JSONField(name = "rice")
	public Integer getInterval() {
		return interval;
	}

	@JSONField(name = "rice")
	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	/**
	 * Formats the last-sport distance for display. A null or empty value is first replaced by
	 * "0.00", and that value is written back to the field, so a later getLastSportDistance returns
	 * "0.00" instead of null. A non-numeric string makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public String lastSportDistanceStr() {
		String strDistance = "";
		if (lastSportDistance == null || lastSportDistance.equals(""))
			lastSportDistance = "0.00";
		strDistance = CommUtils.formatFloat(Double
				.parseDouble(lastSportDistance));
		return strDistance;
	}
}
