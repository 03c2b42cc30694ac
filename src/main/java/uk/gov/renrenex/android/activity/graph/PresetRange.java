/*
 * A graph date range defined relative to the current day: a Calendar field and an amount to step
 * back from the start of today, ending at DateUtilities.getStartOfYesterday. Its dates are
 * recomputed on every call, so the same constant covers different dates on different days. The
 * constructor is private, so the constants declared here are the only instances.
 */
package uk.gov.renrenex.android.activity.graph;

import java.util.Calendar;
import java.util.Date;

import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.activity.graph.Configuration.RangeType;
import uk.gov.renrenex.android.utilities.DateUtilities;

public class PresetRange implements Configuration.Range {

    private static final long serialVersionUID = -3814703381962506092L;

    public static final PresetRange DAY         = new PresetRange(Calendar.DAY_OF_YEAR, 1);
    /**
     * Calendar.add with WEEK_OF_MONTH and -1 steps back seven days.
     */
    public static final PresetRange WEEK        = new PresetRange(Calendar.WEEK_OF_MONTH, 1);
    public static final PresetRange ONE_MONTH   = new PresetRange(Calendar.MONTH, 1);
    public static final PresetRange THREE_MONTHS = new PresetRange(Calendar.MONTH, 3);
    public static final PresetRange ONE_YEAR    = new PresetRange(Calendar.YEAR, 1);
    public static final PresetRange FIVE_YEARS  = new PresetRange(Calendar.YEAR, 5);

    private int field;
    private int value;

    private PresetRange(int field, int value) {
        this.field = field;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return result;
        }
        if (!(o instanceof Range)) {
            return false;
        }
        final Range other = (Range) o;

        // Equality is by the dates at call time, not by field and value, so it matches a
        // CustomRange with the same dates.
        if (!getStartDate().equals(other.getStartDate())) {
            result = false;
        } else if (!getEndDate().equals(other.getEndDate())) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // For example, THREE_MONTHS gives 2 * 13 + 3 = 29, since Calendar.MONTH is 2.
        return field * 13 + value;
    }

    @Override
    public Date getStartDate() {
        final Date startOfToday = DateUtilities.getStartOfToday();
        final Calendar calendar = Calendar.getInstance();
            calendar.setTime(startOfToday);
            // For THREE_MONTHS, if today starts at midnight on the 15th, the start is midnight on
            // the 15th three months earlier.
            calendar.add(field, -value);
        return calendar.getTime();
    }

    @Override
    public Date getEndDate() {
        return DateUtilities.getStartOfYesterday();
    }

    @Override
    public Long getDuration() {
        Date startDate = getStartDate();
        Date endDate = getEndDate();
        Long startTime = startDate.getTime();
        Long endTime = endDate.getTime();
        return endTime - startTime;
    }

    @Override
    public RangeType getType() {
        return RangeType.PRESET;
    }

}
