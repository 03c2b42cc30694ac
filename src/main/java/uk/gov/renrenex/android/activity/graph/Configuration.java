/*
 * Holds one set of graph settings (date range, aggregation, data types and chart type) together
 * with the time it was created. Nested types define the range contract shared by PresetRange and
 * CustomRange and the aggregation units. ConfigurationBuilder derives new instances rather than
 * changing existing ones, and isNewerThan orders them by creation time.
 */
package uk.gov.renrenex.android.activity.graph;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import uk.gov.renrenex.android.service.AggregateDataService.AggregateDataType;

public class Configuration implements Serializable {

    public static interface Range extends Serializable {

        public abstract Date getStartDate();
        public abstract Date getEndDate();
        public abstract Long getDuration();
        public abstract RangeType getType();

    }

    public static enum RangeType {
        CUSTOM,
        PRESET
    }

    public static enum Aggregate {
        /**
         * Each unit carries the Calendar field that AggregateRangeAdjuster adds -1 to when it
         * steps back one period.
         */
        DAY(Calendar.DATE),
        WEEK(Calendar.WEEK_OF_YEAR),
        MONTH(Calendar.MONTH);

        private int calendarField;
        private Aggregate(int calendarField) {
            this.calendarField = calendarField;
        }

        public int getCalendarField() {
            return calendarField;
        }
    }

    public static enum GraphType {
        BAR, LINE, POINTS
    }

    private static final long serialVersionUID = -649374149355050269L;

    /**
     * Set at construction, so every rebuilt configuration gets a fresh timestamp.
     */
    private final Date created = new Date();

    private Range range;
    private Aggregate aggregate;
    private TreeSet<AggregateDataType> dataTypes;
    private GraphType graphType;

    public Configuration(Range range, Aggregate aggregate, TreeSet<AggregateDataType> dataTypes, GraphType graphType) {
        this.range = range;
        this.aggregate = aggregate;
        this.dataTypes = dataTypes;
        this.graphType = graphType;
    }

    /**
     * Compares the four settings in order but not the creation time, so a rebuilt copy with the
     * same settings is equal even though it is newer.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return result;
        }
        if (! (o instanceof Configuration)) {
            return false;
        }

        final Configuration other = (Configuration) o;

        // Range equality is date-based in both range types, so a preset equals a custom range
        // covering the same dates.
        if (!range.equals(other.getRange())) {
            result = false;
        } else if (!aggregate.equals(other.getAggregate())) {
            result = false;
        } else if (!dataTypes.equals(other.dataTypes)) {
            result = false;
        } else if (!graphType.equals(other.getGraphType())) {
            result = false;
        }
        return result;
    }

    /**
     * The comparison is strictly after, so of two configurations created in the same millisecond
     * neither is newer.
     */
    public boolean isNewerThan(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Configuration cannot be null");
        }
        final Date created = configuration.getCreated();
        return this.created.after(created);
    }

    public boolean hasEqualRange(Configuration other) {
        final Range otherRange = other.getRange();
        return range.equals(otherRange);
    }

    public boolean hasEqualAggregate(Configuration other) {
        final Aggregate otherAggregate = other.getAggregate();
        return aggregate.equals(otherAggregate);
    }

    public boolean hasEqualDataTypes(Configuration other) {
        final TreeSet<AggregateDataType> otherDataTypes = other.getDataTypes();
        // TreeSet equality compares elements, so two distinct sets holding the same data types
        // match.
        return dataTypes.equals(otherDataTypes);
    }

    public Date getCreated() {
        return created;
    }

    public Range getRange() {
        return range;
    }

    public Aggregate getAggregate() {
        return aggregate;
    }

    public TreeSet<AggregateDataType> getDataTypes() {
        return dataTypes;
    }

    public GraphType getGraphType() {
        return graphType;
    }

}
