package com.garmevio.common;

import com.garmevio.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's fields as request parameters under the server's names (UserInfo's JSON names); fields
 * that are null are left out.
 */
public class ConversionBean2Map {

	/**
	 * Sign-in and sign-up: name, password, login type, and the nickname and photo that a
	 * platform sign-in brings.
	 */
	public Map<String, String> userInfo4Params(UserInfo userInfo) {
		Map<String, String> map = new HashMap<String, String>();
		put(map, "UName", userInfo.getUserName());
		put(map, "Upwd", userInfo.getUserPwd());
		put(map, "Type", userInfo.getLoginType());
		put(map, "NickName", userInfo.getNickName());
		put(map, "Url", userInfo.getImageUrl());
		return map;
	}

	/**
	 * Profile update (the photo goes separately as HeadImage).
	 */
	public Map<String, String> userInfo4Params2(UserInfo userInfo) {
		Map<String, String> map = new HashMap<String, String>();
		put(map, "UserID", userInfo.getUserId());
		put(map, "UName", userInfo.getUserName());
		put(map, "NickName", userInfo.getNickName());
		put(map, "Sex", userInfo.getSex());
		put(map, "BirthDay", userInfo.getBirthDay());
		put(map, "Stature", userInfo.getStature());
		put(map, "Weights", userInfo.getWeights());
		put(map, "Hobby", userInfo.getHobby());
		put(map, "Type", userInfo.getLoginType());
		return map;
	}

	private static void put(Map<String, String> map, String key, Object value) {
		if (value != null) {
			map.put(key, String.valueOf(value));
		}
	}
}
