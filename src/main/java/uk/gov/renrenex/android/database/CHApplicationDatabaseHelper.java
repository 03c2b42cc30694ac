/*
 * Opens the app's SQLite database file and hands creation and upgrade of its four tables to each
 * table class's static methods. Android calls onCreate when the file is first made and onUpgrade
 * when the stored version is below DATABASE_VERSION.
 */
package uk.gov.renrenex.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper class.
 */
public class CHApplicationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database name.
     */
    private static final String DATABASE_NAME = "chappdatabase.db";
    /**
     * Database version. 
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Constructs the Database handler.
     * 
     * @param context
     *            - The context for the part of the application used.
     */
    public CHApplicationDatabaseHelper(Context context) {
        // A null cursor factory gives the default cursor; raising the version makes the next open
        // call onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        RecentCompanyTable.onCreate(database);
        CompanyTable.onCreate(database);
        FavouriteTable.onCreate(database);
        ParameterTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each table's onUpgrade drops and recreates its table, so an upgrade empties all four
        // tables.
        RecentCompanyTable.onUpgrade(database, oldVersion, newVersion);
        CompanyTable.onUpgrade(database, oldVersion, newVersion);
        FavouriteTable.onUpgrade(database, oldVersion, newVersion);
        ParameterTable.onUpgrade(database, oldVersion, newVersion);
    }
}
