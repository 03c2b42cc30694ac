package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.application.CHApplication;
import uk.gov.renrenex.android.domain.Tweet;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.UnauthorizedAccessException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.JSONTwitterAuthCodeResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONTwitterDetailsResultMapper;
import uk.gov.renrenex.android.resultmapper.TwitterAuthCodeResultMapper;
import uk.gov.renrenex.android.resultmapper.TwitterDetailsResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONTwitterAuthCodeRetriever;
import uk.gov.renrenex.android.service.retriever.JSONTwitterDetailsRetriever;

/**
 * Service for retrieving data about latest Companies House twitter feed from the web service.
 */
public class TwitterService extends AbstractService {

    /** Action that retrieves tweets from the web service */
    public static final String TWITTER_SEARCH_ACTION =
            "uk.gov.renrenex.android.service.TwitterService.SEARCH";

    /**
     * Creates an TwitterService instance.
     */
    public TwitterService() {
        super(TwitterService.class.getSimpleName());
    }

    /**
     * Only the search action is handled. Any other action throws without notifying the receiver.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();

        if (TWITTER_SEARCH_ACTION.equals(action)) {
            getTweets(intent);
        } else {
            throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Gets the tweets.
     * @param intent Intent
     */
    private void getTweets(final Intent intent) {
        // The auth code is kept on the application so later requests skip the token call. Without
        // an application, a new code is fetched on every request.
        CHApplication application = (CHApplication) getApplication();
        String authCode = null;
        try {
            // Get the Twitter authCode
            if (application != null) {
                authCode = application.getAuthCode();
            }
            // A null or empty code both trigger a fresh auth code request.
            if (TextUtils.isEmpty(authCode)) {
                /** Auth code retriever */
                JSONTwitterAuthCodeRetriever retriever;
                /** Json data returned */
                String json;
                /** AuthCode Result mapper */
                TwitterAuthCodeResultMapper mapper;

                // Get a new auth code
                retriever = new JSONTwitterAuthCodeRetriever();
                json = retriever.retrieve();
                mapper = new JSONTwitterAuthCodeResultMapper();
                authCode = mapper.getAuthCode(json);
                if (application != null) {
                    // Stored before the tweets call, so it is reused even if that call fails for a
                    // reason other than authorisation.
                    application.setAuthCode(authCode);
                }
            }
            
            /** Tweet retriever */
            JSONTwitterDetailsRetriever retriever;
            /** Json data returned */
            String json;
            /** Tweet Result mapper */
            TwitterDetailsResultMapper mapper;
            /** List of Tweets */
            List<Tweet> results;

            // Get the tweets
            retriever = new JSONTwitterDetailsRetriever(authCode);
            json = retriever.retrieve();
            mapper = new JSONTwitterDetailsResultMapper();
            results = mapper.getTweets(json);
            returnResultToReceiver(results, intent);
            
        } catch (final MappingException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);
        } catch (final ServiceTimeoutException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (final NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (final UnauthorizedAccessException e) {
            // A 401 means the kept code is no longer accepted. Clearing it makes the next request
            // fetch a new one. This request is not retried and reports a web service failure, like
            // other web service errors.
            if (application != null) {
                application.setAuthCode(null);
            }
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        } catch (final WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }
    
    /**
     * Sends the tweets to the result receiver held in the intent, if any.
     */
    private void returnResultToReceiver(final List<Tweet> results, final Intent intent) {
        ResultReceiver receiver =
                (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
            Bundle bundle = new Bundle();
            // The cast requires the mapper to return an ArrayList, which putParcelableArrayList
            // needs.
            ArrayList<Tweet> tweets = (ArrayList<Tweet>) results;
            bundle.putParcelableArrayList(SEARCH_RESULT_BUNDLE_KEY, tweets);
            receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
}
