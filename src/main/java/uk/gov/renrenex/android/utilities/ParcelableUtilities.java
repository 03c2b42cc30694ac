/*
 * Writes a possibly null Date into a Parcel as a Serializable, using a placeholder string in place
 * of null, and reads it back. The write and the read must happen at matching positions in the
 * parcel.
 */
package uk.gov.renrenex.android.utilities;

import android.os.Parcel;

import java.io.Serializable;
import java.util.Date;

public class ParcelableUtilities {

    private static final String NULL_PLACEHOLDER_STRING = "NULL";

    public static void addDateToParcel(final Date pDate,
                                       final Parcel pParcel) {
        pParcel.writeSerializable(pDate == null ? NULL_PLACEHOLDER_STRING : pDate);
    }

    /**
     * Any value that is not a Date, including the placeholder string, reads back as null.
     */
    public static Date getDateFromParcel(final Parcel pParcel) {
        Serializable date = pParcel.readSerializable();
        date = date instanceof Date ? (Date)date : null;
        return (Date) date;
    }

}
