/*
 * Watches accessibility events and, while a device is connected, forwards the package name of new
 * notifications from four fixed packages as a broadcast. onServiceConnected subscribes to
 * notification and window events from all apps, and onAccessibilityEvent filters them down to
 * notification events whose content view names one of those packages.
 */
package com.garmevio.activity;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.garmevio.AiduApplication;
import com.galnebex.common.VDLog;

public class NotificationFetcherService extends AccessibilityService {
	private static final String TAG = "NotificationFetcherService: ";

	/**
	 * One intent is reused for every broadcast; its NotifyData extra is overwritten each time.
	 */
	Intent intent = new Intent("com.garmevio.activity.NotificationFetcherService");

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		Notification notification;
		// 有当前设备时才处理
		if (AiduApplication.currentDevice != null) {
			// 根据事件类型分析
			if (event != null && event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
				// The event's parcelable data holds the Notification; events without it are
				// ignored.
				Parcelable parcelable = event.getParcelableData();
				// 取出通知数据
				if (parcelable != null)
					if ((notification = (Notification) parcelable) != null)
						if (notification.contentView != null) {
							// 打印通知
							System.out.println("----------nnnnnnnnnnnnnnnnnn----:" + notification.toString());
							// The sender is taken from the notification's content view, so
							// notifications without a content view are never forwarded.
							String packageName = notification.contentView.getPackage();
							VDLog.i("NoticAndSetReceive", "flag " + packageName + " ;;;;  flag " + packageName);
							if (packageName != null && !"".equals(packageName)) {
								if (packageName.equals("com.tencent.mm") ||		// 微信
									packageName.equals("com.tencent.mobileqq") ||	// QQ
									packageName.equals("com.tencent.minihd.qq") || // QQ HD
									packageName.equals("com.android.email") ) {	// 邮件
									// 发送广播
									intent.putExtra("NotifyData", packageName);
									// Receivers match on the action string set when the intent was
									// built.
									this.sendBroadcast(intent);
								}
							}
						}
			}
		}
	}

	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo accessibilityServiceInfo = new AccessibilityServiceInfo();

		// 设置响应类型
		accessibilityServiceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				| AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				| AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;

		// 未设置packageNames，监听所有应用

		// 设置反馈类型
		accessibilityServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

		// 进行设置
		setServiceInfo(accessibilityServiceInfo);
	}

	@Override
	public void onInterrupt() {
		System.out.println("onInterrupt");
	}
}
