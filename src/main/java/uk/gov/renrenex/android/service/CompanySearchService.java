/*
 * Runs one of three kinds of work chosen by the intent action. A remote company search returns its
 * mapped CompanySummary list to the caller's ResultReceiver. The other two actions save a company
 * to, or clear, the recent-companies table behind CHContentProvider.RECENT_CONTENT_URI. Searches
 * fetch JSON with JSONCompanySearchRetriever and map it with JSONCompanySearchResultMapper, and
 * retrieval or mapping exceptions become failure result codes. Saving keeps the recent list
 * bounded: new companies are inserted until the row count reaches
 * RecentCompanyTable.MAX_THRESHOLD, after which each new one overwrites the row with the oldest
 * timestamp.
 */
package uk.gov.renrenex.android.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.database.RecentCompanyTable;
import uk.gov.renrenex.android.domain.CompanySummary;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.CompanySearchResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONCompanySearchResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONCompanySearchRetriever;

public class CompanySearchService extends AbstractService {
	public static final String TAG = "CompanySearchService";
	
	public static final String SEARCH_ACTION = "uk.gov.renrenex.android.service.CompanySearchService.SEARCH";
    public static final String SAVE_RECENT_ACTION = "uk.gov.renrenex.android.service.CompanySearchService.SAVE_RECENT";
    public static final String DELETE_RECENTS_ACTION = "uk.gov.renrenex.android.service.CompanySearchService.DELETE_RECENTS";
    
    public static final String INTENT_KEY_RECENT_COMPANY = "recentCompany";
    
    public CompanySearchService() {
        super(TAG);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        
        // Switching on a String throws NullPointerException when the action is null; an unknown
        // non-null action throws IllegalArgumentException.
        switch (action) {
        case SEARCH_ACTION:
            search(intent);
            break;
        case SAVE_RECENT_ACTION:
            saveRecents(intent);
            break;
        case DELETE_RECENTS_ACTION:
            deleteAllRecents();
            break;
        default:
            throw new IllegalArgumentException("Unknown action specified: " + action);        
        }
    }
    
    private void search(Intent intent) {
        // The search term is read as is, so an absent extra reaches the retriever as null.
        String searchTerm = intent.getStringExtra(INTENT_KEY_SEARCH_STRING);
        findCompanies(searchTerm, null, intent);
    }

    private void findCompanies(String searchTerm, QueryCriteria queryCriteria, Intent intent) {
        try {
                JSONCompanySearchRetriever companySearchRetriever = new JSONCompanySearchRetriever(searchTerm);
                String json = companySearchRetriever.retrieve();
                CompanySearchResultMapper companySearchResultMapper = new JSONCompanySearchResultMapper();
                List<CompanySummary> result = companySearchResultMapper.getCompanySummaries(json);
                returnResultToReceiver(result, intent);
        } catch (MappingException mappingException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);
        } catch (ServiceTimeoutException serviceTimeoutException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException networkException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException webServiceException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }
    
    private void returnResultToReceiver(List<CompanySummary> searchResult, Intent intent) {
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                // The mapper's list must be an ArrayList or this cast throws ClassCastException.
                // Its elements are stored as Parcelables under the key declared in
                // AbstractService.
                bundle.putParcelableArrayList(SEARCH_RESULT_BUNDLE_KEY, (ArrayList<CompanySummary>) searchResult);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
    
    private void saveRecents(Intent intent) {
        // The recentCompany extra is required; company is used below without a null check.
        CompanySummary company = intent.getExtras().getParcelable(INTENT_KEY_RECENT_COMPANY);

        ContentValues values = new ContentValues();
        values.put("company_name", company.getName());
        values.put("company_number", company.getNumber());
        values.put("trading_status", company.getStatus());
        // This save time is the column the oldest-row replacement below orders entries by.
        values.put("timestamp", System.currentTimeMillis());

        String[] result_cols = new String[] { "_id" };

        ContentResolver contentResolver = getContentResolver();

        // The first query counts every recent row. That count decides both whether a duplicate
        // lookup is needed and whether the table has reached its limit.
        Cursor results = contentResolver.query(CHContentProvider.RECENT_CONTENT_URI, result_cols, null, null, null);

        long rowCount = results.getCount();

        results.close();

        // Record does not exist yet
        boolean dorun = true;

        // An empty table cannot already hold the company, so the lookup by number is skipped.
        if (rowCount > 0) {

                String select = "company_number = ?";

                String[] selectArgs = { company.getNumber() };

                results = contentResolver.query(CHContentProvider.RECENT_CONTENT_URI, result_cols, select, selectArgs, null);
                
                // A matching row is left untouched, including its old timestamp.
                if (results.moveToNext()) {
                    dorun = false;
                }
                
                results.close();
        }

        if (dorun) {
            // Table full: replace the oldest entry
            if (rowCount >= RecentCompanyTable.MAX_THRESHOLD) {
                     // Example: when rowCount equals the threshold, the oldest row takes the new
                     // name, number, status and timestamp, so the count stays at the threshold
                     // instead of growing.
                     contentResolver.update(CHContentProvider.RECENT_CONTENT_URI, values,
                                     "timestamp = (select min(timestamp) from recent_companies)", null);
            }
            else {
                contentResolver.insert(CHContentProvider.RECENT_CONTENT_URI, values);
            }
        }
    }

    private void deleteAllRecents() {
        ContentResolver contentResolver = getContentResolver();
        // No selection or arguments are passed, so the provider receives an unrestricted delete on
        // the recent table.
        contentResolver.delete(CHContentProvider.RECENT_CONTENT_URI, null, null);
    }
}
