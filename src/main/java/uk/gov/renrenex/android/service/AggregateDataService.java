/*
 * Handles GET requests on the IntentService worker thread. It reads the requested data types, the
 * aggregate and the start and end dates from the intent extras, then fetches one JSON document
 * through JSONAggregateDataRetriever. That document goes through both the incorporation mapper and
 * the dissolution mapper. The two lists go into a map keyed by AggregateDataType, which is sent
 * serialized to the caller's ResultReceiver with RESULT_CODE_SUCCESS. Mapping, timeout, network
 * and web-service exceptions become the matching failure codes through informReceiverOfFailure,
 * which sends an empty bundle.
 */
package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.AggregateDissolutionResultMapper;
import uk.gov.renrenex.android.resultmapper.AggregateIncorporationResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONAggregateDissolutionResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONAggregateIncorporationResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONAggregateDataRetriever;

public class AggregateDataService extends AbstractService {

	/**
	 * Key under which returnDataToReceiver puts the serialized map of lists.
	 */
	public static final String BUNDLE_KEY_DATA = "data";

	public static final String ACTION_GET = "uk.gov.renrenex.android.service.AggregateDataService.GET";

	/**
	 * Holds the same string as the inherited constant it hides, so callers using either name reach
	 * the same extra.
	 */
	public static final String INTENT_KEY_RESULT_RECEIVER = "resultReceiver";
	public static final String INTENT_KEY_DATA_TYPES = "dataTypes";
	public static final String INTENT_KEY_AGGREGATE = "aggregate";
	/**
	 * Both date extras hold epoch milliseconds as longs; an absent extra reads as 0 and is
	 * rejected.
	 */
	public static final String INTENT_KEY_START_DATE_MILLISECONDS = "startDateMilliseconds";
	public static final String INTENT_KEY_END_DATE_MILLISECONDS = "endDateMilliseconds";
	
	/**
	 * Keys of the result map; each constant carries a display string that getName returns.
	 */
	public enum AggregateDataType {
	    INCORPORATIONS("Incorporations"), 
	    DISSOLUTIONS("Dissolutions");
	 
	    private String name;

	    private AggregateDataType(String name) {
	        this.name = name;
	    }

	    public String getName() {
	        return name;
	    }
	}
		
    public AggregateDataService() {
        super("AggregateDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Any other action, including null, throws. Calling equals on the constant keeps a null
        // action from causing a NullPointerException first.
        if (ACTION_GET.equals(action)) {
        	getAggregateData(intent);
        } else {
        	throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Extras are read and validated before the try block. An IllegalArgumentException for missing
     * types or dates therefore escapes from onHandleIntent, and the receiver gets no result code.
     */
    public void getAggregateData(Intent intent) {
    	HashMap<AggregateDataType, List<AggregateData>> aggregateDataMap = new HashMap<AggregateDataType, List<AggregateData>>();
    	
    	Set<AggregateDataType> dataTypes = getDataTypesFromIntent(intent);
    	Configuration.Aggregate aggregate = getAggregateFromIntent(intent);
        Date startDate = getStartDateFromIntent(intent);
        Date endDate = getEndDateFromIntent(intent);
        
        try {
        	JSONAggregateDataRetriever retriever = new JSONAggregateDataRetriever(startDate, endDate, dataTypes, aggregate);
        	// One retrieval serves both data types: the same JSON string is handed to each mapper
        	// below.
        	String json = retriever.retrieve();

        	AggregateIncorporationResultMapper incorporationResultMapper = new JSONAggregateIncorporationResultMapper(aggregate);
        	List<AggregateData> incorporations = incorporationResultMapper.getIncorporationData(json);
        	aggregateDataMap.put(AggregateDataType.INCORPORATIONS, incorporations);
        	
        	// Both mappers run whatever set of types was requested, so on success the map always
        	// holds both keys.
        	AggregateDissolutionResultMapper dissolutionResultMapper = new JSONAggregateDissolutionResultMapper(aggregate);
        	List<AggregateData> dissolutions = dissolutionResultMapper.getDissolutionData(json);
        	aggregateDataMap.put(AggregateDataType.DISSOLUTIONS, dissolutions);
        	
        	returnDataToReceiver(aggregateDataMap, intent);
        	
        } catch (MappingException mappingException) {
			// Each caught exception type maps to its own result code, sent with Bundle.EMPTY.
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);	        	
        } catch (ServiceTimeoutException serviceTimeoutException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException networkException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException webServiceException) {
			informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }
    
    @SuppressWarnings("unchecked")
	private Set<AggregateDataType> getDataTypesFromIntent(Intent intent) throws IllegalArgumentException {
    	// The extra must have been stored as a TreeSet, or this cast throws ClassCastException.
    	// getExtras() is dereferenced directly, so an intent with no extras throws
    	// NullPointerException.
    	TreeSet<AggregateDataType> dataTypes = (TreeSet<AggregateDataType>) intent.getExtras().getSerializable(INTENT_KEY_DATA_TYPES);
    	validateDataTypes(dataTypes);
    	return dataTypes;
    }   

    private void validateDataTypes(Set<AggregateDataType> dataTypes) throws IllegalArgumentException {
        if (dataTypes == null || dataTypes.isEmpty()) {
        	throw new IllegalArgumentException("No data types specified");	
        }    	
    }	
    
	private Date getStartDateFromIntent(Intent intent) throws IllegalArgumentException {
		Long startDateInMilliseconds = intent.getExtras().getLong(INTENT_KEY_START_DATE_MILLISECONDS);
		// getLong returns 0 when the key is absent, so 0 means "not given"; a date exactly at the
		// epoch instant is rejected as well.
		if (startDateInMilliseconds == 0) {
			throw new IllegalArgumentException("No start date in milliseconds specified");
		}
		return new Date(startDateInMilliseconds);
	}
	
	private Date getEndDateFromIntent(Intent intent) throws IllegalArgumentException {
		Long endDateInMilliseconds = intent.getExtras().getLong(INTENT_KEY_END_DATE_MILLISECONDS);
		if (endDateInMilliseconds == 0) {
			throw new IllegalArgumentException("No end date in milliseconds specified");
		}
		return new Date(endDateInMilliseconds);
	}
	
	private Configuration.Aggregate getAggregateFromIntent(Intent intent) {
        // There is no check here: a missing extra yields null, which is passed to the retriever
        // and both mappers as is.
        Configuration.Aggregate aggregate = (Configuration.Aggregate) intent.getSerializableExtra(INTENT_KEY_AGGREGATE);
        return aggregate;
	}

    private void returnDataToReceiver(HashMap<AggregateDataType, List<AggregateData>> data, Intent intent) {
        // With no receiver in the intent, the map is built and then dropped without notice.
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BUNDLE_KEY_DATA, data);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
}
