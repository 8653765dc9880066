/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context, NAME);
	}
}
