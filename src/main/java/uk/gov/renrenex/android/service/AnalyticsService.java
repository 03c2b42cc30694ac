/*
 * Sends one analytics event per SEND intent by passing the action URL, action and id extras to
 * AnalyticsSender and calling its retrieve method on the worker thread. No result is reported back
 * to any caller. Timeout, network and web-service failures are caught and dropped.
 */
package uk.gov.renrenex.android.service;

import android.content.Intent;

import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.service.retriever.AnalyticsSender;

public class AnalyticsService extends AbstractService {
	public static final String TAG = "AnalyticsService";
	
	public static final String SEND_ANALYTICS = "uk.gov.renrenex.android.service.AnalyticsService.SEND";

	public static final String INTENT_KEY_ID = "id";
	public static final String INTENT_KEY_ACTION = "action";
	public static final String INTENT_KEY_ACTION_URL = "actionUrl";
	
    public AnalyticsService() {
        super(TAG);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents with any other action are ignored silently rather than rejected.
        if (SEND_ANALYTICS.equals(action)) {
        	sendAnalysisInformation(intent);
        }
    }
    
    private void sendAnalysisInformation(Intent intent) {
		try {
            // A missing extra comes back as null and is passed to AnalyticsSender unchecked.
            String actionUrl = intent.getStringExtra(INTENT_KEY_ACTION_URL);
            String action = intent.getStringExtra(INTENT_KEY_ACTION);
            String id = intent.getStringExtra(INTENT_KEY_ID);
            AnalyticsSender retriever = new AnalyticsSender(actionUrl, action, id);
            retriever.retrieve();
        } catch (ServiceTimeoutException serviceTimeoutException) {
			// Do nothing for now
        } catch (NetworkException networkException) {
			// Do nothing for now
        } catch (WebServiceException webServiceException) {
			// Do nothing for now
        }
    }
}
