/*
 * Helpers for building multi-line or separated text in a StringBuilder. They add the platform line
 * separator, or a given separator, only when the builder already has content, so the text never
 * starts with a break. Some variants skip invalid values, where valid means non-empty and not the
 * text "null". Others append a substitute in place of an invalid value. Date variants format with
 * a given DateFormat or with Constants.DATE_FORMAT.
 */
package uk.gov.renrenex.android.utilities;

import java.text.DateFormat;
import java.util.Date;

import uk.gov.renrenex.android.domain.Constants;

public class StringBuilderUtilities {

    /**
     * Platform line break, such as "\n" on Android.
     */
    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    public static void appendLineBreak(final StringBuilder pData) {
        pData.append(LINE_SEPARATOR);
    }

    /**
     * The value is appended unchecked, and StringBuilder writes a null String as "null".
     */
    public static void appendValueWithPreceedingLineBreak(
            final StringBuilder pData, final String pValue) {
        appendLineSeparatorIfRequired(pData);

        pData.append(pValue);
    }

    /**
     * For an invalid value nothing is appended, not even the break.
     */
    public static void appendValueWithLineBreakIfValid(
            final StringBuilder pData, final String pValue) {
        if (ValidationUtilities.validString(pValue)) {
            appendLineSeparatorIfRequired(pData);

            pData.append(pValue);
        }
    }

    /**
     * Trims the value, turns each space into a plus and ensures one trailing plus. " High Street "
     * becomes "High+Street+", and "a+" stays "a+".
     */
    public static void appendReplacingSpacesWithPluses(
            final StringBuilder pData, final String pValue) {
        if (ValidationUtilities.validString(pValue)) {
            final String valueMadeUrlSafe = pValue.trim().replace(" ", "+");
            pData.append(valueMadeUrlSafe);

            if (!valueMadeUrlSafe.endsWith("+")) {
                pData.append("+");
            }
        }
    }

    /**
     * The separator is written only between values and never at the start.
     */
    public static void appendValueWithSeparatorIfValid(
            final StringBuilder pData, final String pValue,
            final String pSeparatorStringToUse) {
        if (ValidationUtilities.validString(pValue)) {
            appendSeparatorIfRequired(pData, pSeparatorStringToUse);

            pData.append(pValue);
        }
    }

    /**
     * The break is added before the check, so a missing value still gets its own line holding the
     * substitute.
     */
    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final String pValue,
            final String pSubstitutionValueString) {
        appendLineSeparatorIfRequired(pData);

        if (ValidationUtilities.validString(pValue)) {
            pData.append(pValue);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Integer pValue,
            final String pSubstitutionValueString) {
        appendLineSeparatorIfRequired(pData);

        if (pValue != null) {
            pData.append(pValue);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    /**
     * Same as the DateFormat overload, using Constants.DATE_FORMAT.
     */
    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Date pValue,
            final String pSubstitutionValueString) {
        appendOrSubstituteValueWithLineBreak(pData, pValue, Constants.DATE_FORMAT, pSubstitutionValueString);
    }

    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Date pValue, final DateFormat pDateFormat,
            final String pSubstitutionValueString) {
        appendLineSeparatorIfRequired(pData);

        if (pValue != null) {
            final String formattedDate = pDateFormat.format(pValue);
            pData.append(formattedDate);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    /**
     * The prefix is written before either the value or the substitute. With builder "A", value
     * null, prefix "Tel: " and substitute "n/a", the result is "A", a line break, then "Tel: n/a".
     */
    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final String pValue,
            final String pSubstitutionValueString, final String pValuePrefix) {
        appendLineSeparatorIfRequired(pData);
        pData.append(pValuePrefix);

        if (ValidationUtilities.validString(pValue)) {
            pData.append(pValue);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Integer pValue,
            final String pSubstitutionValueString, final String pValuePrefix) {
        appendLineSeparatorIfRequired(pData);

        pData.append(pValuePrefix);

        if (pValue != null) {
            pData.append(pValue);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Date pValue,
            final String pSubstitutionValueString, final String pValuePrefix) {
        appendOrSubstituteValueWithLineBreak(pData, pValue, Constants.DATE_FORMAT, pSubstitutionValueString, pValuePrefix);

    }

    public static void appendOrSubstituteValueWithLineBreak(
            final StringBuilder pData, final Date pValue,final  DateFormat pDateFormat,
            final String pSubstitutionValueString, final String pValuePrefix) {
        appendLineSeparatorIfRequired(pData);

        pData.append(pValuePrefix);

        if (pValue != null) {
            final String formattedDate = pDateFormat.format(pValue);
            pData.append(formattedDate);
        } else {
            pData.append(pSubstitutionValueString);
        }
    }

    /**
     * The length check keeps a separator from ever leading the text.
     */
    private static void appendSeparatorIfRequired(final StringBuilder pData,
                                                  final String pSeparatorString) {
        if (pData.length() > 0) {
            pData.append(pSeparatorString);
        }
    }

    private static void appendLineSeparatorIfRequired(
            final StringBuilder pData) {
        if (pData.length() > 0) {
            pData.append(LINE_SEPARATOR);
        }
    }
}
