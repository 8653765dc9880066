package com.galnebex.config;

import com.garmevio.activity.R;

/**
 * The ids of the login screen's sign-in buttons, one per login option.
 */
public class LoginButtonIDConfig {

	/** QQ **/
	public static final int LOGIN_QQ = R.id.aidu_login_qq;

	/** 微信 **/
	public static final int LOGIN_WX = R.id.aidu_login_wx;

	/** 新浪微博 **/
	public static final int LOGIN_SINA = R.id.aidu_login_sina;

}
