package uk.gov.renrenex.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Table used to hold simple parameters. 
 */
public class ParameterTable {

    /** Table name. */
    public static final String TABLE_PARAMETERS = "parameter";

    /** ID parameter table column. */
    public static final String COLUMN_ID = BaseColumns._ID;
    /** Parameter name table column. */
    public static final String COLUMN_NAME = "param_name";
    /** Parameter value table column. */
    public static final String COLUMN_VALUE = "param_value";

    /** Query to create the parameter table. */
    private static final String CREATION_STATEMENT = "create table " + TABLE_PARAMETERS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_NAME
            + " text not null, " + COLUMN_VALUE + " text );"; 

    /**
     * Responsible for creating the table within the application database.
     * 
     * @param database
     *            The database in which to create this parameter table.
     */
    public static void onCreate(SQLiteDatabase database) {
        // There is no "if not exists", so this runs only on a new database or after the drop in
        // onUpgrade. param_name is required and param_value may be null.
        database.execSQL(CREATION_STATEMENT);

    }

    /**
     * Responsible for upgrading the parameter table within the application database.
     * 
     * @param database
     *            The database in which to upgrade this parameter table.
     * @param oldVersion
     *            The database version before the upgrade.
     * @param newVersion
     *            The database version after the upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The drop precedes the create so the create does not fail. Every parameter row is lost on
        // each upgrade.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAMETERS);
        onCreate(database);
    }

    /**
     * Helper method which retrieves the columns within the parameter table.
     * 
     * @return A list of the different columns within it.
     */
    public static String[] getAllColumns() {
        // These names must match the create statement, since the provider rejects projection
        // columns outside this list.
        return new String[] {COLUMN_ID, COLUMN_NAME, COLUMN_VALUE};
    }

}
