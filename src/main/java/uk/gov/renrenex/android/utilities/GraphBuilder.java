/*
 * Builds chart data and options text from labelled, coloured series of AggregateData. Callers add
 * series and set the aggregate period and graph type through chained setters, then read
 * getDataString, getOptionsString and getPeriodString. The type and aggregate must be set before
 * reading, because those getters use them. Each point becomes a [milliseconds, value] pair: bar
 * graphs shift the period start by the series' slot so bars sit side by side, and other types use
 * the period midpoint. Series come out in HashMap iteration order rather than insertion order, and
 * the series number behind each bar slot follows that same order.
 */
package uk.gov.renrenex.android.utilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.domain.AggregateData;

public class GraphBuilder {

    /**
     * Widths are fixed spans in milliseconds, so a day is 86,400,000.
     */
    private static final Long MILLISECONDS_IN_DAY = Long.valueOf(24*60*60*1000L);

    private static final Long MILLISECONDS_IN_WEEK = MILLISECONDS_IN_DAY*7L;

    /**
     * A month is always taken as 30 days (2,592,000,000 ms), whatever its calendar length.
     */
    private static final Long MILLISECONDS_IN_MONTH = MILLISECONDS_IN_DAY*30L;

    /**
     * Period names returned by getPeriodString; an aggregate missing from this map gives null.
     */
    private static Map<Configuration.Aggregate,String> aggregateMap = new HashMap<Configuration.Aggregate,String>();
    static {
        aggregateMap.put(Configuration.Aggregate.DAY, "day");
        aggregateMap.put(Configuration.Aggregate.WEEK, "week");
        aggregateMap.put(Configuration.Aggregate.MONTH, "month");
    }

    /**
     * Full time span of one period, which all bars of that period share between them.
     */
    private static Map<Configuration.Aggregate, Long> aggregateWidthMap = new HashMap<Configuration.Aggregate, Long>();

    static {
        aggregateWidthMap.put(Configuration.Aggregate.DAY, MILLISECONDS_IN_DAY);
        aggregateWidthMap.put(Configuration.Aggregate.WEEK, MILLISECONDS_IN_WEEK);
        aggregateWidthMap.put(Configuration.Aggregate.MONTH, MILLISECONDS_IN_MONTH);
    }

    /**
     * AggregateMetaData does not override equals or hashCode, so keys compare by identity and two
     * series with the same label and colour are both kept.
     */
    private Map<AggregateMetaData, List<AggregateData>> dataMap = new HashMap<AggregateMetaData, List<AggregateData>>();

    private Configuration.Aggregate aggregate;

    private Configuration.GraphType graphType;

    /**
     * Stores the list reference as given; its contents are read only when getDataString is called.
     * Returns this for chaining.
     */
    public GraphBuilder addDataSeries(final String pLabel, final String pColour, final List<AggregateData> pData) {
        final AggregateMetaData metaData = new AggregateMetaData(pLabel, pColour);
        dataMap.put(metaData, pData);
        return this;
    }

    public GraphBuilder setAggregate(Configuration.Aggregate pAggregate) {
        aggregate = pAggregate;
        return this;
    }

    public GraphBuilder setType(Configuration.GraphType type) {
        graphType = type;
        return this;
    }

    /**
     * Produces text such as [{ label: "A", color: "red", data: [[t, v], [t, v]] }], and "[]" when
     * no series were added. Each point's time comes from getTimePointForData.
     */
    public String getDataString() {
        final StringBuilder data = new StringBuilder();
        int seriesNumber = 1;
        data.append("[");

        for (AggregateMetaData metaData : dataMap.keySet()) {
            // After the opening bracket the length is exactly 1, so any greater length means a
            // series is already written and needs a separator.
            if (data.length() > 1) {
                data.append(", ");
            }

            final String label = metaData.getLabel();
            final String colour = metaData.getColour();
            data.append("{ label: \"").append(label).append("\", color: \"").append(colour).append("\", data: [");
            List<AggregateData> dataList = dataMap.get(metaData);
            Iterator<AggregateData> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                AggregateData aggregateData = iterator.next();
                final String dataJSON = convertToJSON(aggregateData, seriesNumber);

                data.append(dataJSON);
                // The comma goes between points only, so there is no trailing comma before the
                // closing bracket.
                if (iterator.hasNext()) {
                    data.append(", ");
                }

            }
            data.append("] }");
            // Series are numbered from 1 in iteration order; determineOffSet turns the number into
            // a bar slot.
            seriesNumber++;
        }


