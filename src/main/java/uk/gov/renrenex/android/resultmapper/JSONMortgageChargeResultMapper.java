/*
 * Maps Companies House charge JSON into MortgageChargeList summaries and MortgageChargeDetail
 * records. getMortgageSummary reads the three counts, works out the outstanding count and turns
 * each "items" entry into a list item. getMortgageDetail reuses populateMortgageListItem on the
 * root object to fill in the common fields, then adds dates, transactions, secured and particulars
 * descriptions, and the names of persons entitled. Both public entry points wrap any JSONException
 * in a MappingException, and all date fields share one yyyy-MM-dd format.
 */
package uk.gov.renrenex.android.resultmapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.MortgageChargeDetail;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.domain.MortgageChargeListItem;
import uk.gov.renrenex.android.domain.MortgageChargeTransaction;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Maps a JSON response (retrieved from the Companies House Public Data API) to a List of
 * MortgageCharges nested within a MortgageChargeList. Refer to {@link AbstractJSONResultMapper} for
 * an example of other similar mappings.
 */
public class JSONMortgageChargeResultMapper extends AbstractJSONResultMapper implements MortgageChargeResultMapper{

    /**
     * Keys used for parsing json in JSONMortgageChargeResultMapper
     */
    private static final String ITEMS_KEY                  = "items";
    private static final String STATUS_KEY                 = "status";
    private static final String SATISFIED_ON_DATE_KEY      = "satisfied_on";
    private static final String LINKS_KEY                  = "links";
    private static final String SELF_KEY                   = "self";
    private static final String CLASSIFICATION_KEY         = "classification";
    private static final String DESCRIPTION_KEY            = "description";
    private static final String TOTAL_COUNT_KEY            = "total_count";
    private static final String SATISFIED_COUNT_KEY        = "satisfied_count";
    private static final String PART_SATISFIED_COUNT_KEY   = "part_satisfied_count";
    private static final String CREATED_ON_DATE_KEY        = "created_on";
    private static final String DELIVERED_ON_DATE_KEY      = "delivered_on";
    private static final String TRANSACTIONS_KEY           = "transactions";
    private static final String SECURED_DETAILS_KEY        = "secured_details";
    private static final String PARTICULARS_KEY            = "particulars";
    private static final String PERSONS_ENTITLED_KEY       = "persons_entitled";
    private static final String NAME_KEY                   = "name";
    private static final String FILING_TYPE_KEY            = "filing_type";
    private static final String FILING_KEY                 = "filing";

    /**
     * Used for satisfied_on, created_on and delivered_on, both on charges and on transactions, in
     * every call on this mapper.
     */
    private static final DateFormat DATE_FORMAT              = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public MortgageChargeList getMortgageSummary(final String jsonString) throws MappingException {
        // Created before the try so that the counts and the items both go onto one object, which
        // is returned only if parsing completes.
        final MortgageChargeList mortgageChargeList = new MortgageChargeList();
        try {
            JSONObject root = new JSONObject(jsonString);
            Integer total = getInteger(root,TOTAL_COUNT_KEY);
            Integer satisfied = getInteger(root,SATISFIED_COUNT_KEY);
            Integer partSatisfied = getInteger(root,PART_SATISFIED_COUNT_KEY);
            // Outstanding is whatever remains after fully and partly satisfied charges are taken
            // out; for example total 10, satisfied 4 and partly satisfied 1 give 5 outstanding.
            // The three values are unboxed for the subtraction.
            Integer outstanding = total - satisfied - partSatisfied;
            mortgageChargeList.setCharges(total);
            mortgageChargeList.setSatisfied(satisfied);
            mortgageChargeList.setPartSatisfied(partSatisfied);
            mortgageChargeList.setOutstanding(outstanding);
            // Each entry in "items" is mapped into a new MortgageChargeListItem in array order;
            // only the status, satisfied date, self link and classification are filled here.
            JSONArray jsonCharges = getArrayFromObject(root, ITEMS_KEY);
            List<MortgageChargeListItem> items = new ArrayList<MortgageChargeListItem>();
            for (int x = 0; x < jsonCharges.length(); x++) {
                JSONObject jsonCharge = jsonCharges.getJSONObject(x);
                items.add(populateMortgageListItem(jsonCharge,new MortgageChargeListItem()));
            }
            mortgageChargeList.setItems(items);
        } catch (JSONException e) {
            final String message = e.getMessage();
            throw new MappingException(message, e);
        }
        return mortgageChargeList;

    }

