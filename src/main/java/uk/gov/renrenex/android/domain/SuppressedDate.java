/*
 * A Date subtype with only a millisecond constructor and no overrides, so it behaves as a plain
 * Date.
 */
package uk.gov.renrenex.android.domain;

import java.util.Date;

public class SuppressedDate extends Date {

    private static final long serialVersionUID = -3018354173274749716L;

    public SuppressedDate(final long millis) {
        super(millis);
    }

}
