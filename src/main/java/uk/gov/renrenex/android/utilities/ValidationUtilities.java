package uk.gov.renrenex.android.utilities;

import android.text.TextUtils;

public class ValidationUtilities {

    /**
     * Returns false for null, "" and the exact text "null"; " " counts as valid.
     */
    public static boolean validString(final String pString) {
        return !TextUtils.isEmpty(pString) && !pString.equals("null");
    }

}
