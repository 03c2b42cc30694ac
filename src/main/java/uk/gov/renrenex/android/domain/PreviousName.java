/*
 * Immutable record of an earlier company name and the dates that bound its use. All values are
 * fixed by the constructor, which checks nothing.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A name a company was known by before.
 */
public class PreviousName implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Date effectiveFrom;
    private final Date ceasedOn;

    /**
     * The Date arguments are kept as given, so later changes to them by the caller show through
     * the getters.
     */
    public PreviousName(final String name, final Date effectiveFrom, final Date ceasedOn) {
        this.name = name;
        this.effectiveFrom = effectiveFrom;
        this.ceasedOn = ceasedOn;
    }

    public String getName() {
        return name;
    }

    public Date getEffectiveFrom() {
        return effectiveFrom;
    }
}
