package com.garmevio.common;

/**
 * App-wide constants.
 */
public class AiduConstant {

	/**
	 * The file name of a user's own database.
	 */
	public static String DBName(String userId) {
		return "aidu_" + userId + ".db";
	}
}
