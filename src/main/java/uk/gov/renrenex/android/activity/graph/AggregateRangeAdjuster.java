/*
 * Snaps a graph date range to whole weeks or months so that every aggregated bucket is complete
 * and none ends today or later. adjust snaps the end first, then snaps the start against that new
 * end. It wraps the result in a CustomRange only if a date moved, and day aggregation passes
 * through untouched.
 */
package uk.gov.renrenex.android.activity.graph;

import java.util.Calendar;
import java.util.Date;

import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.utilities.DateUtilities;

public class AggregateRangeAdjuster {

    public Range adjust(Range range, Aggregate aggregate) {
        // A null aggregate also takes this branch and ends in the RuntimeException thrown by the
        // helpers.
        if (!Aggregate.DAY.equals(aggregate)) {
            Date start = range.getStartDate();
            Date end = range.getEndDate();

            Date aggregateEnd = calculateAdjustedEndDate(end, aggregate);
            Date aggregateStart = calculateAdjustedStartDate(start, aggregateEnd,  aggregate);

            // When neither date moved, the original object is returned, so a PresetRange keeps its
            // type.
            if (!start.equals(aggregateStart) || !end.equals(aggregateEnd)) {
                range = new CustomRange(aggregateStart, aggregateEnd);
            }
        }
        return range;
    }

    /**
     * Takes what DateUtilities.getEndOfWeek or getEndOfMonth returns for end. If that is not
     * before the start of today, the period is unfinished, so it steps back one period and takes
     * that end instead; for example, a month range ending partway through the current month is cut
     * back to the end of the previous month.
     */
    private Date calculateAdjustedEndDate(Date end, Aggregate aggregate) {
        Date aggregateEnd = calculateEndDateForAggregate(end, aggregate);
        if (!endDateValid(aggregateEnd)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(aggregateEnd);
            calendar.add(aggregate.getCalendarField(), -1);
            aggregateEnd = calculateEndDateForAggregate(calendar.getTime(), aggregate);
        }
        return aggregateEnd;
    }

    private boolean endDateValid(Date date) {
        Date today = DateUtilities.getStartOfToday();
        return date.before(today);
    }

    private Date calculateEndDateForAggregate(Date endDate, Aggregate aggregate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);

        Date endOfAggregate;

        if (Aggregate.WEEK == aggregate) {
            endOfAggregate = DateUtilities.getEndOfWeek(endDate);
        } else if (Aggregate.MONTH == aggregate ) {
            endOfAggregate = DateUtilities.getEndOfMonth(endDate);
        } else {
            throw new RuntimeException("Unsupported aggregate: " + aggregate);
        }
        return endOfAggregate;
    }

    /**
     * Takes the start of the period containing start; if that is not before the adjusted end, it
     * steps back one more period so the range still spans a bucket.
     */
    private Date calculateAdjustedStartDate(Date start, Date aggregateEnd, Aggregate aggregate) {
        Date aggregateStart = calculateStartDateForAggregate(start, aggregate);
        if (!aggregateStart.before(aggregateEnd)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(aggregateStart);
            calendar.add(aggregate.getCalendarField(), -1);
            aggregateStart = calculateStartDateForAggregate(calendar.getTime(), aggregate);
        }
        return aggregateStart;
    }

    private Date calculateStartDateForAggregate(Date startDate, Aggregate aggregate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        Date startOfAggregate;

        if (Aggregate.WEEK == aggregate) {
            startOfAggregate = DateUtilities.getStartOfWeek(startDate);
        } else if (Aggregate.MONTH == aggregate) {
            startOfAggregate = DateUtilities.getStartOfMonth(startDate);
        } else {
            throw new RuntimeException("Unsupported aggregate: " + aggregate);
        }
        return startOfAggregate;
    }

}
