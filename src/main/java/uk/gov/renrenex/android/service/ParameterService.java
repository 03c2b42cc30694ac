package uk.gov.renrenex.android.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import uk.gov.renrenex.android.contentprovider.CHContentProvider;

/**
 * Updates a specified system parameter with a value specified via an intent
 */
public class ParameterService extends AbstractService {

    /** Descriptor for parameter update action */
    public static final String UPDATE_PARAMETERS = "uk.gov.renrenex.android.service"
                    + ".ParametersService.UPDATE";

    /** Name of shownTerms parameter */
    public static final String SHOWN_TERMS = "shownTerms";

    /** Name of lastRefresh parameter */
    public static final String LAST_REFRESH = "lastRefresh";

    /** Name of sortOrder parameter */
    public static final String SORT_ORDER = "sortOrder";

    /** Name of showAnalytics parameter */
    public static final String SHOW_ANALYTICS = "showAnalytics";

    /** Intent key for parameter name */
    public static final String INTENT_KEY_PARAMETER_NAME = "parameterName";

    /** Intent key for parameter value */
    public static final String INTENT_KEY_PARAMETER_VALUE = "parameterValue";

    /** Constructor */
    public ParameterService() {
        super(ParameterService.class.getSimpleName());
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Only the update action is handled. Any other action throws and nothing is written.
        String action = intent.getAction();

        if (UPDATE_PARAMETERS.equals(action)) {
            updateParameter(intent);
        } else {
            throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Works as an upsert. It updates the row whose param_name matches and inserts only when no row
     * was updated, so each parameter keeps a single row.
     */
    private void updateParameter(final Intent intent) {
        // Throws NullPointerException if the intent carries no extras.
        Bundle extras = intent.getExtras();
        String parameterName = extras.getString(INTENT_KEY_PARAMETER_NAME);
        String parameterValue = extras.getString(INTENT_KEY_PARAMETER_VALUE);

        // Try updating the parameter
        ContentValues values = new ContentValues();
        values.put("param_name", parameterName);
        values.put("param_value", parameterValue);
        ContentResolver contentResolver = getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append("param_name").append(" = ?");
        // String.valueOf turns a null name into the text "null", so the match then targets that
        // literal name while the stored param_name is null.
        String[] whereArgs = new String[] {String.valueOf(parameterName)};
        int updatedCount = contentResolver.update(CHContentProvider.PARAM_CONTENT_URI,
                values, where.toString(), whereArgs);
        // If the parameter was not present, insert it instead
        if (updatedCount == 0) {
            contentResolver.insert(CHContentProvider.PARAM_CONTENT_URI, values);
        }
    }
}