    /**
     * Fills the given item in place and returns that same object, which lets getMortgageDetail
     * pass in a MortgageChargeDetail and cast the result back.
     */
    public MortgageChargeListItem populateMortgageListItem(JSONObject json, MortgageChargeListItem item)
    throws JSONException {
        String statusKey = getString(json,STATUS_KEY);
        // The raw status code is stored as its MORTGAGE_STATUS description.
        item.setStatus(ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.MORTGAGE_STATUS, statusKey));
        item.setSatisfiedOnDate(getDate(json, SATISFIED_ON_DATE_KEY, DATE_FORMAT));
        JSONObject links = getObject(json,LINKS_KEY);
        if(links != null){
            // Uses JSONObject.getString directly, so a "links" object without "self" throws a
            // JSONException, which the public callers turn into a MappingException.
            item.setSelfLink(links.getString(SELF_KEY));
        }
        JSONObject classification = getObject(json,CLASSIFICATION_KEY);
        if (classification != null){
            // Same strict read as the self link: a "classification" object must contain
            // "description", or a JSONException is thrown.
            item.setClassificationDescription(classification.getString(DESCRIPTION_KEY));
        }
        return item;
    }

    @Override
    public MortgageChargeDetail getMortgageDetail(final String jsonString) throws MappingException {
        try {
            JSONObject root = new JSONObject(jsonString);
            // The cast holds because populateMortgageListItem returns the very object passed in,
            // here a new MortgageChargeDetail.
            MortgageChargeDetail detail = (MortgageChargeDetail) populateMortgageListItem(root,new MortgageChargeDetail());
            detail.setCreatedOnDate(getDate(root,CREATED_ON_DATE_KEY,DATE_FORMAT));
            detail.setDeliveredOnDate(getDate(root,DELIVERED_ON_DATE_KEY,DATE_FORMAT));
            // Transactions and persons entitled are optional; when the array is absent the
            // matching setter is never called, so the field keeps its default.
            JSONArray jsonTransactions = getArray(root,TRANSACTIONS_KEY);
            if (jsonTransactions != null) {
                detail.setTransactions(getTransactions(jsonTransactions));
            }
            JSONObject securedDetails = getObject(root,SECURED_DETAILS_KEY);
            // The amount secured and the short particulars both come from a "description" key,
            // each inside its own optional object.
            if (securedDetails != null){
                detail.setAmountSecuredDescription(getString(securedDetails,DESCRIPTION_KEY));
            }
            JSONObject shortParticulars = getObject(root,PARTICULARS_KEY);
            if (shortParticulars != null){
                detail.setShortParticularsDescription(getString(shortParticulars,DESCRIPTION_KEY));
            }
            JSONArray jsonPersonsEntitled = getArray(root,PERSONS_ENTITLED_KEY);
            if (jsonPersonsEntitled != null){
                detail.setPersonsEntitledNames(getPersonsEntitled(jsonPersonsEntitled));
            }
            return detail;
        } catch (JSONException e) {
            final String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    /**
     * Builds one MortgageChargeTransaction per array entry, keeping the order, from its delivered
     * date, filing type description and filing link.
     */
    private List<MortgageChargeTransaction> getTransactions(JSONArray transactions)
    throws JSONException{
        List<MortgageChargeTransaction> mortgageTransactions = new ArrayList<MortgageChargeTransaction>();
        for (int x = 0; x < transactions.length(); x++){
            JSONObject transaction = transactions.getJSONObject(x);
            MortgageChargeTransaction mortgageTransaction = new MortgageChargeTransaction();
            mortgageTransaction.setDeliveredOn(getDate(transaction,DELIVERED_ON_DATE_KEY,DATE_FORMAT));
            String filingTypeKey = getString(transaction,FILING_TYPE_KEY);
            // A transaction without "filing_type" keeps the default filing type rather than having
            // the enumeration look up a null code.
            if(filingTypeKey != null){
                mortgageTransaction.setFilingType(ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.MORTGAGE_FILING_TYPE, filingTypeKey));
            }
            JSONObject links = getObject(transaction,LINKS_KEY);
            if(links != null){
                mortgageTransaction.setFilingLink(getString(links,FILING_KEY));
            }
            mortgageTransactions.add(mortgageTransaction);
        }
        return mortgageTransactions;
    }

    /**
     * Collects the "name" of each persons_entitled entry into a plain string list, in array order.
     */
    private List<String> getPersonsEntitled(JSONArray personsEntitled)
    throws JSONException{
        List<String> mortgagePersonsEntitled = new ArrayList<String>();
        for (int x = 0; x < personsEntitled.length(); x++){
            JSONObject jsonName = personsEntitled.getJSONObject(x);
            if(jsonName != null){
                mortgagePersonsEntitled.add(getString(jsonName,NAME_KEY));
            }
        }
        return mortgagePersonsEntitled;
    }

}
