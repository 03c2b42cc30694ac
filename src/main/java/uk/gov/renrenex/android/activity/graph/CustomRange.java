/*
 * A graph date range fixed at two given dates, compared with any other Range by its start and end
 * dates.
 */
package uk.gov.renrenex.android.activity.graph;

import java.util.Date;

import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.activity.graph.Configuration.RangeType;

public class CustomRange implements Configuration.Range {

    private static final long serialVersionUID = -533736197728482345L;

    private Date startDate;
    private Date endDate;

    public CustomRange(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return result;
        }
        // Accepting any Range means a CustomRange and a PresetRange with the same dates are equal.
        if (!(o instanceof Range)) {
            return false;
        }
        final Range other = (Range) o;

        if (!startDate.equals(other.getStartDate())) {
            result = false;
        } else if (!endDate.equals(other.getEndDate())) {
            result = false;
        }
        return result;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    /**
     * Milliseconds from start to end, negative if end precedes start; for example, two consecutive
     * midnights without a clock change give 86,400,000.
     */
    @Override
    public Long getDuration() {
        Long startTime = startDate.getTime();
        Long endTime = endDate.getTime();
        return endTime - startTime;
    }

    @Override
    public RangeType getType() {
        return RangeType.CUSTOM;
    }

}
