/*
 * Drives the history page end to end: an account dated fourteen days back is signed in and a Band
 * is connected, then given step, session or sleep data. The today page's refresh buttons pull that
 * data into the app, and the day and week galleries are read bar by bar, together with their total
 * and date labels. The helpers signedIn, history, pick and bar are package-visible and lean on
 * TodayTest's day, settle and text. The last test checks the date helpers on their own, across a
 * month end, a year end and a leap day.
 */
package com.garmevio;

import static com.garmevio.TodayTest.TODAY;
import static com.garmevio.TodayTest.day;
import static com.garmevio.TodayTest.settle;
import static com.garmevio.TodayTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galnebex.common.DateUtil;
import com.garmevio.activity.HistorySleepDetailActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.activity.SportDetailActivity;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.host.Host;
import com.garmevio.model.HistoryDetailBean;
import com.garmevio.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stub.band.Band;
import stub.server.StubServer;

/** The history pages: day and week bars since the account began, and their details. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** Monday of this week, and the Monday and Sunday of the week before. */
	static final String MONDAY = monday(), LAST_MONDAY = CommUtils.addDay(MONDAY, -7), LAST_SUNDAY = CommUtils.addDay(MONDAY, -1);
	/** The bar of last Sunday in the day view (a bar a day, today's the last). */
	static final int SUNDAY_BAR = 14 - DateUtil.getIntervalDays(DateUtil.toDate10(LAST_SUNDAY), DateUtil.toDate10(TODAY));

	/**
	 * Steps the calendar back one day at a time until it reaches a Monday, so on a Monday it
	 * returns today.
	 */
	static String monday() {
		Calendar c = Calendar.getInstance();
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return CommUtils.getDate10(c.getTime());
	}

	/** Signed in on an account made two weeks ago, the band connected. */
	static Band signedIn(MainActivity[] main) {
		StubServer server = TestApp.server();
		String name = TestApp.account("secret1");
		// The server keeps the account's start as yyyy/MM/dd HH:mm:ss, so the dashes of day(-14)
		// become slashes; starting fourteen days back gives the day view 15 bars, with today's the
		// last.
		server.users.get(name).addTime = day(-14).replace('-', '/') + " 09:00:00";
		// MainActivity comes back through the one-slot array because the return value is the Band
		// that TodayTest.connect links.
		main[0] = (MainActivity) TestApp.login(name, "secret1");
		return TodayTest.connect();
	}

	/** The history page, from the side menu. */
	static Gallery history(MainActivity main) {
		main.findViewById(R.id.left_menu_history).performClick();
		Host.idle();
		return (Gallery) main.findViewById(R.id.aidu_history_report_gallery);
	}

	static void pick(Gallery gallery, int position) {
		gallery.setSelection(position);
		// The 500 ms on the host clock let the page take up the new selection before the caller
		// reads its dates and totals.
		Host.advance(500);
	}

	static int bar(Gallery gallery, int position) {
		// Builds a fresh view from the adapter with nothing to recycle, so bars scrolled off
		// screen can be read too.
		View item = gallery.getAdapter().getView(position, null, gallery);
		return ((ProgressBar) item.findViewById(R.id.goal_bar)).getProgress();
	}

	@Test
	public void sportHistoryDayAndWeekBarsTotalsAndDetail() {
		MainActivity[] m = new MainActivity[1];
		Band band = signedIn(m);
		MainActivity main = m[0];
		band.putHourSteps(LAST_MONDAY, 10, 3000);
		band.putHourSteps(LAST_SUNDAY, 11, 7000);
		band.addSession(LAST_SUNDAY + " 11:05:00", 5, 6000, 1800);
		band.putHourSteps(TODAY, 8, 1200);
		band.putHourSteps(TODAY, 9, 300);
		main.findViewById(R.id.aidu_today_sport_refresh).performClick();
		settle();
		UserInfo user = new SharedPreferencesUtils().local2UserInfo(main);
		// Expected distances come from the app's own CommUtils.getDistance with the stored stature
		// and sex, so the asserts hold whatever that formula is; the third entry is today's 1200 +
		// 300 steps.
		double[] km = new double[3];
		int[] steps = { 3000, 7000, 1500 };
		for (int i = 0; i < 3; i++) {
			km[i] = CommUtils.getDistance(steps[i], user.getStature(), user.getSex());
		}

		Gallery gallery = history(main);
		View page = main.getWindow().getDecorView();
		// Fifteen bars, one for each day from the account's start fourteen days back through
		// today, while the total-days label shows the 14 between those ends.
		assertEquals(15, gallery.getAdapter().getCount());
		assertEquals("14", text(page, R.id.aidu_history_total_day_tv));
		assertEquals(TODAY, text(page, R.id.aidu_history_begindate_tv));
		assertEquals(CommUtils.formatFloat(km[2]), text(page, R.id.aidu_history_distance_tv));
		assertEquals("0.25", text(page, R.id.aidu_history_time_tv));// 15 minutes walking
		assertEquals(CommUtils.formatFloat(km[0] + km[1] + km[2]), text(page, R.id.aidu_history_all_distance_tv));
		// 1.75 hours is 0.50 for last Monday, 1.00 for last Sunday and 0.25 for today, the per-day
		// times that the Sunday and last-week asserts below bear out.
		assertEquals("1.75", text(page, R.id.aidu_history_all_time_tv));
		assertEquals(21, bar(gallery, 14));// 1500 of 7000
		// Today's 1500 steps giving 21 puts the goal at 7000, so Sunday's 7000 steps fill the bar.
		assertEquals(100, bar(gallery, SUNDAY_BAR));
		assertEquals(1, bar(gallery, 0));// no data
		pick(gallery, SUNDAY_BAR);
		assertEquals(LAST_SUNDAY, text(page, R.id.aidu_history_endate_tv));
		assertEquals("1.00", text(page, R.id.aidu_history_time_tv));

		main.findViewById(R.id.aidu_history_tab_week_tv).performClick();
		// The number of weeks depends on the weekday the account began on, so it is read from the
		// adapter and the last two weeks are counted from the end.
		int weeks = gallery.getAdapter().getCount();
		assertEquals(MONDAY, text(page, R.id.aidu_history_begindate_tv));
		assertEquals(CommUtils.addDay(MONDAY, 6), text(page, R.id.aidu_history_endate_tv));
		assertEquals(21, bar(gallery, weeks - 1));
		pick(gallery, weeks - 2);
		assertEquals(LAST_MONDAY, text(page, R.id.aidu_history_begindate_tv));
		assertEquals(LAST_SUNDAY, text(page, R.id.aidu_history_endate_tv));
		assertEquals(CommUtils.formatFloat(km[0] + km[1]), text(page, R.id.aidu_history_distance_tv));
		assertEquals("1.50", text(page, R.id.aidu_history_time_tv));
		assertEquals(71, bar(gallery, weeks - 2));// 10000 of 1 + 2 x 7000

		main.findViewById(R.id.aidu_history_detail_btn).performClick();// last week's sessions, by day
		ListView list = (ListView) Host.next().findViewById(R.id.aidu_history_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(LAST_SUNDAY, ((HistoryDetailBean) list.getAdapter().getItem(0)).getDate());
		list.performItemClick(null, 1, 1);
		SportDetailActivity session = (SportDetailActivity) Host.next();
		// The session's own 6000 steps, not the 7000 of Sunday's hourly total.
		assertEquals("6000", text(session.getWindow().getDecorView(), R.id.aidu_sport_item_steps));
	}

	@Test
	public void sleepHistoryThroughTheTypePopupAndItsDetail() {
		MainActivity[] m = new MainActivity[1];
		Band band = signedIn(m);
		MainActivity main = m[0];
		// One night on last Sunday whose stages, 60 + 300 + 60 minutes, make the 420 minutes and
		// the 7:00 checked below.
		band.addNight(LAST_SUNDAY, 6, 30, Band.LIGHT, 60, Band.DEEP, 300, Band.LIGHT, 60);
		TodayTest.nights(band);
		main.findViewById(R.id.aidu_today_sport_progress).performClick();
		Host.idle();
		for (int i = 0; i < 3; i++) {// a night each time, the oldest first
			main.findViewById(R.id.aidu_today_sleep_refresh).performClick();
			settle();
		}

		history(main);
		main.findViewById(R.id.aidu_history_sporttype_btn).performClick();
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.aidu_history_type_sleep).performClick();
		Host.idle();
		Gallery gallery = (Gallery) main.findViewById(R.id.aidu_history_report_gallery);
		View page = main.getWindow().getDecorView();
		assertEquals("9.00", text(page, R.id.aidu_history_sleep_time_tv));
		assertEquals("2.00", text(page, R.id.aidu_history_deep_time_tv));
		boolean yesterdaySunday = day(-1).equals(LAST_SUNDAY);
		// The two expected totals differ by exactly this Sunday night's seven hours; which one
		// applies depends only on whether yesterday was last Sunday.
		assertEquals(yesterdaySunday ? "16.00" : "23.00", text(page, R.id.aidu_history_all_sleep_time_tv));
		// Today's 9.00 hours are 540 of the 480 goal minutes, which gives 100 and not 112.
		assertEquals(100, bar(gallery, 14));
		assertEquals(87, bar(gallery, SUNDAY_BAR));// 420 of 480 minutes

		main.findViewById(R.id.aidu_history_tab_week_tv).performClick();
		pick(gallery, gallery.getAdapter().getCount() - 2);
		assertEquals(LAST_MONDAY, text(page, R.id.aidu_history_begindate_tv));
		assertEquals(87, bar(gallery, gallery.getAdapter().getCount() - 2));
		main.findViewById(R.id.aidu_history_detail_btn).performClick();
		HistorySleepDetailActivity detail = (HistorySleepDetailActivity) Host.next();
		ListView list = (ListView) detail.findViewById(R.id.aidu_history_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(LAST_SUNDAY, text(row, R.id.aidu_history_sleep_day_date));
		assertEquals("7:00", text(row, R.id.aidu_history_sleep_all_time));
	}

	@Test
	public void daysAndWeeksFromTheAccountsStartAcrossMonthsAndYears() {
		Date start = DateUtil.toDate("2015/12/31 23:30:00", "yyyy/MM/dd HH:mm:ss");// as the server dates the account
		Date end = DateUtil.toDate("2016/01/11 00:10:00", "yyyy/MM/dd HH:mm:ss");
		assertEquals(11, DateUtil.getIntervalDays(start, end));// calendar days, not spans of 24 hours
		List<String> days = DateUtil.getDateString2(start, end);
		// Twelve dates, because both the start day and the end day are included and they lie
		// eleven days apart.
		assertEquals(12, days.size());
		assertEquals(Arrays.asList("2015-12-31", "2016-01-01"), days.subList(0, 2));
		assertEquals("2016-01-11", days.get(11));
		// Each week is named by its Monday; 2015-12-28 opens the week holding the account's first
		// day, so the weeks run across the year end.
		assertEquals(Arrays.asList("2015-12-28", "2016-01-04", "2016-01-11"), DateUtil.getWeekFirstDateString(start, end));
		assertEquals(Arrays.asList("2016-01-04"), DateUtil.getWeekFirstDateString(DateUtil.toDate10("2016-01-10"),
				DateUtil.toDate10("2016-01-10")));// a Sunday closes its week
		Calendar week = Calendar.getInstance();
		week.setTime(DateUtil.toDate10("2016-02-29"));
		// The start day and the 6 after it, seven in all, running through the leap day into March.
		assertEquals(Arrays.asList("2016-02-29", "2016-03-01", "2016-03-02", "2016-03-03", "2016-03-04", "2016-03-05",
				"2016-03-06"), DateUtil.getDateString(week, 6));
	}
}
