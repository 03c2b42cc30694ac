package uk.gov.renrenex.android.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import uk.gov.renrenex.android.database.CHApplicationDatabaseHelper;
import uk.gov.renrenex.android.database.CompanyTable;
import uk.gov.renrenex.android.database.FavouriteTable;
import uk.gov.renrenex.android.database.ParameterTable;
import uk.gov.renrenex.android.database.RecentCompanyTable;

/**
 * Providers access to the data stored within the application. Different types of data can be selected and manipulated. 
 */
public class CHContentProvider extends ContentProvider {

    /**
     * Internal identifiers for URI structure.
     */
    protected static final int ALL_RECENT = 10;
    /**
     * Each table has a collection code and a by-id code. The values only need to be distinct, and
     * all four lookup methods below switch on both codes of a pair.
     */
    protected static final int RECENT_BY_ID = 20;
    protected static final int ALL_PARAM = 30;
    protected static final int PARAM_BY_ID = 40;
    protected static final int ALL_COMP = 50;
    protected static final int COMP_BY_ID = 60;
    protected static final int ALL_FAV = 70;
    protected static final int FAV_BY_ID = 80;

    /**
     * Authority representing the company house application.
     */
    private static final String AUTHORITY = "uk.gov.renrenex.android.contentprovider.CH_APP";
    /**
     * Various paths for the different URI paths.
     */
    private static final String RECENT_BASE_PATH = "recent_companies";
    private static final String PARAM_BASE_PATH = "parameter";
    private static final String COMP_BASE_PATH = "companies";
    private static final String FAV_BASE_PATH = "favourites";

