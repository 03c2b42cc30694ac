package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.Feedback;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.service.retriever.JSONEmailFeedbackRetriever;

/**
 * Service to send user feedback.
 */
public class EmailFeedbackService extends AbstractService {

    public static final String SEND_FEEDBACK = "uk.gov.renrenex.android.service" +
            ".EmailService" +
            ".SEND";

    public static final String INTENT_KEY_FEEDBACK = "feedback";

    public static final String INTENT_KEY_RESULT = "feedbackResponse";

    public static final String ERROR = "ERROR";
    public static final String OK = "OK";

    public EmailFeedbackService() {
        super("EmailService");
    }

    /**
     * Called to process incoming intents.
     *
     * @param intent The intent to be processed.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();

        // Only SEND_FEEDBACK is handled. Any other action, including a null one, throws, because
        // equals is called on the constant.
        if (SEND_FEEDBACK.equals(action)) {
            sendFeedback(intent);
        } else {
            throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Sends feedback using the Companies House backend service.
     *
     * @param intent The {@link Intent} in which to retrieve the parameters provided to this service.
     */
    private void sendFeedback(final Intent intent) {
        try {
            Feedback feedback = (Feedback) intent.getSerializableExtra(INTENT_KEY_FEEDBACK);

            JSONEmailFeedbackRetriever feedbackRetriever = new JSONEmailFeedbackRetriever
                    (feedback);
            String httpResult = feedbackRetriever.retrieve();

            // This starts as ERROR, so a reply that is not JSON or has no feedback.result still
            // produces a result. Otherwise the server's result string is passed on unchanged,
            // whatever it is.
            String result = ERROR;
            try {
                JSONObject jsonObject = new JSONObject(httpResult);
                JSONObject feedbackObject = jsonObject.getJSONObject("feedback");
                result = feedbackObject.getString("result");
            } catch (JSONException jsonException) {
                // we failed to parse the JSON payload.  We'll just have to default to the error
                // string
            }

            // A parse failure is still sent as a success with ERROR. Only transport failures
            // use the failure codes below.
            returnResultToReceiver(result, intent);
        } catch (ServiceTimeoutException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }

    /**
     * Called to return the result of the remote call to the registered
     * {@link ResultReceiver}.
     *
     * @param result The result of the remote email feedback call.
     * @param intent The intent, from which the {@link ResultReceiver} is retrieved.
     */
    private void returnResultToReceiver(final String result, final Intent intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra
                (INTENT_KEY_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // Receivers read the outcome string under INTENT_KEY_RESULT.
            bundle.putString(INTENT_KEY_RESULT, result);

            resultReceiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
}
