/*
 * Holds a company's confirmation statement dates as a plain mutable, Serializable bean: the date
 * the last statement was made up to, when the next one is due and the date the next one must be
 * made up to.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates a confirmation statement from a company.
 * 
 */
public class ConfirmationStatement implements Serializable {

    private Date lastMadeUpTo;

    private Date nextDue;

    private Date nextMadeUpTo;

    public Date getNextMadeUpTo() {
        return nextMadeUpTo;
    }

    public void setNextMadeUpTo(Date nextMadeUpTo) {
        this.nextMadeUpTo = nextMadeUpTo;
    }

    public Date getNextDue() {
        return nextDue;
    }

    public void setNextDue(Date nextDue) {
        this.nextDue = nextDue;
    }

    public Date getLastMadeUpTo() {
        return lastMadeUpTo;
    }

    public void setLastMadeUpTo(Date lastMadeUpTo) {
        this.lastMadeUpTo = lastMadeUpTo;
    }
}
