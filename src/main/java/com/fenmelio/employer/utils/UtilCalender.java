package com.fenmelio.employer.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The shared static formatter is not thread-safe. Use it from one thread only.
 */
public class UtilCalender {
    /**
     * Format of the job expiry date written by CreateJobActivity and sent as expire_time.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
}
