/*
 * Limits how many buckets a graph configuration would produce. It looks up a counter for the
 * configuration's aggregate, and the counter uses Joda-Time to count the whole days, weeks or
 * months that the range spans. The configuration is accepted when that count is at most 80. The
 * counters live in a static map that is filled once at class load.
 */
package uk.gov.renrenex.android.validator;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.Instant;
import org.joda.time.Months;
import org.joda.time.Weeks;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;

/**
 * Validates if the requested configuration will not result in too many buckets (currently 80).
 */
public class ResultSizeConfigurationValidator implements ConfigurationValidator.Validator {

    /**
     * Keyed by aggregate; an aggregate with no entry makes isValid throw rather than pass.
     */
    private static final Map<Aggregate, AggregateCounter> counterMap = new HashMap<>();
    /**
     * Inclusive upper bound: a count of 80 buckets passes and 81 fails.
     */
    private static final int RESULT_LIMIT = 80;

    static {
        counterMap.put(Aggregate.DAY, new DayAggregateCounter());
        counterMap.put(Aggregate.WEEK, new WeekAggregateCounter());
        counterMap.put(Aggregate.MONTH, new MonthAggregateCounter());
    }

    @Override
    public boolean isValid(Configuration configuration) {
        final Range range = configuration.getRange();
        final Aggregate aggregate = configuration.getAggregate();
        final AggregateCounter counter = counterMap.get(aggregate);
        if (counter == null) {
            throw new IllegalStateException("No aggregate counter found for " + aggregate);
        }

        // For example, a DAY aggregate from 1 Jan to 31 Mar in a non-leap year counts 90 days and
        // fails.
        return counter.countAggregates(range, aggregate) <= RESULT_LIMIT;
    }

    @Override
    public String getValidationMessage(Configuration configuration, Context context) {
        String message = null;
        if (!isValid(configuration)) {
            message = context.getString(R.string.too_many_results);
        }
        return message;
    }


    /**
     * Turns a range into a bucket count for one aggregate size.
     */
    private interface AggregateCounter {

        int countAggregates(Range range, Aggregate aggregate);
    }

    private static abstract class AbstractAggregateCounter implements AggregateCounter {

        /**
         * Uses the exact millisecond of the range's start date, with no rounding to midnight.
         */
        protected Instant getStartInstant(Range range) {
            Date startDate = range.getStartDate();
            Long startDateMilliseconds = startDate.getTime();
            Instant start = new Instant(startDateMilliseconds);
            return start;
        }

        // The end date is inclusive, so count up to the start of the following day.
        protected Instant getEndInstant(Range range) {
            Date endDate = range.getEndDate();
            Long endDateMilliseconds = endDate.getTime();
            // Adds a fixed 24-hour duration, so an end date at midnight on 31 Jan becomes midnight
            // on 1 Feb.
            Instant end = new Instant(endDateMilliseconds).plus(Days.ONE.toStandardDuration().getMillis());
            return end;
        }

    }

    private static class MonthAggregateCounter extends AbstractAggregateCounter {

        @Override
        public int countAggregates(Range range, Aggregate aggregate) {
            Instant start = getStartInstant(range);
            Instant end = getEndInstant(range);

            // Counts whole months only: 1 Jan to 15 Feb has its end moved to 16 Feb and gives 1.
            Months months = Months.monthsBetween(start, end);
            int monthsBetween = months.getMonths();
            return monthsBetween;
        }
    }

    private static class WeekAggregateCounter extends AbstractAggregateCounter {

        @Override
        public int countAggregates(Range range, Aggregate aggregate) {
            Instant start = getStartInstant(range);
            Instant end = getEndInstant(range);

            // Drops any remainder: 1 Jan to 10 Jan ends at 11 Jan, which is ten days and so 1
            // week.
            Weeks weeks = Weeks.weeksBetween(start, end);
            int weeksBetween = weeks.getWeeks();
            return weeksBetween;
        }
    }

    private static class DayAggregateCounter extends AbstractAggregateCounter {

        @Override
        public int countAggregates(Range range, Aggregate aggregate) {
            Instant start = getStartInstant(range);
            Instant end = getEndInstant(range);

            // 1 Jan to 31 Jan gives 31, so the inclusive end day is counted as a bucket.
            Days days = Days.daysBetween(start, end);
            int daysBetween = days.getDays();

            return daysBetween;
        }
    }
}