    /**
     * URIs for the flavour of application data that can be provided. 
     */
    public static final Uri RECENT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + RECENT_BASE_PATH);
    public static final Uri FAV_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + FAV_BASE_PATH);
    public static final Uri PARAM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PARAM_BASE_PATH);
    public static final Uri COMP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + COMP_BASE_PATH);

    /**
     * Mapper for matching data requests to different combinations of URI paths. This means the provider can tell the difference between the different 
     * types of data being requested, allowing the correct information to be returned. 
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The "/#" pattern matches only a numeric final segment. "companies/12" maps to
        // COMP_BY_ID, while "companies/abc" gives UriMatcher.NO_MATCH (-1).
        uriMatcher.addURI(AUTHORITY, RECENT_BASE_PATH, ALL_RECENT);
        uriMatcher.addURI(AUTHORITY, RECENT_BASE_PATH + "/#", RECENT_BY_ID);

        uriMatcher.addURI(AUTHORITY, PARAM_BASE_PATH, ALL_PARAM);
        uriMatcher.addURI(AUTHORITY, PARAM_BASE_PATH + "/#", PARAM_BY_ID);

        uriMatcher.addURI(AUTHORITY, COMP_BASE_PATH, ALL_COMP);
        uriMatcher.addURI(AUTHORITY, COMP_BASE_PATH + "/#", COMP_BY_ID);

        uriMatcher.addURI(AUTHORITY, FAV_BASE_PATH, ALL_FAV);
        uriMatcher.addURI(AUTHORITY, FAV_BASE_PATH + "/#", FAV_BY_ID);
    }

    /**
     * Underlying helper for interacting with the database. 
     */
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // getHelper is protected, so a subclass can return a different helper here.
        helper = getHelper();
        return false;
    }

    /**
     * Returns the SQLite database helper for interacting with the underlying database.  
     * 
     * @return The SQLite Database helper. 
     */
    protected SQLiteOpenHelper getHelper() {
        // Constructing the helper does not open the file. The database is created or upgraded on
        // the first getWritableDatabase call.
        return new CHApplicationDatabaseHelper(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Unmatched URIs give NO_MATCH, and the switch below rejects them with
        // IllegalArgumentException.
        int uriType = uriMatcher.match(uri);

        // The projection is validated before any SQL is built. A null projection means every
        // column and always passes.
        checkColumns(projection, uriType);

        // Set the table
        queryBuilder.setTables(getTable(uriType));

        switch (uriType) {
        case ALL_RECENT:
            break;
        case RECENT_BY_ID:
            // appendWhere is ANDed with any caller selection. For "recent_companies/3" the filter
            // is "_id=3", plus the caller's selection when one is given.
            queryBuilder.appendWhere(getIdColumn(uriType) + "=" + uri.getLastPathSegment());
            break;
        case ALL_PARAM:
            break;
        case PARAM_BY_ID:
            queryBuilder.appendWhere(getIdColumn(uriType) + "=" + uri.getLastPathSegment());
            break;
        case ALL_COMP:
            break;
        case COMP_BY_ID:
            queryBuilder.appendWhere(getIdColumn(uriType) + "=" + uri.getLastPathSegment());
            break;
        case ALL_FAV:
            break;
        case FAV_BY_ID:
            queryBuilder.appendWhere(getIdColumn(uriType) + "=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The first call here may run the helper's onCreate or onUpgrade.
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // The cursor is tied to the requested URI, so the notifyChange calls in insert, update and
        // delete can reach its observers.
        cursor.setNotificationUri(contentResolver, uri);

        return cursor;
    }

    /**
     * Checks if the columns listed are valid columns for the request being performed. A request may result in an exception if any of the columns requested 
     * fall outside the range of valid columns. 
     * 
     * @param projection
     *            - The columns being requested.
     * @param uriType
     *            - The type of request.
     */
    private void checkColumns(String[] projection, int uriType) {
        String[] available = getAllColumns(uriType);

        if (projection != null) {
            // Comparing as sets means order and duplicates are ignored. For example, {"name",
            // "name"} passes for companies.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // NO-OP.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stays null unless a row was written, because SQLiteDatabase.insert returns -1 on
        // failure.
        Uri newUri = null;
        // Map the URI so know where to place values.
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = helper.getWritableDatabase();
        long id = sqlDB.insert(getTable(uriType), null, values);

        // If successfully inserted. 
        if (id > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            // For the companies table and row 5 this gives "content://<authority>/companies/5",
            // which the by-id URIs match.
            newUri = Uri.parse("content://" + AUTHORITY + "/" + getBasePath(uriType) + "/" + id);
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = helper.getWritableDatabase();
        int rowsDeleted = 0;
        String id = null;
        switch (uriType) {
        case ALL_RECENT:
        case ALL_PARAM:
        case ALL_COMP:
        case ALL_FAV:
            // The caller's selection is passed through as is. A null selection deletes every row
            // in the table.
            rowsDeleted = sqlDB.delete(getTable(uriType), selection, selectionArgs);
            break;
        case RECENT_BY_ID:
        case PARAM_BY_ID:
        case COMP_BY_ID:
        case FAV_BY_ID:
            id = uri.getLastPathSegment();
            // With no extra selection only the id restricts the delete. Otherwise it becomes
            // "_id=7 and (<selection>)", with selectionArgs binding that selection's "?"
            // placeholders.
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = sqlDB.delete(getTable(uriType), getIdColumn(uriType) + "=" + id, null);
            } else {
                rowsDeleted = sqlDB.delete(getTable(uriType), getIdColumn(uriType) + "=" + id + " and (" + selection + ")", selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        // Observers are notified even when no row was deleted.
        contentResolver.notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = helper.getWritableDatabase();
        int rowsUpdated = 0;
        String id = null;
        switch (uriType) {
        case ALL_RECENT:
        case ALL_PARAM:
        case ALL_COMP:
        case ALL_FAV:
            // A null selection updates every row in the table.
            rowsUpdated = sqlDB.update(getTable(uriType), values, selection, selectionArgs);
            break;
        case RECENT_BY_ID:
        case PARAM_BY_ID:
        case COMP_BY_ID:
        case FAV_BY_ID:
            id = uri.getLastPathSegment();
            // The id filter is combined with any caller selection in the same way as in delete.
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = sqlDB.update(getTable(uriType), values, getIdColumn(uriType) + "=" + id, null);
            } else {
                rowsUpdated = sqlDB.update(getTable(uriType), values, getIdColumn(uriType) + "=" + id + " and (" + selection + ")", selectionArgs);
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Retrieves the appropriate table for the specific request.
     * 
     * @param uriType The type of request.
     * @return The table to be used.
     */
    protected String getTable(int uriType) {
        String tableName = null;
        // These four switches must list the same codes. A type with no case, such as NO_MATCH,
        // yields null.
        switch (uriType) {
        case ALL_RECENT:
        case RECENT_BY_ID:
            tableName = RecentCompanyTable.TABLE_RECENT_COMPANY;
            break;
        case ALL_PARAM:
        case PARAM_BY_ID:
            tableName = ParameterTable.TABLE_PARAMETERS;
            break;
        case ALL_COMP:
        case COMP_BY_ID:
            tableName = CompanyTable.TABLE_COMPANY;
            break;
        case ALL_FAV:
        case FAV_BY_ID:
            tableName = FavouriteTable.TABLE_FAVOURITE;
            break;
        }
        return tableName;
    }

    /**
     * Returns the ID column. The ID column may vary based on the request type.
     * 
     * @param uriType The request type.
     * @return The ID column.
     */
    protected String getIdColumn(int uriType) {
        String idColumn = null;
        switch (uriType) {
        case ALL_RECENT:
        case RECENT_BY_ID:
            idColumn = RecentCompanyTable.COLUMN_ID;
            break;
        case ALL_PARAM:
        case PARAM_BY_ID:
            // This is the same "_id" value that every table's COLUMN_ID holds.
            idColumn = BaseColumns._ID;
            break;
        case ALL_COMP:
        case COMP_BY_ID:
            idColumn = CompanyTable.COLUMN_ID;
            break;
        case ALL_FAV:
        case FAV_BY_ID:
            idColumn = FavouriteTable.COLUMN_ID;
            break;

        }
        return idColumn;
    }

    /**
     * Retrieves a list of all the columns that should be used.
     * 
     * @param uriType The request type.
     * @return The different columns that should be used.
     */
    protected String[] getAllColumns(int uriType) {
        String[] allColumns = null;
        switch (uriType) {
        case ALL_RECENT:
        case RECENT_BY_ID:
            allColumns = RecentCompanyTable.getAllColumns();
            break;
        case ALL_PARAM:
        case PARAM_BY_ID:
            allColumns = ParameterTable.getAllColumns();
            break;
        case ALL_COMP:
        case COMP_BY_ID:
            allColumns = CompanyTable.getAllColumns();
            break;
        case ALL_FAV:
        case FAV_BY_ID:
            allColumns = FavouriteTable.getAllColumns();
            break;
        }
        return allColumns;
    }

    /**
     * Base read path for the specific request.
     * 
     * @param uriType The request type.
     * @return The read path to be used.
     */
    protected String getBasePath(int uriType) {
        String basePath = null;
        switch (uriType) {
        case ALL_RECENT:
        case RECENT_BY_ID:
            basePath = RECENT_BASE_PATH;
            break;
        case ALL_PARAM:
        case PARAM_BY_ID:
            basePath = PARAM_BASE_PATH;
            break;
        case ALL_COMP:
        case COMP_BY_ID:
            basePath = COMP_BASE_PATH;
            break;
        case ALL_FAV:
        case FAV_BY_ID:
            basePath = FAV_BASE_PATH;
            break;
        }
        return basePath;
    }
}
