/*
 * Carries one aggregated value over a period bounded by a start and an end date. It can cross
 * Android component boundaries as a Parcelable or go through Java serialization. Its values are
 * fixed at construction because there are no setters. writeToParcel and the private parcel
 * constructor must stay in step, both using the order start millis, end millis, value.
 */
package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates data that have been aggregated.
 */
public class AggregateData implements Parcelable, Serializable {

    private static final long serialVersionUID = 981773358650956273L;

    private Date startDate;

    private Date endDate;

    private Long value;

    public static final Parcelable.Creator<AggregateData> CREATOR = new Parcelable.Creator<AggregateData>() {
        public AggregateData createFromParcel(Parcel in) {
            return new AggregateData(in);
        }

        public AggregateData[] newArray(int size) {
            return new AggregateData[size];
        }
    };

    public AggregateData(final Date aStartDate, final Date anEndDate, final Long aValue) {
        this.startDate = aStartDate;
        this.endDate = anEndDate;
        this.value = aValue;
    }

    /**
     * Reached only through CREATOR. Each readLong must match the order that writeToParcel uses, or
     * the fields come back swapped.
     */
    private AggregateData(final Parcel in) {
        this.startDate = new Date(in.readLong());
        this.endDate = new Date(in.readLong());
        this.value = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeLong(startDate.getTime());
        out.writeLong(endDate.getTime());
        out.writeLong(value);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getValue() {
        return value;
    }

}
