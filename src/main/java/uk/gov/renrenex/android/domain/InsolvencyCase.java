/*
 * Mutable bean for one insolvency case with its dated events and its practitioners. It is
 * Serializable so that a DisplayInsolvencyCommand holding it can be kept, and serializing it
 * writes the nested InsolvencyDate and InsolvencyPractitioner objects too.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Domain object representing an insolvency case of a company.
 */
public class InsolvencyCase implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Boxed, so a case with no number holds null, and unboxing it into an int throws.
     */
    private Integer number;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(final Integer newValue) {
        number = newValue;
    }

    private String type;

    public String getType() {
        return type;
    }

    public void setType(final String newValue) {
        type = newValue;
    }

    /**
     * Both lists are stored and returned as given, not copied, and they stay null until set.
     */
    private List<InsolvencyDate> dates;

    public List<InsolvencyDate> getDates() {
        return dates;
    }

    public void setDates(final List<InsolvencyDate> newValue) {
        dates = newValue;
    }

    private List<InsolvencyPractitioner> practitioners;

    public List<InsolvencyPractitioner> getPractitioners() {
        return practitioners;
    }

    public void setPractitioners(final List<InsolvencyPractitioner> newValue) {
        practitioners = newValue;
    }

    private String chargeLink;

    public String getChargeLink() {
        return chargeLink;
    }

    public void setChargeLink(final String newValue) {
        chargeLink = newValue;
    }
}
