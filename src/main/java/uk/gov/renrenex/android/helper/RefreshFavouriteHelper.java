package uk.gov.renrenex.android.helper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.application.CHApplication;
import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.domain.Accounts;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.Returns;
import uk.gov.renrenex.android.service.CompanyService;
import uk.gov.renrenex.android.service.ParameterService;
import uk.gov.renrenex.android.utilities.DateUtilities;
import uk.gov.renrenex.android.utilities.ToastUtilities;

/**
 * 
 * Provides functions common to a number of activity classes that are required
 * to refresh the favourite companies that are held on the device.
 * 
 * 
 */
public class RefreshFavouriteHelper {
    
    /**
     * Any of these may be null. Only isRefreshOfFavouritesRequired checks all three before use.
     */
    private ContentResolver contentResolver;
    private Context context;
    private Application application;
    
    /**
     * Constructor
     * 
     * @param contentResolver 
     * @param context 
     * @param application 
     */
    public RefreshFavouriteHelper(ContentResolver contentResolver,
            Context context, Application application) {
        
        this.contentResolver = contentResolver;
        this.context = context;
        this.application = application;
        
    }
    /**
     * Returns a parm value from the parameter table, for the name supplied by
     * parm name.
     * 
     * @param paramName
     * @return
     */
    public String getParameter(final String paramName) {
        
        String whereClause = "param_name" + " = ?";
        
        Cursor companyCursor = contentResolver.query(
                CHContentProvider.PARAM_CONTENT_URI,
                new String[] { "param_value" },
                whereClause, new String[] { paramName }, null);
        
        try {
            if ((companyCursor != null) && (companyCursor.getCount() > 0)) {

                // Only the first matching row is read if a name occurs more than once.
                companyCursor.moveToNext();

                String parmValue = companyCursor.getString(companyCursor
                        .getColumnIndex("param_value"));

                // An empty stored value is reported as null, the same as a missing parameter.
                if (!TextUtils.isEmpty(parmValue)) {

                    return parmValue;

                }

            }

            return null;
        } finally {
            if (companyCursor != null) {
                companyCursor.close();
            }
        }
        
    }
    
    /**
     * Inserts or updates a parameter. If found will update the value of the
     * parameter else will insert a new value.
     * 
     * @param parmName
     * @param parmValue
     */
    public void insertOrUpdateParameter(String parmName, String parmValue) {
        
        // update returns the number of rows changed. Zero means no row has this name yet, so one
        // is inserted instead of adding a duplicate.
        if (updateParameter(parmName, parmValue) <= 0) {
            insertParameter(parmName, parmValue);
        }
        
    }
    
    /**
     * Inserts a new parameter into the parameter table.
     * 
     * @param parmName
     * @param parmValue
     */
    private void insertParameter(final String parmName, final String parmValue) {
        
        ContentValues parmValues = new ContentValues();
        parmValues.put("param_name", parmName);
        parmValues.put("param_value", parmValue);
        
        contentResolver.insert(CHContentProvider.PARAM_CONTENT_URI, parmValues);
        
    }
    
    /**
     * Updates an existing parameter in the parameter table.
     * 
     * @param parmName
     * @param parmValue
     */
    private int updateParameter(final String parmName, final String parmValue) {
        
        ContentValues parmValues = new ContentValues();
        parmValues.put("param_value", parmValue);
        
        String whereClause = "param_name" + " = ?";
        
        return contentResolver.update(CHContentProvider.PARAM_CONTENT_URI,
                parmValues, whereClause, new String[] { parmName });
        
    }
    
    /**
     * Kicks off a service call to refresh company data for the supplied list
     * of company numbers. Results are delivered via the supplied receiver.
     * 
     * @param companyNumberList
     *            The list of company numbers.
     * @param receiver
     *            The receiver of the data results.
     */
    public void callServiceToRefreshCompanyList(String[] companyNumberList,
            CHResultReceiver receiver) {
        
        Intent serviceIntent = new Intent(context, CompanyService.class);
        serviceIntent
                .setAction(CompanyService.ACTION_GET_COMPANY_REFRESH);
        serviceIntent.putExtra(CompanyService.INTENT_KEY_COMPANY_NUMBER_LIST, companyNumberList);
        serviceIntent.putExtra(CompanyService.INTENT_KEY_RESULT_RECEIVER, receiver);
        context.startService(serviceIntent);
        
    }
    
