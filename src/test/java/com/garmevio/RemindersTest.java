/*
 * Reminder tests for the notice page reached from the main menu. Each test first calls noticePage,
 * which sets the shared main and band fields, installs and binds a band, and shows the page.
 * Settings are changed through toggles, sub-screens and picker wheels. The checks read the band's
 * latest frame of each kind, its alert state, the labels on screen and the saved SettingInfo.
 * Call, SMS and notification alerts come in through Host's simulated phone state, messages and
 * posted notifications.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galnebex.view.PickerView;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;
import com.garmevio.model.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.band.Band;

/** Alarm, sit-too-long, anti-loss, call, SMS and notification reminders, set on the band from the notice page. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * Set by noticePage; each test must call it before using these fields.
	 */
	private MainActivity main;
	private Band band;

	@Test
	public void alarmClockSetAndSwitchedOn() {
		noticePage();
		main.findViewById(R.id.aidu_alarm_clock_div).performClick();
		// The alarm row opens the on/off screen, and its header button opens the time-setting
		// screen on top of it.
		Activity onOff = Host.next();
		onOff.findViewById(R.id.aidu_header_rightbtn).performClick();
		Activity set = Host.next();
		// Keeps the on/off screen covered while the set screen is used; uncovering it later lets
		// it show the saved alarm again.
		Host.cover(onOff);
		// pick divides the wheel's measured height by five and asserts the result is positive, so
		// the wheels must be laid out before dragging.
		Host.advance(100);
		// Two rows up moves the hour wheel from 07 to 09.
		pick((PickerView) set.findViewById(R.id.pv_alarm_hour), 2);// 07 -> 09
		pick((PickerView) set.findViewById(R.id.pv_alarm_min), 15);// 15 -> 30
		set.findViewById(R.id.aidu_alarm_clock_btn1).performClick();// Monday
		set.findViewById(R.id.aidu_alarm_clock_btn5).performClick();// Friday
		set.findViewById(R.id.aidu_header_rightbtn).performClick();
		assertTrue(set.isFinishing());
		assertTrue(Host.until(() -> band.lastFrame(0x03) != null));
		byte[] alarm = band.lastFrame(0x03);
		assertEquals(9, alarm[4]);
		assertEquals(30, alarm[5]);
		// Monday and Friday set bits 1 and 5, giving 0b00100010 (34) in byte 6. Byte 4 carries the
		// hour and byte 5 the minute.
		assertEquals(0b00100010, alarm[6]);

		Host.uncover(onOff);
		assertEquals("09:30", ((TextView) onOff.findViewById(R.id.aidu_alarm_time)).getText().toString());
		assertEquals("Mon Fri ", ((TextView) onOff.findViewById(R.id.aidu_alarm_week)).getText().toString());
		onOff.findViewById(R.id.aidu_alarm_notic_btn).performClick();
		// Switching the alarm on adds bit 0 to the same day byte, 34 becoming 35.
		assertTrue(Host.until(() -> band.lastFrame(0x03)[6] == 0b00100011));
	}

	@Test
	public void sitTooLongAndAntiLossSavedAndSent() {
		noticePage();
		main.findViewById(R.id.aidu_notic_anliloss_toogle_btn).performClick();
		// Turning anti-loss on produces a 0x09 frame with 1 in byte 3, and the setting is also
		// saved locally.
		assertTrue(Host.until(() -> band.lastFrame(0x09) != null));
		assertEquals(1, band.lastFrame(0x09)[3]);
		assertTrue(setting().isAnliLoss());

		main.findViewById(R.id.aidu_long_time_sit_div).performClick();
		Activity sit = Host.next();
		sit.findViewById(R.id.aidu_long_time_sit_btn).performClick();
		assertTrue(Host.until(() -> band.lastFrame(0x08) != null));
		byte[] frame = band.lastFrame(0x08);
		// Byte 5 holds 0xFF, which reads as -1 as a signed byte; bytes 6 and 8 are the default
		// begin and end hours.
		assertEquals(60, frame[3]);// every hour
		assertEquals(-1, frame[5]);// on
		assertEquals(8, frame[6]);
		assertEquals(22, frame[8]);
		sit.findViewById(R.id.aidu_long_time_sit_bengin_div).performClick();
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		Host.advance(100);
		// One row up moves the begin hour from 08 to 09.
		pick((PickerView) popup.getContentView().findViewById(R.id.pv_View_normal1), 1);// 08 -> 09
		// Six rows move the minute from 00 to 30, so this wheel steps in 5-minute rows.
		pick((PickerView) popup.getContentView().findViewById(R.id.pv_View_normal2), 6);// 00 -> 30
		popup.getContentView().findViewById(R.id.pickerViewSubmit).performClick();
		assertEquals("09:30", ((TextView) sit.findViewById(R.id.aidu_long_time_sit_begin)).getText().toString());
		// The resent frame carries the new begin time in bytes 6 and 7.
		assertTrue(Host.until(() -> band.lastFrame(0x08)[6] == 9 && band.lastFrame(0x08)[7] == 30));
		assertEquals("09:30", setting().getBeginTime());
		assertTrue(setting().isLongTimeSit());
	}

	@Test
	public void callSmsAndNotificationsRemindOnTheBand() {
		noticePage();
		main.findViewById(R.id.aidu_notic_call_toogle_btn).performClick();
		main.findViewById(R.id.aidu_notic_sms_toogle_btn).performClick();
		main.findViewById(R.id.aidu_notic_wx_toogle_btn).performClick();
		// The band's alert state is 1 while a call rings and falls to 0 when the call is answered.
		Host.callState(TelephonyManager.CALL_STATE_RINGING, "+4930123456");
		assertTrue(Host.until(() -> band.alerting() == 1));
		Host.callState(TelephonyManager.CALL_STATE_OFFHOOK, "+4930123456");
		assertTrue(Host.until(() -> band.alerting() == 0));

		Host.sms("+4930123456", "See you at eight");
		// An SMS sets alert state 2; advancing the clock by 2000 ms lets it end by itself.
		assertTrue(Host.until(() -> band.alerting() == 2));
		Host.advance(2000);
		assertTrue(Host.until(() -> band.alerting() == 0));

		// The notification is posted under the package name given, and the band alerts just as for
		// an SMS.
		Host.notificationPosted("com.tencent.mm", notification("com.tencent.mm"));
		assertTrue(Host.until(() -> band.alerting() == 2));
		Host.advance(2000);
		assertTrue(Host.until(() -> band.alerting() == 0));

		// SMS alerts off, call alerts on: an SMS is no call, so the band gets no call's end
		assertTrue(Host.until(() -> band.lastFrame(0x21)[3] == 2));
		main.findViewById(R.id.aidu_notic_sms_toogle_btn).performClick();
		Host.sms("+4930123456", "Running late");
		long end = System.currentTimeMillis() + 500;
		// The return value is ignored on purpose: the poll ends either on a change or after 500
		// ms, and the assertion below decides the outcome.
		Host.until(() -> band.lastFrame(0x21)[3] != 2 || System.currentTimeMillis() > end);
		assertEquals(2, band.lastFrame(0x21)[3]);
	}

	/** A notification as another app builds it, its content view from that app's package. */
	private static Notification notification(String packageName) {
		// The package is installed first so that the notification's package resolves on the
		// device.
		Host.install(packageName);
		Notification notification = new Notification();
		notification.contentView = new RemoteViews(packageName, android.R.layout.simple_list_item_1);
		return notification;
	}

	/** Logged in, the band bound, the notice page shown. */
	private void noticePage() {
		main = TestApp.loggedIn();
		// The band is created near the phone before binding, so the bind finds it.
		band = Band.install("YDY-B", BandTest.NEAR, -40);
		BandTest.bind(main);
		main.findViewById(R.id.left_menu_allnotic).performClick();
		// Runs queued main-thread work so the page's views and listeners are ready before the test
		// clicks them.
		Host.idle();
	}

	private static SettingInfo setting() {
		// Reads the settings from local storage each time, so it reflects what the app last saved.
		return new SharedPreferencesUtils().local2SettingInfo(Host.app());
	}

	/** Drags a picker up by whole rows, slowly, and lets go. */
	static void pick(PickerView picker, int rows) {
		// One row is a fifth of the wheel's height, and the drag starts at the centre. For
		// example, with a height of 250, a row is 50, and rows = 2 ends the finger at y = 25.
		float row = picker.getHeight() / 5f, x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
		assertTrue(row > 0);
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP are spread over two seconds, so the wheel sees a slow drag and settles
		// on the row under the finger rather than flinging on.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - rows * row, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - rows * row, 0));
	}
}
