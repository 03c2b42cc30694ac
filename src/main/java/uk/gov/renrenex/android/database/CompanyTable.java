package uk.gov.renrenex.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database table to hold information about a specific company.
 */
public class CompanyTable {

    /** Table name. */
    public static final String TABLE_COMPANY = "company";

    /** ID table column. */
    public static final String COLUMN_ID = BaseColumns._ID;
    /** Company number table column. */
    public static final String COLUMN_NUMBER = "number";
    /** Company name table column. */
    public static final String COLUMN_NAME = "name";
    /** Company state table column. */
    public static final String COLUMN_STATE = "state";
    /** Company failed table column. */
    public static final String COLUMN_FAILED = "failed";
    /** Company retrieved data table column. */
    public static final String COLUMN_RETRIEVED = "retrieved";

    /** Query to create the company table. */
    private static final String CREATION_STATEMENT = "create table " + TABLE_COMPANY + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NUMBER
            + " text not null," + COLUMN_NAME + " text not null, " + COLUMN_STATE + " text," + COLUMN_FAILED + " text," + COLUMN_RETRIEVED + " integer);"; 

    /**
     * Responsible for creating the table within the application database.
     * 
     * @param database
     *            The database in which to create this company table.
     */
    public static void onCreate(SQLiteDatabase database) {
        // "create table" has no "if not exists", so this must run only when the table is absent:
        // on a new database or right after a drop.
        database.execSQL(CREATION_STATEMENT);
    }

    /**
     * Responsible for upgrading the company table within the application database.
     * 
     * @param database
     *            The database in which to upgrade this company table.
     * @param oldVersion
     *            The database version before the upgrade.
     * @param newVersion
     *            The database version after the upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop must come before onCreate, or the create statement would fail on the existing
        // table. The version numbers are not consulted, so every upgrade empties this table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        onCreate(database);
    }

    /**
     * Helper method which retrieves the columns within the comapny table.
     * 
     * @return A list of the different columns within it.
     */
    public static String[] getAllColumns() {
        // The names must match CREATION_STATEMENT. The content provider rejects any projection
        // column that is not in this list.
        return new String[] {COLUMN_ID, COLUMN_NUMBER, COLUMN_NAME, COLUMN_STATE, COLUMN_FAILED, COLUMN_RETRIEVED};
    }

}