    /**
     * Query the favourites table and return the company numbers held, or null
     * if there are none.
     */
    public String[] getFavourites() {
        
        String[] companyIdList = null;
        
        Cursor cursor = contentResolver.query(
                CHContentProvider.FAV_CONTENT_URI,
                new String[] { "_id",
                        "number",
                        "accounts_due",
                        "returns_due" }, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0) {
            
            // The array is sized from the row count. getPosition is zero-based as moveToNext walks
            // from before the first row, so every slot 0 to count-1 is filled.
            companyIdList = new String[cursor.getCount()];
            
            while (cursor.moveToNext()) {
                
                String companyNumber = cursor.getString(cursor
                        .getColumnIndex("number"));
                
                companyIdList[cursor.getPosition()] = companyNumber;
            }
            
        }
        if (cursor != null) {
            cursor.close();
        }
        
        // Returns null, not an empty array, when there are no rows or the query returned no
        // cursor.
        return companyIdList;
    }
    
    /**
     * Update the values associated with companies held as favourites with data
     * provided.
     * 
     * @param companies
     *            Array of company objects.
     */
    public void updateFavourites(final ArrayList<Company> companies) {
        
        final Cursor cursor = contentResolver.query(
                CHContentProvider.FAV_CONTENT_URI, new String[] {
                        "_id",
                        "number",
                        "accounts_due",
                        "returns_due" }, null, null, null);
        
        for (Company company : companies) {
            
            // Loop through companies and their details
            ContentValues companyValues = new ContentValues();
            
            // A null due date leaves that stored column untouched rather than clearing it.
            Integer accountsDue = getAccountsDue(company);
            if (accountsDue != null) {
                companyValues.put("accounts_due",
                        accountsDue);
            }
            
            Integer returnsDue = getReturnsDue(company);
            if (returnsDue != null) {
                companyValues.put("returns_due",
                        returnsDue);
            }
            
            // The update is skipped when neither due date is known, since there is nothing to set.
            // It is also skipped when the favourites table is empty; the cursor serves only for
            // that check.
            if (companyValues.size() > 0 && cursor != null
                    && cursor.getCount() > 0) {
                
                // As at least one field has values...
                
                String whereClause = "number"
                        + " = ?";
                
                // Rows are matched by company number, so every favourite row with that number gets
                // the new values.
                contentResolver.update(CHContentProvider.FAV_CONTENT_URI,
                        companyValues, whereClause,
                        new String[] { String.valueOf(company.getNumber()) });
            }
            
        }
        if (cursor != null) {
            cursor.close();
        }
        
    }
    
    /**
     * Get the due date for accounts for the supplied company object.
     * 
     * @param company
     * @return
     */
    private Integer getAccountsDue(final Company company) {
        Integer dueDate = null;
        
        Accounts accounts = company.getAccounts();
        if (accounts != null) {
            
            Date nextDueDate = accounts.getNextDueDate();
            // Stored as whole seconds in an int. For example, 1,700,000,000,123 ms becomes
            // 1,700,000,000 s. Values above 2,147,483,647 seconds wrap when narrowed by intValue.
            if (nextDueDate != null) {
                /*
                 * Time values are being stored in the db in seconds i.e. millis
                 * divided by a thousand.
                 */
                dueDate = (Long.valueOf(nextDueDate.getTime() / 1000))
                        .intValue();
                
            }
            
        }
        
        return dueDate;
    }
    
    /**
     * Get the due date for returns for the supplied company object.
     * 
     * @param company
     * @return
     */
    private Integer getReturnsDue(final Company company) {
        Integer dueDate = null;
        
        Returns returns = company.getReturns();
        if (returns != null) {
            
            Date nextDueDate = returns.getNextDueDate();
            // Same seconds conversion and int range as the accounts due date.
            if (nextDueDate != null) {
                /*
                 * Time values are being stored in the db in seconds i.e. millis
                 * divided by a thousand.
                 */
                dueDate = (Long.valueOf(nextDueDate.getTime() / 1000))
                        .intValue();
                
            }
            
        }
        
        return dueDate;
    }
    
