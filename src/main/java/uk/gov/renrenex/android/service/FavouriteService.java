/*
 * Keeps the favourites table at CHContentProvider.FAV_CONTENT_URI in step with add and remove
 * requests, each of which arrives as an intent on the IntentService worker thread. onHandleIntent
 * chooses add or remove by the intent action. add builds a row from the intent extras and inserts
 * it, and remove deletes the rows that match the company number. After either database call the
 * service broadcasts RESULT_ADDED or RESULT_REMOVED with the company number, so listeners hear of
 * a change only after the insert or delete call has returned.
 */
package uk.gov.renrenex.android.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import uk.gov.renrenex.android.contentprovider.CHContentProvider;

/**
 * Service to handle updates to the persisted collection of Companies House favourites.
 */
public class FavouriteService extends IntentService {

    /**
     * Action that inserts a favourite. The intent must carry the company name and number, and it
     * may carry the three due times in milliseconds.
     */
    public static final String ACTION_ADD = "uk.gov.renrenex.android.service." +
            "FavouriteService.ADD";

    public static final String ACTION_REMOVE = "uk.gov.renrenex.android.service." +
            "FavouriteService.REMOVE";

    public static final String INTENT_KEY_COMPANY_NAME = "companyName";
    public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";
    public static final String INTENT_KEY_ACCOUNTS_DUE_MILLISECONDS = "accountsDueMilliseconds";
    public static final String INTENT_KEY_RETURNS_DUE_MILLISECONDS = "returnsDueMilliseconds";
    public static final String INTENT_KEY_CONFIRMATION_STATEMENT_DUE_MILLISECONDS =
            "confirmationStatementDueMilliseconds";

    /**
     * Broadcast actions sent after the database change, each with the company number under
     * INTENT_KEY_COMPANY_NUMBER.
     */
    public static final String RESULT_ADDED = "uk.gov.renrenex.android.service." +
            "FavouriteService.ADDED";

    public static final String RESULT_REMOVED = "uk.gov.renrenex.android.service." +
            "FavouriteService.REMOVED";

    public FavouriteService() {
        super("FavouriteService");
    }

    /**
     * Called to process incoming intents.
     *
     * @param intent The intent to be processed.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();
        // Switching on a String calls its hashCode, so an intent with no action throws
        // NullPointerException here instead of reaching the default branch.
        switch (action) {
            case ACTION_ADD:
                add(intent);
                break;
            case ACTION_REMOVE:
                remove(intent);
                break;
            default: throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Add the company represented by the intent to the favourites.
     * @param intent the intent containing the company details.
     */
    private void add(final Intent intent) {
        Bundle extras = intent.getExtras();
        String companyName = extras.getString(INTENT_KEY_COMPANY_NAME);
        String companyNumber = extras.getString(INTENT_KEY_COMPANY_NUMBER);

        ContentValues values = new ContentValues();

        values.put("name", companyName);
        values.put("number", companyNumber);

        // getLong returns 0 when the key is absent, so a missing due time fails the check below
        // and its column is left out of the row; a zero or negative value is left out in the same
        // way.
        Long accountsDue = extras.getLong(INTENT_KEY_ACCOUNTS_DUE_MILLISECONDS);

        if (accountsDue > 0) {
            // date is stored as seconds in the database
            accountsDue = Long.valueOf(accountsDue / 1000);
            // Integer division truncates, so 1,700,000,123,456 ms becomes 1,700,000,123 s, which
            // still fits in an int.
            Integer nextDue = accountsDue.intValue();
            values.put("accounts_due", nextDue);
        }

        Long returnsDue = extras.getLong(INTENT_KEY_RETURNS_DUE_MILLISECONDS);

        if (returnsDue > 0) {
            // date is stored as seconds in the database
            returnsDue = Long.valueOf(returnsDue / 1000);
            Integer nextDue = returnsDue.intValue();
            values.put("returns_due", nextDue);
        }

        Long confirmationStatementDue =
                extras.getLong(INTENT_KEY_CONFIRMATION_STATEMENT_DUE_MILLISECONDS);

        if (confirmationStatementDue > 0) {
            // date is stored as seconds in the database
            confirmationStatementDue = Long.valueOf(confirmationStatementDue / 1000);
            Integer nextDue = confirmationStatementDue.intValue();
            values.put("confirmation_statements", nextDue);
        }

        ContentResolver contentResolver = getContentResolver();
        // The insert runs before the broadcast and its returned URI is not read, so the broadcast
        // goes out whatever the provider did with the row.
        contentResolver.insert(CHContentProvider.FAV_CONTENT_URI, values);

        broadcastFavouriteAddedIntent(companyNumber);
    }

    private void broadcastFavouriteAddedIntent(String companyNumber) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(RESULT_ADDED);
        broadcastIntent.putExtra(INTENT_KEY_COMPANY_NUMBER, companyNumber);

        sendBroadcast(broadcastIntent);
    }

    /**
     * Remove the company represented by the intent from the favourites.
     * @param intent the intent representing the company to remove.
     */
    private void remove(final Intent intent) {
        String companyNumber = intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);

        String selection = "number = ?";
        // The company number is bound as a selection argument, not joined into the string, and
        // every row with that number is deleted.
        String[] selectionArgs = { companyNumber };

        ContentResolver contentResolver = getContentResolver();
        contentResolver.delete(CHContentProvider.FAV_CONTENT_URI, selection, selectionArgs);

        // The deleted-row count is not read, so the broadcast is sent even when no row matched.
        broadcastFavouriteRemovedIntent(companyNumber);
    }

    private void broadcastFavouriteRemovedIntent(String companyNumber) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(RESULT_REMOVED);
        broadcastIntent.putExtra(INTENT_KEY_COMPANY_NUMBER, companyNumber);

        sendBroadcast(broadcastIntent);
    }
}
