/*
 * Formats date and time parts as zero-padded text and turns a device timestamp into a DateUtil
 * time value rendered as a string. DateFomater2 and timeFomater build the pieces, and dateTimeLong
 * joins them as "yyyy-MM-dd HH:mm:ss" before parsing.
 */
package com.galnebex.ble;

import com.galnebex.common.DateUtil;

public class Util {

    public static String DateFomater(int year, int month, int date) {
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        sb.append(fillZero(month));
        sb.append("-");
        sb.append(fillZero(date));
        return sb.toString();
    }

    /**
     * The year is taken as two digits and prefixed with "20", so 24, 3, 7 give "2024-03-07".
     */
    public static String DateFomater2(int year, int month, int date) {
        StringBuilder sb = new StringBuilder();
        sb.append("20" + year);
        sb.append("-");
        sb.append(fillZero(month));
        sb.append("-");
        sb.append(fillZero(date));
        return sb.toString();
    }

    public static String timeFomater(int h, int m, int s) {
        StringBuilder sb = new StringBuilder();
        sb.append(fillZero(h));
        sb.append(":");
        sb.append(fillZero(m));
        sb.append(":");
        sb.append(fillZero(s));
        return sb.toString();
    }

    /**
     * For example, (24, 3, 7, 9, 5, 0) is passed as "2024-03-07 09:05:00", and whatever
     * getTimeLong returns is converted with String.valueOf.
     */
    public static String dateTimeLong(int year, int month, int date, int h, int m, int s) {
        return String.valueOf(DateUtil.getTimeLong(DateFomater2(year, month, date) + " " +
                timeFomater(h, m, s)));
    }

    /**
     * Builds the same string and passes sportTime on as the second argument to getTimeLong.
     */
    public static String dateTimeLong(int year, int month, int date, int h, int m, int s, int sportTime) {
        return String.valueOf(DateUtil.getTimeLong(DateFomater2(year, month, date) + " " +
                timeFomater(h, m, s), sportTime));
    }


    /**
     * Pads only values below 10, so 7 gives "07" and 12 gives "12".
     */
    public static String fillZero(int i) {
        return (i < 10) ? ("0"+i) : String.valueOf(i);
    }


}
