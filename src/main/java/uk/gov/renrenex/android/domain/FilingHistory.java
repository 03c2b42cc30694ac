/*
 * Holds a company's filing history entries plus a list of filter strings, and can pass between
 * Android components as a Parcelable. Only entries are written to and read from a parcel, so
 * filterEntries is null on an instance built by CREATOR.
 */
package uk.gov.renrenex.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

/**
 * Domain class representing filing history for a company.
 * 
 */
public class FilingHistory implements Parcelable {

    private List<FilingHistoryEntry> entries;

    private List<String> filterEntries;

    public static final Parcelable.Creator<FilingHistory> CREATOR = new Parcelable.Creator<FilingHistory>() {
        public FilingHistory createFromParcel(final Parcel in) {
            return new FilingHistory(in);
        }

        public FilingHistory[] newArray(final int size) {
            return new FilingHistory[size];
        }
    };

    public FilingHistory() {
        // Empty default constructor
    }

    /**
     * Constructs a FilingHistory object from parcel data.
     * 
     * @param in the parcel data
     */
    @SuppressWarnings("unchecked")
    private FilingHistory(final Parcel in) {
        // Each element is read with the FilingHistoryEntry class loader so that the serialized
        // entries can be rebuilt.
        entries = in.readArrayList(FilingHistoryEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeList(entries);
    }

    public List<FilingHistoryEntry> getEntries() {
        // Gives a read-only view. Entries must be set first, because Collections.unmodifiableList
        // rejects null.
        return Collections.unmodifiableList(entries);
    }

    public List<String> getFilterEntries() {
        // Sorts the stored list in place into natural string order on every call, so the list
        // passed to setFilterEntries is reordered as well.
        Collections.sort(filterEntries);
        return filterEntries;
    }

    public void setEntries(final List<FilingHistoryEntry> newValue) {
        entries = newValue;
    }

    public void setFilterEntries(final List<String> newValue) {
        filterEntries = newValue;
    }
}
