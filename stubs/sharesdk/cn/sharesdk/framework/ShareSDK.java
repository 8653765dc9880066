/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 * Keeps one Platform object per platform name between initSDK and stopSDK.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	private static HashMap<String, Platform> platforms;

	public static synchronized void initSDK(Context context) {
		if (platforms == null) {
			platforms = new HashMap<String, Platform>();
		}
	}

	/**
	 * The platform of that name, or null for a name this stand-in does not know.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		initSDK(context);
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = newPlatform(context.getApplicationContext(), name);
			if (platform != null) {
				platforms.put(name, platform);
			}
		}
		return platform;
	}

	public static synchronized void stopSDK() {
		platforms = null;
	}

	private static Platform newPlatform(Context context, String name) {
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (Twitter.NAME.equals(name)) {
			return new Twitter(context);
		} else if (Facebook.NAME.equals(name)) {
			return new Facebook(context);
		}
		return null;
	}
}
