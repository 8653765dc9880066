package com.garmevio.common.utils;

import android.content.Context;

import com.garmevio.AiduApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: resource strings, number and time formatting, and the step-based distance
 * and calorie formulas (kept in PVDataUtils, in cm there, in km here).
 */
public class CommUtils {

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringFormat(Context context, int resId, String... args) {
		return context.getString(resId, (Object[]) args);
	}

	/**
	 * Two decimals, always with a '.', since callers split on it.
	 */
	public static String formatFloat(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	public static String formatFloat(String s) {
		return formatFloat(Double.parseDouble(s));
	}

	/**
	 * One decimal, with a '.'.
	 */
	public static String formatFloat1(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String getDate10(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * HH:mm of a time given as milliseconds in a string.
	 */
	public static String getDate5(String millis) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(Long.parseLong(millis)));
	}

	/**
	 * The yyyy-MM-dd date that lies days after (or before, when negative) the given one.
	 */
	public static String addDay(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DAY_OF_MONTH, days);
		return format.format(cal.getTime());
	}

	public static double second2Hour(int seconds) {
		return seconds / 3600.0;
	}

	/**
	 * km/h from km and seconds; 0 when no time has passed.
	 */
	public static double averageSpeed(double km, int seconds) {
		if (seconds <= 0) {
			return 0;
		}
		return km / second2Hour(seconds);
	}

	/**
	 * Minutes as hours with two decimals, e.g. 90 gives "1.50".
	 */
	public static String min2HourStr(int minutes) {
		return formatFloat(minutes / 60.0);
	}

	/**
	 * Minutes as H:mm, e.g. 95 gives "1:35".
	 */
	public static String getTimeFormat(int minutes) {
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * "HH:mm" as {hour, minute}.
	 */
	public static int[] hourMin2Int(String hourMin) {
		String[] hm = hourMin.split(":");
		return new int[] { Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim()) };
	}

	/**
	 * The news language sent to the server: "1" Chinese, "2" any other.
	 */
	public static String getLlanguageType() {
		return "zh".equals(AiduApplication.getLocale().getLanguage()) ? "1" : "2";
	}

	/**
	 * Length of one step in km.
	 */
	public static double stepsDistance(int heightCm, int sex) {
		return PVDataUtils.stepsDistances(heightCm, sex) / 100000.0;
	}

	/**
	 * Distance in km of the given steps.
	 */
	public static double getDistance(int steps, int stature, int sex) {
		return steps * stepsDistance(stature, sex);
	}

	/**
	 * Calories of one step.
	 */
	public static double stepsCal(float weight) {
		return PVDataUtils.stepsCal(weight);
	}

	public static double getCal(int steps, float weight) {
		return steps * stepsCal(weight);
	}

	/**
	 * A whole number, not negative, that fits an int.
	 */
	public static boolean isInt(String s) {
		if (s == null || !s.matches("\\d+")) {
			return false;
		}
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A number, not negative, with or without decimals.
	 */
	public static boolean isNum(String s) {
		return s != null && s.matches("\\d+(\\.\\d+)?");
	}
}
