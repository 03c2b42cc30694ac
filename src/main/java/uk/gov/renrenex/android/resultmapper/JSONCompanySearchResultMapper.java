/*
 * Maps a JSON search response into a list of CompanySummary objects, each holding the status,
 * number and title of one item. initialiseJSONObjects parses the text and caches the root, its
 * error object and its items array in fields, which getCompanySummaries then reads, so the two
 * must run in that order on the same instance.
 */
package uk.gov.renrenex.android.resultmapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.CompanyStatus;
import uk.gov.renrenex.android.domain.CompanySummary;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * A mapper for CompanySearchResults entailing mapping JSON output to a List<CompanySummary> POJO.
 */
public class JSONCompanySearchResultMapper
    extends AbstractJSONResultMapper implements CompanySearchResultMapper {

    private static final String ERROR_KEY = "error";
    private static final String ITEMS_KEY = "items";
    private static final String STATUS_KEY = "company_status";
    private static final String COMPANY_NUMBER_KEY = "company_number";
    private static final String COMPANY_NAME_KEY = "title";
    /**
     * One shared list instance, returned by every call that finds an error object.
     */
    private static final List<CompanySummary> EMPTY_LIST = new ArrayList<CompanySummary>();
    private static final String DESCRIPTION_VALUES_KEY = "description_values";

    private JSONObject root = null;
    private JSONObject error = null;
    private JSONArray items = null;

    @Override
    public List<CompanySummary> getCompanySummaries(String json) throws MappingException {
        initialiseJSONObjects(json);
        List<CompanySummary> summaries;
        // An error object takes priority: any items present alongside it are ignored and the
        // shared empty list is returned.
        if (error != null) {
            summaries = EMPTY_LIST;
        } else {
            summaries = new ArrayList<CompanySummary>();
            // With no error object and no items, as when nothing matches, the list stays empty.
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject object = getArrayObject(items, i);
                CompanySummary summary = new CompanySummary();
                String status = getString(object, STATUS_KEY);
                // An item without company_status is reported with the ACTIVE status name.
                if (status == null) {
                    status = CompanyStatus.ACTIVE.getName();
                }
                String companyNumber = getString(object, COMPANY_NUMBER_KEY);
                String companyName = getString(object, COMPANY_NAME_KEY);
                summary.setStatus(status);
                summary.setNumber(companyNumber);
                summary.setName(companyName);
                summaries.add(summary);
            }
        }

        return summaries;
    }

    /**
     * Each successful call overwrites all three fields, so the mapper reflects only the latest
     * response; invalid JSON surfaces as a MappingException carrying the parser message.
     */
    protected void initialiseJSONObjects(String json) throws MappingException {
        try {
            root = new JSONObject(json);
            error = getError();
            items = getItems();
        } catch (JSONException e) {
            String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    private JSONObject getError() {
        return getObject(root, ERROR_KEY);
    }

    private JSONArray getItems() {
        return getArrayFromObject(root, ITEMS_KEY);
    }

    private String getStatus(JSONObject object) {
        String status = getString(object, STATUS_KEY);
        if (status == null) {
            status = CompanyStatus.ACTIVE.getName();
        }

        return status;
    }

}
