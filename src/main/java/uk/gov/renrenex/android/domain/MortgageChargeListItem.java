/*
 * Holds the summary of one mortgage charge: its classification description, status text, satisfied
 * date and a self link string. MortgageChargeDetail extends it, so the fields here are shared by
 * both classes.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Item in the mortgage charge list.
 * 
 */
public class MortgageChargeListItem implements Serializable {

    /**
     * Changing this value stops previously serialized instances, including the parent part of
     * subclasses, from being read back.
     */
    private static final long serialVersionUID = 4316304573821225908L;

    private String classificationDescription;

    /**
     * Free text; no set of allowed values is checked here.
     */
    private String status;

    private Date satisfiedOnDate;

    private String selfLink;

    public String getClassificationDescription() {
        return classificationDescription;
    }

    public void setClassificationDescription(final String newValue) {
        classificationDescription = newValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String newValue) {
        status = newValue;
    }

    public Date getSatisfiedOnDate() {
        return satisfiedOnDate;
    }

    public void setSatisfiedOnDate(Date satisfiedOnDate) {
        this.satisfiedOnDate = satisfiedOnDate;
    }

    public String getSelfLink() {
        return selfLink;
    }

    public void setSelfLink(final String newValue) {
        selfLink = newValue;
    }
}
