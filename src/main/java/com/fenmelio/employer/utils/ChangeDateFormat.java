package com.fenmelio.employer.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's date text ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") into readable dates.
 * Text that cannot be parsed is returned unchanged.
 */
public class ChangeDateFormat {
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String SERVER_DATE = "yyyy-MM-dd";

    /**
     * For example "2026-12-12 20:30:00" gives "12 Dec 2026".
     */
    public static String getDateMonthFromDate(String date) {
        // A date-only text fails this pattern and falls through to the date-only one. A full text
        // such as "2026-12-12 20:30:00" also parses under "yyyy-MM-dd", but only up to index 10 of
        // 19, so the full-length check in parse() rejects it there.
        Date parsed = parse(date, SERVER_DATE_TIME);
        if (parsed == null) {
            parsed = parse(date, SERVER_DATE);
        }
        if (parsed == null) {
            return date;
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
    }

    /**
     * For example "2026-12-12 20:30:00" gives "12 Dec 2026, 08:30 PM". A date without a time
     * gives only the date part.
     */
    public static String getNewDateTimeFromDate(String date) {
        Date parsed = parse(date, SERVER_DATE_TIME);
        if (parsed != null) {
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(parsed);
        }
        parsed = parse(date, SERVER_DATE);
        if (parsed != null) {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
        }
        return date;
    }

    /**
     * Returns null unless the whole text matches the pattern.
     */
    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        // Surrounding spaces are trimmed so they do not count against the full-length check.
        String text = date.trim();
        // A new formatter on every call, because SimpleDateFormat holds parse state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        // Out-of-range fields such as month 13 are rejected instead of rolling over into the next
        // year.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(text, position);
        // parse with a ParsePosition returns null instead of throwing, and stops at the first
        // character it cannot match. An index short of the end means there was trailing text.
        if (parsed == null || position.getIndex() != text.length()) {
            return null;
        }
        return parsed;
    }
}
