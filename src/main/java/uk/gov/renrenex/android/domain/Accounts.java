/*
 * Holds a company's accounts data as a plain mutable bean: a reference day and month kept as
 * strings, the next due and last made-up dates, and a category string. It implements Serializable
 * with a fixed serialVersionUID, so its fields travel with any serialized object graph that
 * contains it.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Domain object representing the company's accounts.
 * 
 */
public class Accounts implements Serializable {

    private static final long serialVersionUID = -4019438491154252485L;

    /**
     * Kept as text rather than a number, so no range is checked here and callers must parse it
     * themselves.
     */
    private String refDay;

    public String getRefDay() {
        return refDay;
    }

    public void setRefDay(final String newValue) {
        refDay = newValue;
    }

    private String refMonth;

    public String getRefMonth() {
        return refMonth;
    }

    public void setRefMonth(final String newValue) {
        refMonth = newValue;
    }

    private Date nextDueDate;

    public Date getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(final Date newValue) {
        nextDueDate = newValue;
    }

    private Date lastMadeUpDate;

    public Date getLastMadeUpDate() {
        return lastMadeUpDate;
    }

    public void setLastMadeUpDate(final Date newValue) {
        lastMadeUpDate = newValue;
    }
    
    private String category;
    
    public String getCategory() {
        return category;
    }
    
    public void setCategory( final String newValue) {
        category = newValue;
    }    

}
