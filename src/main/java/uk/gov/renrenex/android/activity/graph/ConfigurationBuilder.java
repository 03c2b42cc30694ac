/*
 * Creates Configuration instances: a fixed default, a copy whose range is frozen to fixed dates,
 * and copies that swap exactly one setting. Every method returns a new object with its own
 * creation time. The copies pass along the source's data-type set by reference rather than copying
 * it, so changing that set later affects both.
 */
package uk.gov.renrenex.android.activity.graph;

import java.util.Date;
import java.util.TreeSet;

import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.GraphType;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.service.AggregateDataService.AggregateDataType;

public class ConfigurationBuilder {

    public static Configuration buildDefaultConfiguration() {
        // A one-week preset with daily buckets, which matches what AggregateSelector picks for a
        // range of one week or less.
        final Range range = PresetRange.WEEK;
        final Aggregate aggregate = Aggregate.DAY;
        final TreeSet<AggregateDataType> dataTypes = new TreeSet<>();
            dataTypes.add(AggregateDataType.INCORPORATIONS);
            dataTypes.add(AggregateDataType.DISSOLUTIONS);
        final GraphType graphType = GraphType.BAR;


        return new Configuration(range, aggregate, dataTypes, graphType);
    }

    /**
     * Evaluates the template's dates now and stores them in a CustomRange, so a preset that would
     * move with each new day becomes fixed; a template range that is already custom gets the same
     * dates in a new object.
     */
    public static Configuration buildConfigurationFromTemplate(Configuration template) {
        final Range templateRange = template.getRange();
        final Date startDate = templateRange.getStartDate();
        final Date endDate = templateRange.getEndDate();
        final Range range = new CustomRange(startDate, endDate);
        final Aggregate aggregate = template.getAggregate();
        final TreeSet<AggregateDataType> dataTypes = template.getDataTypes();
        final GraphType graphType = template.getGraphType();

        return new Configuration(range, aggregate, dataTypes, graphType);
    }

    /**
     * The new range is used as given; the aggregate is not re-selected or adjusted here.
     */
    public static Configuration rebuildConfigurationWithRange(Configuration configuration, Range range) {
        final Aggregate aggregate = configuration.getAggregate();
        final TreeSet<AggregateDataType> dataTypes = configuration.getDataTypes();
        final GraphType graphType = configuration.getGraphType();

        return new Configuration(range, aggregate, dataTypes, graphType);
    }

    public static Configuration rebuildConfigurationWithAggregate(Configuration configuration, Aggregate aggregate) {
        final Range range = configuration.getRange();
        final TreeSet<AggregateDataType> dataTypes = configuration.getDataTypes();
        final GraphType graphType = configuration.getGraphType();

        return new Configuration(range, aggregate, dataTypes, graphType);
    }

    /**
     * The given set is stored as passed, without copying.
     */
    public static Configuration rebuildConfigurationWithDataTypes(Configuration configuration, TreeSet<AggregateDataType> dataTypes) {
        final Range range = configuration.getRange();
        final Aggregate aggregate = configuration.getAggregate();
        final GraphType graphType = configuration.getGraphType();

        return new Configuration(range, aggregate, dataTypes, graphType);
    }

    public static Configuration rebuildConfigurationWithGraphType(Configuration configuration, GraphType graphType) {
        final Range range = configuration.getRange();
        final Aggregate aggregate = configuration.getAggregate();
        final TreeSet<AggregateDataType> dataTypes = configuration.getDataTypes();

        return new Configuration(range, aggregate, dataTypes, graphType);
    }

}
