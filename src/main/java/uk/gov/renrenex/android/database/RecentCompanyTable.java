package uk.gov.renrenex.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Database table to hold onto a recent company searches.
 */
public class RecentCompanyTable {

    /** Table Name. */
    public static final String TABLE_RECENT_COMPANY = "recent_companies";

    /** ID table column. */
    public static final String COLUMN_ID = BaseColumns._ID;
    /** Time stamp table column. */
    public static final String COLUMN_TIMESTAMP = "timestamp";
    /** Company number table column. */
    public static final String COLUMN_COMPANY_NUMBER = "company_number";
    /** Company name table column. */
    public static final String COLUMN_COMPANY_NAME = "company_name";
    /** Trading company status table column. */
    public static final String COLUMN_TRADING_STATUS = "trading_status";

    /** Number of recent company entries to hold onto. */
    public static final long MAX_THRESHOLD = 10;

    /** Query to create the recent company table. */
    private static final String CREATION_STATEMENT = "create table " + TABLE_RECENT_COMPANY + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_COMPANY_NUMBER
            + " text not null," + COLUMN_COMPANY_NAME + " text not null, " + COLUMN_TRADING_STATUS + " text, " + COLUMN_TIMESTAMP + " integer not null );"; 

    /**
     * Responsible for creating the table within the application database.
     * 
     * @param database
     *            The database in which to create this recent company table.
     */
    public static void onCreate(SQLiteDatabase database) {
        // There is no "if not exists", so this runs only when the table is absent. Inserts must
        // supply company_number, company_name and timestamp, as they are "not null".
        database.execSQL(CREATION_STATEMENT);

    }

    /**
     * Responsible for upgrading the recent company table within the application database.
     * 
     * @param database
     *            The database in which to upgrade this recent company table.
     * @param oldVersion
     *            The database version before the upgrade.
     * @param newVersion
     *            The database version after the upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The table is dropped before onCreate so the create can succeed. Recent entries are
        // discarded on every version change.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_COMPANY);
        onCreate(database);

    }

    /**
     * Helper method which retrieves the columns within the recent company table.
     * 
     * @return A list of the different columns within it.
     */
    public static String[] getAllColumns() {
        // The order follows the create statement, with timestamp last, not the field declarations.
        // The provider rejects projection columns that are not listed here.
        return new String[] {COLUMN_ID, COLUMN_COMPANY_NUMBER, COLUMN_COMPANY_NAME, COLUMN_TRADING_STATUS, COLUMN_TIMESTAMP};
    }
}
