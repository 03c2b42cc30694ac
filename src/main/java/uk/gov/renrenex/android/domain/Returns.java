/*
 * Holds a company's returns dates as a mutable, Serializable bean: when the next return is due,
 * the date it must be made up to and the date the last one was made up to. No checks tie the three
 * dates together.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Domain object representing the company's returns.
 * 
 */
public class Returns implements Serializable {

    private static final long serialVersionUID = -3358077350167121558L;

    private Date nextDueDate;

    private Date nextMadeUpDate;

    private Date lastMadeUpDate;

    public Date getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(final Date newValue) {
        nextDueDate = newValue;
    }

    public Date getNextMadeUpDate() {
        return nextMadeUpDate;
    }

    public void setNextMadeUpDate(final Date newValue) {
        nextMadeUpDate = newValue;
    }

    public Date getLastMadeUpDate() {
        return lastMadeUpDate;
    }

    public void setLastMadeUpDate(final Date newValue) {
        lastMadeUpDate = newValue;
    }

}
