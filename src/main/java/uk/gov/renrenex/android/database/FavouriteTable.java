package uk.gov.renrenex.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database table to hold onto a favourite company.
 */
public class FavouriteTable {

    /** Table name. */
    public static final String TABLE_FAVOURITE = "favourite";

    /** ID table column. */
    public static final String COLUMN_ID = BaseColumns._ID;
    /** Company number table column. */
    public static final String COLUMN_NUMBER = "number";
    /** Company name table column. */
    public static final String COLUMN_NAME = "name";
    /** Returns due table column. */
    public static final String COLUMN_RETURNS_DUE = "returns_due";
    /** Accounts due table column. */
    public static final String COLUMN_ACCOUNTS_DUE = "accounts_due";
    /** Confirmation statements table column. */
    public static final String COLUMN_CONFIRMATION_STATEMENTS = "confirmation_statements";

    /** Query to create the favourite table. */
    private static final String CREATION_STATEMENT = "create table " + TABLE_FAVOURITE + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NUMBER
            + " text not null, " + COLUMN_NAME + " text not null, " + COLUMN_ACCOUNTS_DUE + " integer, " + COLUMN_RETURNS_DUE + " integer, " + COLUMN_CONFIRMATION_STATEMENTS + " integer);"; 

    /**
     * Responsible for creating the table within the application database.
     * 
     * @param database
     *            The database in which to create this favourite table.
     */
    public static void onCreate(SQLiteDatabase database) {
        // This fails if the table already exists, so it is called only on a new database or after
        // the drop in onUpgrade.
        database.execSQL(CREATION_STATEMENT);
    }

    /**
     * Responsible for upgrading the favourite table within the application database.
     * 
     * @param database
     *            The database in which to upgrade this favourite table.
     * @param oldVersion
     *            The database version before the upgrade.
     * @param newVersion
     *            The database version after the upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop comes first so that onCreate can succeed. Stored favourites are lost on every
        // upgrade, whatever the versions.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        onCreate(database);
    }

    /**
     * Helper method which retrieves the columns within the favourite table.
     * 
     * @return A list of the different columns within it.
     */
    public static String[] getAllColumns() {
        // The order follows the create statement (accounts_due before returns_due), not the field
        // declarations. The provider accepts only these names in a projection.
        return new String[] {COLUMN_ID, COLUMN_NUMBER, COLUMN_NAME, COLUMN_ACCOUNTS_DUE, COLUMN_RETURNS_DUE, COLUMN_CONFIRMATION_STATEMENTS};
    }
}
