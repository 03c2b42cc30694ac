/*
 * Checks one date and gives a localized reason when that date fails.
 */
package uk.gov.renrenex.android.validator;

import android.content.Context;

import java.util.Date;

/**
 * Validator for Dates.
 */
public interface DateValidator {

    boolean isValid(Date date);

    String getValidationMessage(Date date, Context context);
}
