/*
 * Exercises the settings page of a freshly signed-in main screen: the daily notice (time picker,
 * switch, alarm and its notification), the step and sleep goal prompts, the rows that open other
 * screens, feedback sent to the server, and logout. Each test reaches the page through settings(),
 * which opens the sliding menu if it is closed and clicks its settings entry. goal() and
 * feedback() fill a prompt or the feedback screen, submit it and return what the assertions
 * inspect. Toasts, dialogs, popups, alarms and started activities are read from Robolectric's
 * shadows, so every check reads the latest one right after the click that raised it.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnebex.ble.entity.SportDayData;
import com.galnebex.common.DateUtil;
import com.galnebex.view.PickerView;
import com.garmevio.activity.LoginActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SoftAboutActivity;
import com.garmevio.activity.SoftFeedbackActivity;
import com.garmevio.activity.SoftIntroduceActivity;
import com.garmevio.activity.SoftScoreActivity;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void dailyNoticeGoalsScreensFeedbackAndLogout() throws Exception {
		// Fetched first so the feedback can be looked up on it later; when Host.app() has changed,
		// TestApp.server also resets the app's process-wide fields.
		StubServer server = TestApp.server();
		MainActivity main = settings(TestApp.loggedIn());
		// A record for today in the app's database gives the notice fired below its figures: 4321
		// steps, 3.1 km (shown as "3.10") and 150.5 kcal.
		SportDayData today = new SportDayData();
		today.setDate(DateUtil.getDate10());
		today.setSteps(4321);
		today.setTotalDistance(3.1);
		today.setTotalCal(150.5);
		AiduApplication.db.saveOrUpdate(today);

		// the time first (switch off: no alarm), then the switch
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// The time is set while the switch is still off, so submitting the picker must update the
		// label and schedule nothing.
		main.findViewById(R.id.aidu_setting_sport_notics_time_btn).performClick();
		// The picker lives in a popup window, so its views come from the latest popup the
		// application shadow recorded.
		View popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		((PickerView) popup.findViewById(R.id.pv_View_normal1)).setDefault("07");
		((PickerView) popup.findViewById(R.id.pv_View_normal2)).setDefault("30");
		popup.findViewById(R.id.pickerViewSubmit).performClick();
		assertEquals("07:30", text(main, R.id.aidu_setting_sport_notics_time_tv));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Turning the switch on shows the "set" toast and schedules one alarm at the chosen 07:30
		// that repeats every INTERVAL_DAY.
		main.findViewById(R.id.aidu_setting_sport_notics_btn).performClick();
		assertEquals(main.getString(R.string.aidu_setting_day_notic_set_ok), ShadowToast.getTextOfLatestToast());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		// Read through a Calendar in the default time zone, so hour and minute are compared as the
		// device would show them.
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// the alarm goes off: the notice service shows today's figures
		shadowOf(alarms).fireAlarm(alarm);
		// Lets the main looper run what the fired alarm started, so the notification exists before
		// it is read.
		Host.idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = shadowOf(nm).getNotification(0);
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so its text can
		// be read like any view.
		View shown = note.contentView.apply(main, new FrameLayout(main));
		assertEquals("Today so far: 4321 steps, 3.10 km, 150.5 kcal", text(shown, R.id.notic_txt));
		// A second click turns the notice off: the cancel toast appears and no alarm is left
		// scheduled.
		main.findViewById(R.id.aidu_setting_sport_notics_btn).performClick();
		assertEquals(main.getString(R.string.aidu_setting_day_notic_set_cancle), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// a time already gone today: the first notice is tomorrow's, not one at once
		main.findViewById(R.id.aidu_setting_sport_notics_time_btn).performClick();
		// The picker popup is fetched again because the earlier one has been dismissed.
		popup = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		((PickerView) popup.findViewById(R.id.pv_View_normal1)).setDefault("00");
		((PickerView) popup.findViewById(R.id.pv_View_normal2)).setDefault("00");
		popup.findViewById(R.id.pickerViewSubmit).performClick();
		main.findViewById(R.id.aidu_setting_sport_notics_btn).performClick();
		// 00:00 has already passed today, so a trigger time later than now means the first notice
		// is due tomorrow instead of firing at once.
		assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
		// Switched off again so the rest of the test runs without a pending alarm.
		main.findViewById(R.id.aidu_setting_sport_notics_btn).performClick();

		// goals, kept for the next visit
		goal(main, R.id.aidu_setting_sport_goal_btn, "12000");
		goal(main, R.id.aidu_setting_sleep_goal_btn, "7.5");
		// Opening the page again from the menu shows the goals as stored, not only the text the
		// prompts left behind.
		settings(main);
		assertEquals("12000", text(main, R.id.aidu_setting_sport_goal_tv));
		assertEquals("7.5", text(main, R.id.aidu_setting_sleep_goal_tv));

		// rows and screens are parallel arrays: clicking rows[i] must start an activity of class
		// screens[i].
		int[] rows = { R.id.aidu_setting_soft_about_btn, R.id.aidu_setting_soft_score_btn, R.id.aidu_setting_soft_introduce_btn };
		Class<?>[] screens = { SoftAboutActivity.class, SoftScoreActivity.class, SoftIntroduceActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], Host.next().getClass());
		}
		Activity feedback = feedback(main, "The band counts well");
		// Sending does not finish within the click; Host.until runs the app until the success
		// toast shows, and the assertion fails if it never does.
		assertTrue(Host.until(() -> feedback.getString(R.string.aidu_feedback_send_success).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.feedback().contains("The band counts well"));

		// Logout asks first; the positive button must finish the main screen, clear the login
		// status and open LoginActivity.
		main.findViewById(R.id.aidu_setting_logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.aidu_setting_comfirm_logout), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(main.isFinishing());
		assertFalse(new SharedPreferencesUtils().loginStatus(main));
		assertEquals(LoginActivity.class, Host.next().getClass());
	}

	@Test
	public void goalLimits() {
		MainActivity main = settings(TestApp.loggedIn());
		// Each case holds an input and the name of the string resource whose toast it must raise:
		// text that is not a number, then a value above the limit.
		String[][] sport = { { "abc", "aidu_setting_tip_sport_goal_regx" }, { "100001", "aidu_setting_tip_sport_goal_larger" } };
		String[][] sleep = { { "eight", "aidu_setting_tip_sleep_goal_regx" }, { "12.5", "aidu_setting_tip_sleep_goal_larger" } };
		for (String[] c : sport) {
			Dialog d = goal(main, R.id.aidu_setting_sport_goal_btn, c[0]);
			// A rejected value keeps the prompt open so it can be corrected.
			assertTrue(d.isShowing());
			assertEquals(message(main, c[1]), ShadowToast.getTextOfLatestToast());
		}
		for (String[] c : sleep) {
			Dialog d = goal(main, R.id.aidu_setting_sleep_goal_btn, c[0]);
			assertTrue(d.isShowing());
			assertEquals(message(main, c[1]), ShadowToast.getTextOfLatestToast());
		}
		// The limits themselves, 100000 steps and 12 hours, are accepted: the prompt closes and
		// the labels show them, so both bounds are inclusive.
		assertFalse(goal(main, R.id.aidu_setting_sport_goal_btn, "100000").isShowing());
		assertFalse(goal(main, R.id.aidu_setting_sleep_goal_btn, "12").isShowing());
		assertEquals("100000", text(main, R.id.aidu_setting_sport_goal_tv));
		assertEquals("12", text(main, R.id.aidu_setting_sleep_goal_tv));
	}

	@Test
	public void feedbackNeedsFiveCharacters() {
		StubServer server = TestApp.server();
		MainActivity main = settings(TestApp.loggedIn());
		// Empty content raises the "null" toast.
		Activity screen = feedback(main, "");
		assertEquals(screen.getString(R.string.aidu_feedback_content_null), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.aidu_feedback_content)).setText(" abcd ");
		// " abcd " is six characters long but has only four without its spaces, and it is still
		// refused, so surrounding spaces do not count toward the five.
		screen.findViewById(R.id.aidu_feedback_send).performClick();
		assertEquals(screen.getString(R.string.aidu_feedback_content_regx), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.aidu_feedback_content)).setText("abcde");
		screen.findViewById(R.id.aidu_feedback_send).performClick();
		assertTrue(Host.until(() -> server.feedback().contains("abcde")));
		assertFalse(server.feedback().contains("abcd"));
	}

	/** Opens the settings page from the menu. */
	private static MainActivity settings(MainActivity main) {
		// Host.startServices is called before the page is opened.
		Host.startServices();
		// toggle() would close a menu that is already open, so it is called only when the menu is
		// hidden.
		if (!main.getmSlidingMenu().isMenuShowing()) {
			main.getmSlidingMenu().toggle();
		}
		main.findViewById(R.id.left_menu_setting).performClick();
		// Lets the page switch finish before callers look up the page's views.
		Host.idle();
		return main;
	}

	/**
	 * Clicks a goal row, types the value into the latest dialog's prompt and submits it; returns
	 * the dialog so callers can tell a refusal (still showing) from an acceptance (closed).
	 */
	private static Dialog goal(MainActivity main, int row, String value) {
		main.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.win_prompt_content)).setText(value);
		d.findViewById(R.id.win_prompt_submit).performClick();
		return d;
	}

	/**
	 * Opens the feedback screen from its settings row, checks its class, then types and sends the
	 * text; returns the screen so its strings and views stay reachable.
	 */
	private static Activity feedback(MainActivity main, String text) {
		main.findViewById(R.id.aidu_setting_soft_feedback_btn).performClick();
		Activity screen = Host.next();
		assertEquals(SoftFeedbackActivity.class, screen.getClass());
		((EditText) screen.findViewById(R.id.aidu_feedback_content)).setText(text);
		screen.findViewById(R.id.aidu_feedback_send).performClick();
		return screen;
	}

	private static String message(Context c, String name) {
		// Resolves a string resource by name at run time: an unknown name yields id 0, and
		// getString then throws Resources.NotFoundException.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	private static String text(Activity screen, int id) {
		// Searches from the window's decor view, so any view in the activity's window is found.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// Throws if the id is not found in this tree or does not name a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
