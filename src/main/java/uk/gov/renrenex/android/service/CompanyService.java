/*
 * Serves three actions for company details, each run on the IntentService worker thread.
 * GET_COMPANY fetches one company's JSON and maps it to a Company. When the company's charges
 * indicator is true, it also loads mortgage charges through MortgageChargeService before sending
 * the Company. GET_COMPANY_REFRESH fetches a list of companies one by one with only filing dates
 * mapped, broadcasts a progress intent after each, and sends the whole list at the end. GET_JSON
 * sends the raw JSON string unmapped. Each result goes to the ResultReceiver under its own bundle
 * key, chosen by the returnResultToReceiver overload that the argument type selects.
 */
package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayList;

import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.CompanyDetailsResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONCompanyDetailsResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONCompanyDetailsRetriever;

public class CompanyService extends AbstractService {
	
	public static final String COMPANY_BUNDLE_KEY = "company";
	public static final String COMPANY_LIST_BUNDLE_KEY = "companyList";
	public static final String JSON_BUNDLE_KEY = "json";
	/**
	 * Used as the action of the progress broadcast, not as a bundle key.
	 */
	public static final String PROGRESS_KEY = "progress";

	public static final String ACTION_GET_COMPANY = "uk.gov.renrenex.android.service.CompanySearchService.GET_COMPANY";
	public static final String ACTION_GET_COMPANY_REFRESH = "uk.gov.renrenex.android.service.CompanySearchService.GET_COMPANY_REFRESH";
	public static final String ACTION_GET_JSON = "uk.gov.renrenex.android.service.CompanySearchService.GET_JSON";
	
	public static final String INTENT_KEY_COMPANY_NUMBER_LIST = "companyNumberList";

	public CompanyService() {
        super("CompanyService");
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        
        // A null action makes the String switch throw NullPointerException; any other unknown
        // action throws IllegalArgumentException.
        switch (action) {
        case ACTION_GET_COMPANY:
        	getCompany(intent);
            break;
        case ACTION_GET_COMPANY_REFRESH:
        	getCompanyForRefresh(intent);
            break;
        case ACTION_GET_JSON:
        	getCompanyDetailsInJSON(intent);
            break;
        default:
            throw new IllegalArgumentException("Unknown action specified: " + action);        
        }
	}
	
	private void getCompany(Intent intent) {
        try {
            // An IllegalArgumentException from the number check is not caught below, so the
            // receiver gets no code for a missing number.
            String companyNumber = getCompanyNumberFromIntent(intent);
            JSONCompanyDetailsRetriever retriever = new JSONCompanyDetailsRetriever(companyNumber);
            String json = retriever.retrieve();
            CompanyDetailsResultMapper companyResultMapper = new JSONCompanyDetailsResultMapper();
            Company company = companyResultMapper.getCompany(json);

            // If indicator set then retrieve mortgages
            if (Boolean.TRUE.equals(company.getChargesIndicator())) {
                // Boolean.TRUE.equals treats a null indicator as false. The charge service is
                // created directly and findCharges runs synchronously on this thread, so the
                // charges are in place before the Company is sent.
                MortgageChargeService mortgageChargeService = new MortgageChargeService();
                MortgageChargeList mortgageChargeList = mortgageChargeService.findCharges(companyNumber);
                company.setMortgageChargeList(mortgageChargeList);
            }

            returnResultToReceiver(company, intent);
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

    private void getCompanyForRefresh(Intent intent) {
        try {
                // The array extra is iterated without a null check, so an absent list throws
                // NullPointerException. An empty list sends an empty result with
                // RESULT_CODE_SUCCESS.
                String[] companyNumberList = intent.getStringArrayExtra(INTENT_KEY_COMPANY_NUMBER_LIST);
                ArrayList<Company> result = new ArrayList<Company>();

                // A failure on any company ends the loop, drops the companies gathered so far, and
                // sends only the failure code. Example: with three numbers and a timeout on the
                // second, one progress broadcast goes out, then RESULT_CODE_TIMEOUT_FAILURE.
                for (String companyNumber : companyNumberList) {

                        JSONCompanyDetailsRetriever retriever = new JSONCompanyDetailsRetriever(companyNumber);

                        String json = retriever.retrieve();
                        CompanyDetailsResultMapper companyResultMapper = new JSONCompanyDetailsResultMapper();
                        // Uses the filing-dates-only mapping and never loads charges, unlike
                        // getCompany.
                        Company company = companyResultMapper.getCompanyWithFilingDatesOnly(json);
                        result.add(company);
                        
                        // Notify caller that one of the entries has been retrieved
                        broadcastProgressIntent();
                }

                // Example: three numbers produce three progress broadcasts, followed by one
                // success carrying a three-element list in input order.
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
    
    private void broadcastProgressIntent() {
        // The broadcast carries no extras, so listeners can only count events, one per retrieved
        // company.
        Intent intent = new Intent();
        intent.setAction(PROGRESS_KEY);
        sendBroadcast(intent);
    }
    
	private void getCompanyDetailsInJSON(Intent intent) {
        try {
            String companyNumber = getCompanyNumberFromIntent(intent);
            JSONCompanyDetailsRetriever retriever =  new JSONCompanyDetailsRetriever(companyNumber);
            String json = retriever.retrieve();
            // No mapper runs on this path, so only the retriever's exception types are caught.
            returnResultToReceiver(json,intent);
        } catch (ServiceTimeoutException serviceTimeoutException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException networkException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException webServiceException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }

	}

	private String getCompanyNumberFromIntent(Intent intent) {
        String companyNumber = intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);
        if (TextUtils.isEmpty(companyNumber)) {
                throw new IllegalArgumentException("Company number cannot be null or empty");
        }
        return companyNumber;
	}

    /**
     * Company must be Serializable for putSerializable; with no receiver in the intent, the result
     * is dropped.
     */
    private void returnResultToReceiver(Company company, Intent intent) {
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(COMPANY_BUNDLE_KEY, company);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }

    /**
     * Chosen for the refresh path; the list is stored under COMPANY_LIST_BUNDLE_KEY.
     */
    private void returnResultToReceiver(ArrayList<Company> companyList, Intent intent) {
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(COMPANY_LIST_BUNDLE_KEY, companyList);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }

    }

	/**
	 * Chosen for GET_JSON; the unparsed response is stored under JSON_BUNDLE_KEY.
	 */
	private void returnResultToReceiver(String json, Intent intent) {
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString(JSON_BUNDLE_KEY, json);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
	}
}
