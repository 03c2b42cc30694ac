/*
 * Fetches the appointments of one company. The company number from the intent goes to
 * JSONAppointmentRetriever, and the returned JSON is mapped to a list of Appointment objects. That
 * list is sent to the caller's ResultReceiver inside a single-entry map keyed by the company
 * number. Mapping, timeout, network and web-service failures are reported with the matching result
 * code and an empty bundle.
 */
package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.AppointmentResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONAppointmentResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONAppointmentRetriever;

public class AppointmentService extends AbstractService {

	public static final String BUNDLE_KEY_APPOINTMENTS = "appointments";

	/**
	 * Holds the same value as the inherited INTENT_KEY_COMPANY_NUMBER, which it hides.
	 */
	public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";
	
    public AppointmentService() {
        super("AppointmentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent action is not checked; every intent delivered here starts a fetch.
        getAppointments(intent);
    }

    private void getAppointments(Intent intent) {
        try {
            // The company-number check runs inside the try, but IllegalArgumentException is not
            // among the caught types. A missing number therefore propagates, and no result code is
            // sent.
            String companyNumber = getCompanyNumberFromIntent(intent);
            JSONAppointmentRetriever retriever = new JSONAppointmentRetriever(companyNumber);
            String json = retriever.retrieve();
            AppointmentResultMapper appointmentResultMapper = new JSONAppointmentResultMapper();
            List<Appointment> appointments = appointmentResultMapper.getAppointments(json);
            // Built as a HashMap so that the cast to HashMap in returnResultToReceiver succeeds.
            Map<String, List<Appointment>> appointmentMap = new HashMap<String, List<Appointment>>();
            appointmentMap.put(companyNumber, appointments);
            returnResultToReceiver(appointmentMap, intent);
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
    
    private String getCompanyNumberFromIntent(Intent intent) {
        String companyNumber = intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);
        if (TextUtils.isEmpty(companyNumber)) {
                throw new IllegalArgumentException("Company number cannot be null or empty");
        }
        return companyNumber;
    }

    private void returnResultToReceiver(Map<String, List<Appointment>> appointments, Intent intent) {
        // With no receiver in the intent, the mapped appointments are discarded.
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BUNDLE_KEY_APPOINTMENTS, (HashMap<String, List<Appointment>>) appointments);
                receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }

}
