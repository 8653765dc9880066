package com.galnebex.config;

/**
 * Holds one int constant per login option, each value distinct from the others.
 */
public class LoginButtonIDConfig {

	/** QQ **/
	public static final int LOGIN_QQ = 2131165350;

	/** 微信 **/
	public static final int LOGIN_WX = 2131165351;

	/** 新浪微博 **/
	public static final int LOGIN_SINA = 2131165352;

}