        data.append("]");
        return data.toString();
    }

    private String convertToJSON(final AggregateData aggregateData,
                                 int seriesNumber) {
        StringBuilder seriesData = new StringBuilder();
        final Long timePoint = getTimePointForData(aggregateData, seriesNumber);
        final Long value = aggregateData.getValue();
        seriesData.append("[").append(timePoint).append(", ").append(value).append("]");
        return seriesData.toString();
    }

    /**
     * Bar type: start plus slot offset. Other types: midpoint, so a start of 0 and an end of
     * 86,400,000 give 43,200,000. A null start date, or a null end date for non-bar types, throws
     * NullPointerException.
     */
    private Long getTimePointForData(final AggregateData aggregateData, int seriesNumber) {
        final Date startDate = aggregateData.getStartDate();
        final Long timePoint = startDate.getTime();
        final Long timeValue;
        if (Configuration.GraphType.BAR.equals(graphType)) {
            final Long offSet = determineOffSet(seriesNumber);
            timeValue = timePoint + offSet;
        } else {
            final Date endDate = aggregateData.getEndDate();
            final Long startDateMilliseconds = startDate.getTime();

            final Long endDateMillseconds = endDate.getTime();

            timeValue = startDateMilliseconds + (endDateMillseconds  - startDateMilliseconds)/2;
        }
        return timeValue;
    }

    /**
     * Splits the period evenly among the series. For WEEK (604,800,000 ms) with 3 series, each bar
     * is 201,600,000 wide and series 1, 2 and 3 get offsets 0, 201,600,000 and 403,200,000.
     * Integer division drops any remainder. An unset aggregate makes the map lookup null, which
     * throws on unboxing.
     */
    private Long determineOffSet(int seriesNumber) {
        final Long aggregateWidth = aggregateWidthMap.get(aggregate);
        int numberOfSeries = dataMap.keySet().size();
        final Long barWidth = aggregateWidth/numberOfSeries;
        final Long offset = (seriesNumber - 1) * barWidth;
        return offset;
    }

    /**
     * The bar width here matches determineOffSet, so adjacent series' bars fill the period
     * exactly. A BAR graph with no series divides by zero and throws ArithmeticException. An unset
     * or unlisted type throws IllegalStateException.
     */
    public String getOptionsString() {
        String options = "";

        if (Configuration.GraphType.BAR.equals(graphType)) {
            final Long aggregateWidth = aggregateWidthMap.get(aggregate);
            int numberOfSeries = dataMap.keySet().size();
            final Long barWidth = aggregateWidth/numberOfSeries;
            options = "{ series: {bars: {show: true, align: \"left\", barWidth: "+ barWidth + "}, points: { show: false }}, grid: {hoverable: true, clickable: true}, legend:\t{position: \"nw\"}, xaxis: {mode: \"time\", timeformat: \"%d/%m/%y\"}}";
        } else if (Configuration.GraphType.LINE.equals(graphType)) {
            // suffixFormatter is emitted as a bare name, so whatever evaluates this text must
            // define it.
            options = "{ series: { lines: {show: true, steps: false } }, grid: { hoverable: true, clickable: true, borderWidth:1, axisMArgin:2 }, legend: { position: \"nw\"}, xaxis: { mode: \"time\", timeformat: \"%d/%m/%y\" }, yaxis: { tickFormatter: suffixFormatter}}";
        } else if (Configuration.GraphType.POINTS.equals(graphType)) {
            options = "{ series: { lines: {show: false, steps: false }, points: {show: true, radius: 1} }, grid: { hoverable: true, clickable: true, borderWidth:1, axisMArgin:2 }, legend: { position: \"nw\"}, xaxis: { mode: \"time\", timeformat: \"%d/%m/%y\" }, yaxis: { tickFormatter: suffixFormatter}}";
        } else {
            throw new IllegalStateException("Unknown graph type: " + graphType);
        }
        return options;
    }

    /**
     * Returns null while no aggregate has been set.
     */
    public String getPeriodString() {
        return aggregateMap.get(aggregate);
    }

    public enum Type {BAR, LINE, POINT}

    /**
     * Map key pairing a series' label and colour; equality is by object identity.
     */
    private static class AggregateMetaData {
        private String label;

        private String colour;

        public AggregateMetaData(String pLabel, String pColour) {
            label = pLabel;
            colour = pColour;
        }

        public String getLabel() {
            return label;
        }

        public String getColour() {
            return colour;
        }
    }

}
