package com.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Unix time in seconds, as the server and the local tables keep it, to and from Date, and dates as
 * display text.
 */
public class DateUtil {

    private static final String DISPLAY_PATTERN = "yyyy/MM/dd HH:mm";

    public static double toUnixTime(Date date) {
        return date.getTime() / 1000d;
    }

    public static Date toDate(double unixTime) {
        return new Date((long) (unixTime * 1000));
    }

    public static String format(Date date) {
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.ENGLISH).format(date);
    }

    public static String formatDate(String pattern, double unixTime) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(toDate(unixTime));
    }

    /**
     * The correlation id of an SMS reply, given as text or as a number.
     */
    public static long parseId(Object id) {
        return Long.parseLong(String.valueOf(id).trim());
    }
}
