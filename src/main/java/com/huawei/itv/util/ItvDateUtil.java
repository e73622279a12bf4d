/*
 * Converts server timestamps to Date values and to display text and back. The pattern-to-pattern
 * helper turns parse failures into an empty string, while parseDateTime lets them through to the
 * caller.
 */
package com.huawei.itv.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date strings of the servers are yyyyMMddHHmmss. A new SimpleDateFormat is made per call, since
 * adapters and parse tasks call these at the same time.
 */
public class ItvDateUtil {

    private static final String PATTERN_DATE_TIME = "yyyyMMddHHmmss";

    private static final String PATTERN_TIME = "HH:mm";

    /**
     * yyyyMMddHHmmss to the time of day for display; "" for null or bad input.
     */
    public static String formatTime(String date) {
        // Only the hour and minute of the 14-digit input reach the output, so an input ending in
        // 203000 gives "20:30".
        return formatDateFomPattern(PATTERN_DATE_TIME, PATTERN_TIME, date);
    }

    public static String formatDateTime(Date date) {
        // Both directions use the default time zone, so formatDateTime and parseDateTime
        // round-trip on one device.
        return new SimpleDateFormat(PATTERN_DATE_TIME).format(date);
    }

    /**
     * Inverse of formatDateTime; null and "" throw ParseException too.
     */
    public static Date parseDateTime(String date) throws ParseException {
        if (date == null) {
            // Thrown explicitly because SimpleDateFormat.parse would throw NullPointerException on
            // null; the error offset is 0.
            throw new ParseException("null", 0);
        }
        // The parser is lenient by default, so an out-of-range field rolls over, as month 13
        // becomes January of the next year.
        return new SimpleDateFormat(PATTERN_DATE_TIME).parse(date);
    }

    /**
     * Re-formats date from one pattern to another; "" for null or bad input.
     */
    public static String formatDateFomPattern(String fromPattern, String toPattern, String date) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }
}
