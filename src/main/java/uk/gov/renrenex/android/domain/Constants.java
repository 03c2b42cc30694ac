/*
 * Shares date patterns as static SimpleDateFormat instances, so every caller formats and parses
 * through the same objects under the default locale and time zone.
 */
package uk.gov.renrenex.android.domain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Holds the application's date format constants.
 * 
 */
public class Constants {

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy");

    public static final DateFormat DATE_FORMAT_NUMERICAL = new SimpleDateFormat("dd/MM/yyyy");

    public static final DateFormat SUPPRESSED_DATE_FORMAT = new SimpleDateFormat("MMM yyy");

    public static final DateFormat DATE_FORMAT_CHS = new SimpleDateFormat("yyyy-MM-dd");

    public static final DateFormat LONG_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy");

    public static final DateFormat SUPPRESSED_LONG_DATE_FORMAT = new SimpleDateFormat("MMMM yyyy");

    /**
     * Parses or prints text that has a weekday, a time to the second and a numeric zone offset
     * before the year.
     */
    public static final DateFormat TWITTER_LONG_DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy");

    public static final DateFormat TWITTER_DATE_FORMAT = new SimpleDateFormat("EEE d MMM yyyy HH:mm");

}
