/*
 * Rejects dates earlier than 1 January 1901. The cutoff is parsed once when the class loads, and a
 * localized message is returned only for rejected dates.
 */
package uk.gov.renrenex.android.validator;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Constants;

/**
 * DateValidator that checks the date is not before 01 JAN 1901.
 */
public class After1901DateValidator implements DateValidator {

    private static Date _1901 = null;

    static {
        try {
            // The literal is parsed with the shared Constants.DATE_FORMAT, so its text must match
            // that format's pattern.
            _1901 = Constants.DATE_FORMAT.parse("01 JAN 1901");
        }
        catch(ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid(Date date) {
        // after() is strict, so a date equal to the cutoff passes, while 31 Dec 1900 fails.
        return !_1901.after(date);
    }

    @Override
    public String getValidationMessage(Date date, Context context) {
        String message = null;
        if (!isValid(date)) {
            message = context.getString(R.string.date_cannot_be_before_1901);
        }
        return message;
    }
}
