/*
 * Computes day, week and month boundaries in the device's default time zone with Calendar, and
 * counts days to a date with Joda-Time. Every boundary is built by truncating a date to midnight
 * and then moving by whole days or months with Calendar.add. This keeps results on local midnight
 * even across a daylight-saving change. getStartOfDay is the base that the week and month methods
 * build on, and the private addDays does every day shift.
 */
package uk.gov.renrenex.android.utilities;

import org.joda.time.DateTime;
import org.joda.time.Days;

import java.util.Calendar;
import java.util.Date;

/**
 * Date calculations in the device's time zone. A day is given by its midnight; the end of a week
 * (Monday to Sunday) or month is the midnight of its last day, as a range's end date is.
 */
public final class DateUtilities {

    private DateUtilities() {
    }

    public static Date getStartOfToday() {
        // A new Date is taken per call, so two calls that straddle midnight give different days.
        return getStartOfDay(new Date());
    }

    public static Date getStartOfYesterday() {
        // Stepping back one calendar day rather than 24 hours still lands on midnight when
        // yesterday had 23 or 25 hours.
        return addDays(getStartOfToday(), -1);
    }

    /**
     * @return midnight at the start of the date's day, or null for a null date
     */
    public static Date getStartOfDay(final Date date) {
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale, so the same instant can fall
        // on different days on different devices.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @return the last millisecond of the date's day, or null for a null date
     */
    public static Date getEndOfDay(final Date date) {
        if (date == null) {
            return null;
        }
        // One millisecond before the next day's midnight. Because addDays moves by calendar day,
        // this is correct for 23- and 25-hour days too.
        return new Date(addDays(getStartOfDay(date), 1).getTime() - 1);
    }

    /**
     * @return the Monday of the date's week
     */
    public static Date getStartOfWeek(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDay(date));
        // DAY_OF_WEEK runs from SUNDAY as 1 to SATURDAY as 7, so adding 5 and taking the remainder
        // by 7 counts back to Monday. Monday (2) gives 0, Saturday (7) gives 5 and Sunday (1)
        // gives 6, which makes Sunday the last day of the week.
        final int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return addDays(calendar.getTime(), -daysSinceMonday);
    }

    /**
     * @return the Sunday of the date's week
     */
    public static Date getEndOfWeek(final Date date) {
        // Six days after Monday is that week's Sunday, at midnight rather than the end of that
        // day.
        return addDays(getStartOfWeek(date), 6);
    }

    public static Date getStartOfMonth(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfDay(date));
        // The time is already truncated to midnight, so only the day field needs changing.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * @return the last day of the date's month
     */
    public static Date getEndOfMonth(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfMonth(date));
        // Adding a month to the first day and then stepping back a day finds the last day without
        // knowing the month's length. For example, the first of February becomes the first of
        // March and then the 29th in a leap year.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * @return whole days from the start of today to the date: 0 today, 1 tomorrow, negative once
     *         passed
     */
    public static int getDaysBetween(final Date date) {
        // Days.daysBetween counts only whole days between the two instants. A date at midnight
        // tomorrow gives 1, and so does any later time that day. Any time today gives 0.
        return Days.daysBetween(new DateTime(getStartOfToday()), new DateTime(date)).getDays();
    }

    private static Date addDays(final Date date, final int days) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over into the next month or year, and it keeps the
        // wall-clock time rather than adding fixed 24-hour blocks.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
