/*
 * Pins DateUtilities' week, month and day boundaries and its day counts. Expected dates are parsed
 * in the default time zone with a format precise to the minute.
 */
package uk.gov.renrenex.android.utilities;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateUtilitiesTest {

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static Date date(String text) throws Exception {
        return FORMAT.parse(text);
    }

    @Test
    public void weeksRunMondayToSunday() throws Exception {
        // A Sunday evening maps back to that week's Monday, and a Monday at midnight maps to
        // itself. The end of a week is its Sunday at midnight, so a week starting on the last day
        // of December ends in the next year.
        assertEquals(date("2024-03-11 00:00"), DateUtilities.getStartOfWeek(date("2024-03-17 18:30")));
        assertEquals(date("2024-03-11 00:00"), DateUtilities.getStartOfWeek(date("2024-03-11 00:00")));
        assertEquals(date("2024-03-17 00:00"), DateUtilities.getEndOfWeek(date("2024-03-11 09:00")));
        assertEquals(date("2025-01-05 00:00"), DateUtilities.getEndOfWeek(date("2024-12-31 12:00")));
    }

    @Test
    public void monthsRunFromTheFirstToTheLastDay() throws Exception {
        assertEquals(date("2024-02-01 00:00"), DateUtilities.getStartOfMonth(date("2024-02-15 10:00")));
        // A leap February ends on the 29th and an ordinary one on the 28th; the end of a month is
        // midnight of its last day.
        assertEquals(date("2024-02-29 00:00"), DateUtilities.getEndOfMonth(date("2024-02-15 10:00")));
        assertEquals(date("2023-02-28 00:00"), DateUtilities.getEndOfMonth(date("2023-02-01 00:00")));
        assertEquals(date("2024-12-31 00:00"), DateUtilities.getEndOfMonth(date("2024-12-31 23:00")));
    }

    @Test
    public void daysKeepNullAndCountFromToday() throws Exception {
        assertNull(DateUtilities.getStartOfDay(null));
        assertNull(DateUtilities.getEndOfDay(null));
        // The end of a day is its last millisecond: 23:59 plus 59,999 ms.
        assertEquals(date("2024-03-11 23:59").getTime() + 59999, DateUtilities.getEndOfDay(date("2024-03-11 08:00")).getTime());
        // Days are counted from today, negative for the past: now gives 0 and the start of
        // yesterday gives -1.
        assertEquals(0, DateUtilities.getDaysBetween(new Date()));
        assertEquals(-1, DateUtilities.getDaysBetween(DateUtilities.getStartOfYesterday()));
    }
}
