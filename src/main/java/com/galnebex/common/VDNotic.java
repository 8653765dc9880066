/*
 * Shows toasts from any thread: a call made on the main thread shows the toast at once, and a call
 * from any other thread posts it to the main looper. The overloads default to a short toast and
 * resolve string resources before handing off.
 */
package com.galnebex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts; callable from any thread (shown on the main thread).
 */
public class VDNotic {

	public static void alert(Context context, int resId) {
		alert(context, resId, Toast.LENGTH_SHORT);
	}

	public static void alert(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void alert(Context context, int resId, int duration) {
		show(context, context.getString(resId), duration);
	}

	static void show(final Context context, final CharSequence msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}
}
