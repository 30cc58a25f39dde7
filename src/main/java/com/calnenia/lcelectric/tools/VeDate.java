package com.calnenia.lcelectric.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Times from the server are epoch seconds held in strings.
 */
public class VeDate {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static Date getDateFromTime(String time) {
        return new Date(Long.parseLong(time) * 1000);
    }

    public static String getWeekStrFromTime(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDateFromTime(time));
        return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String getDateStr1(String time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(getDateFromTime(time));
    }

    /** "yyyy-MM-dd", or null when time is not a number. */
    public static String getDateStr2(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(getDateFromTime(time));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "HH:mm" */
    public static String getDateStr3(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /** "yyyy-MM-dd" */
    public static String getDateStr4(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** The day of date at the hour and minute of time. */
    public static Date dateAndName(Date date, Date time) {
        Calendar t = Calendar.getInstance();
        t.setTime(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The year n years before now (back) or after now (!back); n = 0 is the current year. */
    public static int backYear(int n, boolean back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, back ? -n : n);
        return c.get(Calendar.YEAR);
    }

    /** The month (1-12) n months before now (back) or after now (!back); n = 0 is the current month. */
    public static int backMonth(int n, boolean back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, back ? -n : n);
        return c.get(Calendar.MONTH) + 1;
    }
}
