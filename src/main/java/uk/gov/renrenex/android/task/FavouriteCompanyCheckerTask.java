package uk.gov.renrenex.android.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import uk.gov.renrenex.android.contentprovider.CHContentProvider;

/**
 * Asynchronous task for querying the favourites database to determine whether
 * a company number is favourited or not.
 */
public class FavouriteCompanyCheckerTask extends AsyncTask<String, Void, Void> {
    /**
     * Interface for receiving the result of a favourites query.
     */
    public interface ResultReceiver {

        void companyIsFavourite();

        void companyIsNotFavourite();
    }

    /** Application context to determine the favourites database. */
    private final Context context;
    /** Receives the results of the query. */
    private ResultReceiver resultReceiver;
    /** Flag indicating whether the company is a favourite or not. */
    private boolean isFavourite = false;

    /**
     * Create a task with the specified context and interface
     * implementer.
     *
     * @param context Application context.
     * @param resultReceiver Implementer of {@code ResultReceiver}.
     */
    public FavouriteCompanyCheckerTask(final Context context,
            final ResultReceiver resultReceiver) {
        this.context = context;
        this.resultReceiver = resultReceiver;
    }

    @Override
    protected Void doInBackground(final String... numbers) {
        // The query binds exactly one number, so zero or several arguments are rejected rather
        // than quietly using only the first.
        if (numbers.length != 1) {
            throw new IllegalArgumentException(
                    "A single company number is expected");
        }

        // Without a context there is no resolver, and the task ends without calling either
        // receiver method.
        if (context != null) {
            final String number = numbers[0];
            final ContentResolver contentResolver = context
                    .getContentResolver();
            final String[] projection = {
                "_id"
            };
            final String[] selectionArgs = {
                number
            };
            final Cursor cursor = contentResolver.query(
                    CHContentProvider.FAV_CONTENT_URI, projection,
                    "number = ?", selectionArgs, null);
            // On an empty cursor moveToFirst leaves the position after the last row, so
            // isAfterLast is true exactly when no favourite matches.
            cursor.moveToFirst();
            isFavourite = !cursor.isAfterLast();
            cursor.close();
            // The result reaches the receiver through onProgressUpdate on the UI thread, which
            // reads isFavourite, so the flag must be set before this call.
            publishProgress();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Void... values) {
        // The receiver can be replaced or cleared while the query runs; a null receiver drops the
        // result.
        if (resultReceiver != null) {
            if (isFavourite) {
                resultReceiver.companyIsFavourite();
            } else {
                resultReceiver.companyIsNotFavourite();
            }
        }
    }

    /**
     * Sets the {@code ResultReceiver} for this task.
     *
     * @param resultReceiver The {@code ResultReceiver} for this task.
     */
    public void setResultReceiver(final ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

}
