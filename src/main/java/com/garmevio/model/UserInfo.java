/*
 * Holds a user's account and body profile for JSON exchange through fastjson. Most properties are
 * mapped to capitalized keys by @JSONField on both the getter and the setter. personStride derives
 * an integer stride value from height and sex through CommUtils.stepsDistance, scaled by 100000.
 * The password and the temporary update flag have no @JSONField, so fastjson uses their plain
 * property names.
 */
package com.garmevio.model;

import com.garmevio.common.utils.CommUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Serializable with a fixed serialVersionUID; changing it stops earlier serialized instances
	 * from reading back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 用户昵称
	 */
	private String nickName;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String userPwd;

	/**
	 * 性别
	 */
	private Integer sex;

	/**
	 * 出生日期
	 */
	private String birthDay;

	/**
	 * 身高（cm）
	 */
	private Integer stature;

	/**
	 * 体重(kg)
	 */
	private Float weights;

	/**
	 * 个人说明
	 */
	private String hobby;

	/**
	 * 头像
	 */
	private String imageUrl;

	/**
	 * 登陆方式
	 */
	private Integer loginType;

	/**
	 * 临时更新标记
	 */
	private boolean tempUpdateFlag;

	/**
	 * 创建日期
	 */
	private String createDate;

	@JSONField(name = "UserID")
	public String getUserId() {
		return userId;
	}

	@JSONField(name = "UserID")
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

	@JSONField(name = "UName")
	public String getUserName() {
		return userName;
	}

	@JSONField(name = "UName")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * sex is a boxed Integer under the key "Sex"; it is null until set, and personStride passes it
	 * on as is.
	 */
	@JSONField(name = "Sex")
	public Integer getSex() {
		return sex;
	}

	@JSONField(name = "Sex")
	public void setSex(Integer sex) {
		this.sex = sex;
	}

	@JSONField(name = "BirthDay")
	public String getBirthDay() {
		return birthDay;
	}

	@JSONField(name = "BirthDay")
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	/**
	 * stature is a boxed Integer, so it is null until set or read from "Stature", and personStride
	 * hands it to CommUtils.stepsDistance as it is.
	 */
	@JSONField(name = "Stature")
	public Integer getStature() {
		return stature;
	}

	@JSONField(name = "Stature")
	public void setStature(Integer stature) {
		this.stature = stature;
	}

	/**
	 * Weight is a Float under the key "Weights" and stays null until set.
	 */
	@JSONField(name = "Weights")
	public Float getWeights() {
		return weights;
	}

	@JSONField(name = "Weights")
	public void setWeights(Float weights) {
		this.weights = weights;
	}

	@JSONField(name = "Hobby")
	public String getHobby() {
		return hobby;
	}

	@JSONField(name = "Hobby")
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	@JSONField(name = "Url")
	public String getImageUrl() {
		return imageUrl;
	}

	@JSONField(name = "Url")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * The login type is a boxed Integer under the key "Type"; no values are defined or checked
	 * here.
	 */
	@JSONField(name = "Type")
	public Integer getLoginType() {
		return loginType;
	}

	@JSONField(name = "Type")
	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	/**
	 * @return 步行距离
	 */
	public Integer personStride() {
		// 乘以10的五次方 转成int
		return (int) (CommUtils.stepsDistance(stature, sex) * 100000.0);
	}

	/**
	 * tempUpdateFlag is a primitive boolean, false on a new instance, and has no custom JSON key.
	 */
	public boolean isTempUpdateFlag() {
		return tempUpdateFlag;
	}

	public void setTempUpdateFlag(boolean tempUpdateFlag) {
		this.tempUpdateFlag = tempUpdateFlag;
	}

	/**
	 * The creation date maps to the JSON key "AddTime" and is kept as an unparsed string.
	 */
	@JSONField(name = "AddTime")
	public String getCreateDate() {
		return createDate;
	}

	@JSONField(name = "AddTime")
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
