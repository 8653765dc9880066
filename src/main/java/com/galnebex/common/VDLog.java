package com.galnebex.common;

import android.content.Context;
import android.util.Log;

/**
 * Log and short on-screen messages.
 */
public class VDLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Shows msg as a toast for the given Toast duration.
	 */
	public static void msg(Context context, String msg, int duration) {
		VDNotic.show(context, msg, duration);
	}
}
