package com.galnebex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers for the history pages: day lists as yyyy-MM-dd strings, times as milliseconds.
 */
public class DateUtil {

	private static final String DATE10 = "yyyy-MM-dd";

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getDate10() {
		return getDate(new Date(), DATE10);
	}

	public static String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * The date the text gives in that pattern, null when it does not parse.
	 */
	public static Date toDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Date toDate10(String text) {
		return toDate(text, DATE10);
	}

	/**
	 * Calendar days from start to end (0 on the same day).
	 */
	public static int getIntervalDays(Date start, Date end) {
		Calendar from = dayOf(start);
		Calendar to = dayOf(end);
		int days = 0;
		while (from.before(to)) {
			from.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		return days;
	}

	/**
	 * Every day from start to end, both included.
	 */
	public static List<String> getDateString2(Date start, Date end) {
		List<String> list = new ArrayList<String>();
		Calendar cal = dayOf(start);
		Calendar last = dayOf(end);
		while (!cal.after(last)) {
			list.add(getDate(cal.getTime(), DATE10));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/**
	 * The first day (Monday) of each week from the week of start to the week of end.
	 */
	public static List<String> getWeekFirstDateString(Date start, Date end) {
		List<String> list = new ArrayList<String>();
		Calendar cal = dayOf(start);
		while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		Calendar last = dayOf(end);
		while (!cal.after(last)) {
			list.add(getDate(cal.getTime(), DATE10));
			cal.add(Calendar.DAY_OF_MONTH, 7);
		}
		return list;
	}

	/**
	 * The given day and the n days after it (n + 1 dates); the calendar itself is left as it is.
	 */
	public static List<String> getDateString(Calendar calendar, int n) {
		List<String> list = new ArrayList<String>();
		Calendar cal = (Calendar) calendar.clone();
		for (int i = 0; i <= n; i++) {
			list.add(getDate(cal.getTime(), DATE10));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time, 0 when it does not parse.
	 */
	public static long getTimeLong(String time) {
		Date date = toDate(time, "yyyy-MM-dd HH:mm:ss");
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time plus the given seconds.
	 */
	public static long getTimeLong(String time, int seconds) {
		return getTimeLong(time) + seconds * 1000L;
	}

	/** Midnight of the date's day. */
	private static Calendar dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
