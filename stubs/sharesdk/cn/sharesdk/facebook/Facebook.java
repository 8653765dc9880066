/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {

	public static final String NAME = "Facebook";

	public Facebook(Context context) {
		super(context, NAME);
	}
}
