package com.alremex.adwarego.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's "yyyy-MM-dd HH:mm:ss" times for display. Text that does not parse is
 * shown as it is.
 */
public class TimeTool {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static Date parse(String time, String pattern) {
        if (time == null) return null;
        try {
            return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * The date as "yyyy.MM.dd".
     */
    public static String getShortTimeByStr(String time) {
        Date date = parse(time, null);
        return date == null ? (time == null ? "" : time) : format(date, "yyyy.MM.dd");
    }

    /**
     * The date without its hours, minutes and seconds.
     */
    public static String getStrRmHMS(String time) {
        Date date = parse(time, null);
        return date == null ? (time == null ? "" : time) : format(date, "yyyy-MM-dd");
    }

    /**
     * Time left until the end: days and hours, hours, or minutes; "0分钟" once it has passed.
     */
    public static String getEndDayStr(String endTime) {
        Date end = parse(endTime, null);
        if (end == null) return endTime == null ? "" : endTime;
        long left = Math.max(0, end.getTime() - System.currentTimeMillis());
        if (left >= DAY) {
            return left / DAY + "天" + (left % DAY) / HOUR + "小时";
        }
        if (left >= HOUR) {
            return left / HOUR + "小时";
        }
        return left / MINUTE + "分钟";
    }

    /**
     * How long ago: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd HH:mm this year, else yyyy-MM-dd.
     */
    public static String formatDisplayTime(String time, String pattern) {
        Date date = parse(time, pattern);
        if (date == null) return time == null ? "" : time;
        long ago = System.currentTimeMillis() - date.getTime();
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.getTime() >= today.getTimeInMillis()) {
            return ago / HOUR + "小时前";
        }
        if (date.getTime() >= today.getTimeInMillis() - DAY) {
            return "昨天 " + format(date, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd");
    }
}
