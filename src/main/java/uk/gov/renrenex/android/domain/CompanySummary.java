/*
 * Parcelable holder of a company's name, number and status, small enough to pass in intents and
 * bundles. CREATOR rebuilds an instance field by field from the parcel.
 */
package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company as a search result or a recent company.
 */
public class CompanySummary implements Parcelable {

    public static final Creator<CompanySummary> CREATOR = new Creator<CompanySummary>() {
        @Override
        public CompanySummary createFromParcel(final Parcel in) {
            // Reads name, number and status in the order writeToParcel writes them. A parcel
            // carries no field names, so any mismatch in order silently swaps values.
            final CompanySummary value = new CompanySummary();
            value.name = in.readString();
            value.number = in.readString();
            value.status = in.readString();
            return value;
        }

        @Override
        public CompanySummary[] newArray(final int size) {
            return new CompanySummary[size];
        }
    };

    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String newValue) {
        name = newValue;
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(final String newValue) {
        number = newValue;
    }

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(final String newValue) {
        status = newValue;
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order is the contract with createFromParcel: a field added here must be read at the
        // same position there.
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(status);
    }
}
