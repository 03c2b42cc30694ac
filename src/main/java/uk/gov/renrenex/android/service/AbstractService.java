package uk.gov.renrenex.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Base for the IntentServices below. Each request runs on one worker thread, one intent at a time,
 * and results go back through a ResultReceiver extra.
 */
public abstract class AbstractService extends IntentService {
	
	public static final String MORTGAGE_CHARGE_BUNDLE_KEY = "mortgageCharge";
	public static final String SEARCH_RESULT_BUNDLE_KEY = "searchResults";
	
	public static final String INTENT_KEY_SEARCH_STRING = "searchString";
	public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";
	public static final String INTENT_KEY_RESULT_RECEIVER = "resultReceiver";
	
	public static final int RESULT_CODE_SUCCESS = 1;
	public static final int RESULT_CODE_NETWORK_FAILURE = 2;
	public static final int RESULT_CODE_WEBSERVICE_FAILURE = 3;
	public static final int RESULT_CODE_TIMEOUT_FAILURE = 4;
	public static final int RESULT_CODE_MAPPING_FAILURE = 5;
	
	public AbstractService(String name) {
		super(name);
	}

	/**
	 * Notify result receiver of failure. No bundle will be included.
	 * 
	 * @param intent Service Intent
	 * @param receiverIntentKey Intent Key for the Receiver
	 * @param resultCode Result code sent to the receiver
	 */
    protected void informReceiverOfFailure(Intent intent, String receiverIntentKey, int resultCode) {
        // If the intent carries no receiver, the failure is dropped silently. The empty bundle
        // means the result code alone tells the caller what went wrong.
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(receiverIntentKey);
        if (receiver != null) {
        	receiver.send(resultCode, Bundle.EMPTY);
        }
    }	
}
