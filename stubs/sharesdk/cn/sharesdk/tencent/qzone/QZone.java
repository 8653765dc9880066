/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
