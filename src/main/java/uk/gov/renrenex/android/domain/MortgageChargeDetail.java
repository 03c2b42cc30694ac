/*
 * Extends a mortgage charge list item with the full detail of the charge: the persons entitled, a
 * short particulars description, the amount secured, the creation and delivery dates and the
 * transactions filed against it. It inherits the classification, status, satisfied date, self link
 * and Serializable from its parent, so one object can sit in a list and also carry its detail.
 */
package uk.gov.renrenex.android.domain;

import java.util.Date;
import java.util.List;

/**
 * Encapsulates an individual mortgage charge and extends {@link MortgageChargeListItem}.
 * 
 */
public class MortgageChargeDetail extends MortgageChargeListItem {

    private static final long serialVersionUID = 2752082994261165959L;

    private List<String> personsEntitledNames;

    private String shortParticularsDescription;

    /**
     * Each element is a MortgageChargeTransaction, which is Serializable, so the list serializes
     * with this object when its List class is serializable.
     */
    private List<MortgageChargeTransaction> transactions;

    private Date createdOnDate;

    private Date deliveredOnDate;

    private String amountSecuredDescription;

    public String getAmountSecuredDescription() {
        return amountSecuredDescription;
    }

    public void setAmountSecuredDescription(final String newValue) {
        amountSecuredDescription = newValue;
    }

    /**
     * Returns the stored list itself, so any changes made through it alter this object.
     */
    public List<MortgageChargeTransaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(final List<MortgageChargeTransaction> newValue) {
        transactions = newValue;
    }

    public String getShortParticularsDescription() {
        return shortParticularsDescription;
    }

    public void setShortParticularsDescription(final String newValue) {
        shortParticularsDescription = newValue;
    }

    public List<String> getPersonsEntitledNames() {
        return personsEntitledNames;
    }

    public void setPersonsEntitledNames(List<String> personsEntitledNames) {
        this.personsEntitledNames = personsEntitledNames;
    }

    public Date getCreatedOnDate() {
        return createdOnDate;
    }

    public void setCreatedOnDate(Date createdOnDate) {
        this.createdOnDate = createdOnDate;
    }

    public Date getDeliveredOnDate() {
        return deliveredOnDate;
    }

    public void setDeliveredOnDate(Date deliveredOnDate) {
        this.deliveredOnDate = deliveredOnDate;
    }
}