    /**
     * Retrieves the last time the favourites were refreshed.
     * 
     * @return The last refresh time, or null if none was stored.
     */
    public Date getLastRefreshDate() {
        
        // First check the application cache
        Date lastRefreshDate = getApplicationLastRefreshDate();
        
        // The application cache is read first, so the parameter table is parsed at most once per
        // session once a date has been cached.
        if (lastRefreshDate == null) {
            
            // Now check the (persisted) parameter store
            String lastRefresh = getParameter(ParameterService.LAST_REFRESH);
            
            // First run, or an empty stored value: today is stored, but null is still returned so
            // the caller sees a refresh as due.
            if (lastRefresh == null) {
                // Entry not found or never set. Save today's date; null is
                // returned.
                saveNewLastRefreshDate(DateUtilities.getStartOfToday());
            } else {
                // Retrieved from the persisted store so provide to caller
                try {
                    // The stored text is parsed with the same Constants.DATE_FORMAT that
                    // saveNewLastRefreshDate writes with, so the two must stay in step.
                    lastRefreshDate = Constants.DATE_FORMAT.parse(lastRefresh);
                    setApplicationLastRefreshDate(lastRefreshDate);
                } catch (ParseException exception) {
                    // An unparseable stored value is overwritten with today and treated like a
                    // missing one.
                    lastRefreshDate = null;
                    saveNewLastRefreshDate(DateUtilities.getStartOfToday());
                }
            }
        }
        // return found date or null
        return lastRefreshDate;
    }
    
    /**
     * Set the last time the favourites list was refreshed.
     * 
     * @param lastRefreshDate
     *            The last refresh time.
     */
    private void saveNewLastRefreshDate(Date lastRefreshDate) {
        
        // Save to the persisted store
        insertOrUpdateParameter(ParameterService.LAST_REFRESH,
                Constants.DATE_FORMAT.format(lastRefreshDate));
        
        // Also cache
        setApplicationLastRefreshDate(lastRefreshDate);
        
    }
    
    /**
     * Sets the last time the favourites were refreshed in the application cache
     * (as opposed to the parameter store).
     * 
     * @param lastRefreshDate
     *            Date of last refresh.
     */
    private void setApplicationLastRefreshDate(Date lastRefreshDate) {
        
        // With no application only the parameter table is written; the session cache is left
        // unset.
        if (application != null) {
            ((CHApplication) application).setLastRefreshDate(lastRefreshDate);
        }
        
    }
    
    /**
     * Retrieves the last refresh date from the application cache.
     * 
     * @return Date of last refresh or null if not set for this session.
     */
    private Date getApplicationLastRefreshDate() {
        // Unlike the setter there is no null check here, so application must be a non-null
        // CHApplication or the cast fails.
        return ((CHApplication) application).getLastRefreshDate();
    }
    
    /**
     * Returns whether or not a favourite refresh will be performed. True if a
     * refresh is due, false if a refresh has already been performed this date.
     * 
     * @return boolean
     */
    public boolean isRefreshOfFavouritesRequired() {
        boolean refreshDue = false;
        
        // If any dependency is null, no refresh is reported and nothing is stored.
        if (application != null && context != null && contentResolver != null) {
            
            Date lastRefreshDate = getLastRefreshDate();
            Date todaysDate = DateUtilities.getStartOfToday();
            
            // The stored date is normalised to the start of a day, so "before today" means the
            // last refresh was yesterday or earlier. A null date also counts as due, and on first
            // run getLastRefreshDate has already saved today and returned null.
            if (lastRefreshDate == null || lastRefreshDate.before(todaysDate)) {
                // Today is recorded before the refresh actually runs, so a refresh that later
                // fails is not retried until the next day.
                saveNewLastRefreshDate(todaysDate);
                refreshDue = true;
            }
        }
        
        return refreshDue;
    }
    
    /**
     * Shows a refresh error message
     */
    public void displayRefreshErrorMessage() {
        ToastUtilities.displayMessage(context,
                "Error updating favourites: values may be out of date");
    }
    
}
