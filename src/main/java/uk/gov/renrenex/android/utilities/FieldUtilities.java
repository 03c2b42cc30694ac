package uk.gov.renrenex.android.utilities;

import android.widget.TextView;

import java.util.Date;

import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.SuppressedDate;

/**
 * Utility class for calculating properties of and setting fields in
 * TextViews.
 */
public class FieldUtilities {

    /** Separator between lines of text. */
    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    /**
     * Count the number of line breaks in a given string.
     *
     * @param string String containing line breaks
     * @return Number of line breaks.
     */
    public static int countLineBreaks(final String string) {
        // The index is the absolute offset of the remaining text, and the position is relative to
        // the substring. For "a\nb\nc" with "\n": position 1 gives index 2, then position 1 in
        // "b\nc" gives index 4, then -1, so the count is 2.
        int breaks = 0;
        int index = 0;
        // Only the platform separator is counted, so text using a different break sequence counts
        // zero.
        int position = string.indexOf(LINE_SEPARATOR);
        while (position != -1) {
            breaks++;
            index += position + 1;
            position = string.substring(index).indexOf(LINE_SEPARATOR);
        }

        return breaks;
    }

    /**
     * Set text or substitutes appropriate string if the input is invalid. The
     * input is valid if it is not null, empty or blank.
     *
     * @param field TextView to set text of
     * @param input String to set field to if valid
     * @param substitute String to show if input not valid
     */
    public static void setOrSubstituteValue(final TextView field,
            final String input, final String substitute) {
        // Null, empty and blank input all show the substitute.
        if (ValidationUtilities.validString(input)) {
            field.setText(input);
        } else {
            field.setText(substitute);
        }
    }

    /**
     * Set input to field, or substitutes appropriate string if the input is
     * null.
     */
    public static void setOrSubstituteValue(final TextView field,
            final Boolean input, final String substitute) {
        if (input != null) {
            field.setText(input.toString());
        } else {
            field.setText(substitute);
        }
    }

    /**
     * Set only valid input to field, substitutes appropriate string otherwise.
     */
    public static void setOrSubstituteValue(final TextView field,
            final Integer input, final String substitute) {
        if (input != null) {
            field.setText(input.toString());
        } else {
            field.setText(substitute);
        }
    }

    /**
     * Set only valid input to field, substitutes appropriate string otherwise.
     */
    public static void setOrSubstituteValue(final TextView field,
            final Date input, final String substitute) {
        // Dates default to the short format.
        setOrSubstituteValue(field, input, substitute, false);
    }

    /**
     * Set only valid input to field, substitutes appropriate string otherwise.
     *
     * @param field {@code TextView} to set
     * @param input {@code  Date} to set field to
     * @param substitute String to set field to if {@code input} is null
     * @param longFormat Whether {@code input} should be formatted in long
     *        format
     */
    public static void setOrSubstituteValue(final TextView field,
            final Date input, final String substitute,
            final boolean longFormat) {
        if (input != null) {
            field.setText(getFormattedDate(input, longFormat));
        } else {
            field.setText(substitute);
        }
    }

    /**
     * Returns input date formatted using the appropriate format depending on
     * whether {@code input} describes a normal or supressed date and whether
     * it is to be formatted in long or short format.
     *
     * @param input {@code Date} to format
     * @param longFormat Whether {@code input} should be formatted in long
     *       format
     * @return String containing formatted input date.
     */
    public static String getFormattedDate(final Date input,
            final boolean longFormat) {
        // A SuppressedDate is a Date, so it is tested first to route it to the suppressed formats.
        // The long flag then picks between long and short in either branch.
        return input instanceof SuppressedDate ? (longFormat ? Constants.SUPPRESSED_LONG_DATE_FORMAT
                .format(input) : Constants.SUPPRESSED_DATE_FORMAT
                .format(input)) : (longFormat ? Constants.LONG_DATE_FORMAT
                        .format(input) : Constants.DATE_FORMAT.format(input));
    }

}
