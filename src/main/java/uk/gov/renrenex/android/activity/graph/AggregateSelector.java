/*
 * Chooses a graph aggregation from a range's length in milliseconds: up to one week is daily,
 * above one week up to three months is weekly, and anything longer falls back to monthly.
 */
package uk.gov.renrenex.android.activity.graph;

import java.util.HashSet;
import java.util.Set;

import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;

public class AggregateSelector {

    private static final Aggregate DEFAULT = Aggregate.MONTH;

    /**
     * The two selectors' duration bands do not overlap, so the unspecified HashSet iteration order
     * cannot change the result.
     */
    private static final Set<Selector> selectors = new HashSet<Selector>();

    static {
        selectors.add(new DaySelector());
        selectors.add(new WeekSelector());
    }

    public static Aggregate selectAggregate(Range range) {
        for ( Selector selector : selectors) {
            if (selector.matchesRange(range)) {
                return selector.getAggregate();
            }
        }
        return DEFAULT;
    }

    private static class WeekSelector implements Selector {

        @Override
        public boolean matchesRange(final Range range) {
            // Preset durations are recomputed from today on each call, so the bounds follow the
            // current calendar.
            Long oneWeekDuration = PresetRange.WEEK.getDuration();
            Long threeMonthDuration = PresetRange.THREE_MONTHS.getDuration();
            Long duration = range.getDuration();

            return duration > oneWeekDuration && duration <= threeMonthDuration;
        }

        @Override
        public Aggregate getAggregate() {
            return Aggregate.WEEK;
        }
    }

    private static class DaySelector implements Selector {

        @Override
        public boolean matchesRange(final Range range) {
            Long oneWeekDuration = PresetRange.WEEK.getDuration();
            Long duration = range.getDuration();

            // A zero or negative duration also matches here and gives daily aggregation.
            return duration <= oneWeekDuration;
        }

        @Override
        public Aggregate getAggregate() {
            return Aggregate.DAY;
        }
    }


    private static interface Selector {

        public abstract boolean matchesRange(Range range);
        public abstract Aggregate getAggregate();

    }

}
