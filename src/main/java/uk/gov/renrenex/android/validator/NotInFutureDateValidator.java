/*
 * Rejects dates later than the value DateUtilities.getStartOfToday() returns, and supplies a
 * localized message only for those dates.
 */
package uk.gov.renrenex.android.validator;

import android.content.Context;

import java.util.Date;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.utilities.DateUtilities;

/**
 * DateValidator that checks the date is not in the future.
 */
public class NotInFutureDateValidator implements DateValidator {

    @Override
    public boolean isValid(Date date) {
        Date today = DateUtilities.getStartOfToday();
        // after() is strict, so a date exactly equal to that reference instant passes.
        return !date.after(today);
    }

    @Override
    public String getValidationMessage(Date date, Context context) {
        String message = null;
        Date today = DateUtilities.getStartOfToday();
        // Repeats the test rather than calling isValid, so the reference time is fetched again
        // here.
        if (date.after(today)) {
            message = context.getString(R.string.date_cannot_be_in_the_future);
        }
        return message;
    }

}
