package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Encapsulates a list of mortgage charges, showing statistics, e.g. number of satisfied mortgages and containing a list of individual mortgage
 * charges in the form of {@link MortgageChargeListItem} objects, one for each charge.
 * 
 */
public class MortgageChargeList implements Serializable {

    private static final long serialVersionUID = 1929357562434427568L;

    /**
     * The totals are stored exactly as given and are not derived from items. Any of them is null
     * until set.
     */
    private Integer charges;

    private Integer outstanding;

    private Integer partSatisfied;

    private Integer satisfied;

    /**
     * Holds summary items only. Detail is carried by MortgageChargeDetail, which extends the item
     * type.
     */
    private List<MortgageChargeListItem> items;

    public Integer getCharges() {
        return charges;
    }

    public void setCharges(final Integer newValue) {
        charges = newValue;
    }

    public Integer getOutstanding() {
        return outstanding;
    }

    public void setOutstanding(final Integer newValue) {
        outstanding = newValue;
    }

    public Integer getPartSatisfied() {
        return partSatisfied;
    }

    public void setPartSatisfied(final Integer newValue) {
        partSatisfied = newValue;
    }

    public Integer getSatisfied() {
        return satisfied;
    }

    public void setSatisfied(final Integer newValue) {
        satisfied = newValue;
    }

    public List<MortgageChargeListItem> getItems() {
        return items;
    }

    public void setItems(final List<MortgageChargeListItem> newValue) {
        items = newValue;
    }

}
