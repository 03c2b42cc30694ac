/*
 * Pairs an event type label with its date for an insolvency case. Both are plain settable fields
 * that stay null until set, and the Date is the mutable object the caller passed in.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A dated event of an insolvency case.
 */
public class InsolvencyDate implements Serializable {

    private static final long serialVersionUID = 1L;


    private String type;

    public String getType() {
        return type;
    }

    public void setType(final String newValue) {
        type = newValue;
    }

    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(final Date newValue) {
        date = newValue;
    }
}
