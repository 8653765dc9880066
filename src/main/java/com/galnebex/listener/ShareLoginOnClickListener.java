/*
 * Starts a third-party sign-in when one of three login buttons is clicked and reports the outcome
 * to the given Handler as a message. onClick picks the platform by view id, registers this object
 * as its action listener and asks for the user's profile; the SDK then calls onComplete, onError
 * or onCancel. On success a UserInfo is built from the platform's stored account, with an empty
 * password and a login type of 1, 2 or 3.
 */
package com.galnebex.listener;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.galnebex.config.LoginButtonIDConfig;
import com.garmevio.model.UserInfo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Signs in with QQ, Wechat or Sina Weibo through ShareSDK and tells the handler:
 * what 2 cancelled, 3 failed, 4 done with a UserInfo (the platform's user id as name).
 */
public class ShareLoginOnClickListener implements OnClickListener, PlatformActionListener {

	public static final int MSG_AUTH_CANCEL = 2;
	public static final int MSG_AUTH_ERROR = 3;
	public static final int MSG_AUTH_COMPLETE = 4;

	private Context context;
	private Handler handler;

	public ShareLoginOnClickListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		String name;
		switch (v.getId()) {
		case LoginButtonIDConfig.LOGIN_QQ:
			name = QQ.NAME;
			break;
		case LoginButtonIDConfig.LOGIN_WX:
			name = Wechat.NAME;
			break;
		case LoginButtonIDConfig.LOGIN_SINA:
			name = SinaWeibo.NAME;
			break;
		default:
			// Clicks on any other view start nothing.
			return;
		}
		// The SDK is initialised on every click, before the platform is looked up.
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(context, name);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		UserInfo userInfo = new UserInfo();
		// the server knows a platform's user by its id, sent as the user name
		userInfo.setUserId(platform.getDb().getUserId());
		userInfo.setUserName(platform.getDb().getUserId());
		userInfo.setUserPwd("");
		userInfo.setNickName(platform.getDb().getUserName());
		userInfo.setLoginType(loginType(platform.getName()));
		// The message's obj carries the UserInfo; the error and cancel outcomes send only their
		// what code.
		handler.obtainMessage(MSG_AUTH_COMPLETE, userInfo).sendToTarget();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(MSG_AUTH_ERROR);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(MSG_AUTH_CANCEL);
	}

	/** 1 QQ, 2 Wechat, 3 Sina Weibo. */
	private static int loginType(String platformName) {
		if (QQ.NAME.equals(platformName)) {
			return 1;
		} else if (Wechat.NAME.equals(platformName)) {
			return 2;
		}
		// Any platform other than QQ or Wechat maps to 3.
		return 3;
	}
}
