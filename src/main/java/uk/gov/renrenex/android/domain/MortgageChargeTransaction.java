/*
 * Records one filing made against a mortgage charge: the date it was delivered, its filing type
 * and a link string to the filing. It is a mutable, Serializable bean that MortgageChargeDetail
 * keeps in a list.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates a change in a transaction that applies to a charge.
 * 
 */
public class MortgageChargeTransaction implements Serializable {

    private static final long serialVersionUID = 6094435079378865508L;

    private Date deliveredOn;

    private String filingLink;

    private String filingType;

    public Date getDeliveredOn() {
        return deliveredOn;
    }

    public void setDeliveredOn(final Date newValue) {
        deliveredOn = newValue;
    }

    public String getFilingType() {
        return filingType;
    }

    public void setFilingType(final String filing_type) {
        filingType = filing_type;
    }

    public String getFilingLink() {
        return filingLink;
    }

    public void setFilingLink(final String newValue) {
        filingLink = newValue;
    }
}
