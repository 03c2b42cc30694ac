/*
 * Maps a JSON list of officer appointments to Appointment objects, one per element of the items
 * array, in array order. getAppointments first parses the text into the root, error and items
 * fields. It then returns an empty list when an error object is present, and otherwise builds each
 * appointment from its name, dates, nationality, role and nested address. The role key is both
 * translated into a description through ChsApiEnumerationUtility and tested for a corporate
 * prefix.
 */
package uk.gov.renrenex.android.resultmapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.exception.MappingException;

public class JSONAppointmentResultMapper extends AbstractJSONResultMapper implements AppointmentResultMapper {
	
	/**
	 * State from the most recent parse, replaced on each call to getAppointments.
	 */
	private JSONObject root = null;
	private JSONObject error = null;
	private JSONArray items = null;
	
	private static final String ITEMS_KEY = "items";
	private static final String ERROR_KEY = "error";
	private static final String LOCALITY_KEY = "locality";
	private static final String REGION_KEY = "region";
	private static final String APPOINTMENT_TYPE_KEY = "officer_role";
	private static final String POSTCODE_KEY = "postal_code";
	private static final String COUNTRY_KEY = "country";
	private static final String ADDRESS_LINE_1_KEY = "address_line_1";
	private static final String ADDRESS_LINE_2_KEY = "address_line_2";
	private static final String ADDRESS_KEY = "address";
	private static final String APPOINTMENT_DATE_KEY = "appointed_on";
	private static final String RESIGNATION_DATE_KEY = "resigned_on";
	private static final String DATE_OF_BIRTH_KEY = "date_of_birth";
	private static final String NATIONALITY_KEY = "nationality";
	private static final String NAME_KEY = "name";
	
	@Override
	public List<Appointment> getAppointments(String jsonData) throws MappingException {
		initialiseJSONObjects(jsonData);
		
		List<Appointment> appointments = new ArrayList<>();
		
		// When an error object is present no items are read, so the caller receives an empty list
		// rather than an exception.
		if (error == null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject object = getArrayObject(items, i);
				Appointment appointment = new Appointment();
				
				/* The name element holds the surname followed by the forenames, separated by ", ".
				 * Split it into its individual parts.
				 */
				
				String name = getString(object, NAME_KEY);
				// Splitting "X, Y Z" gives surname "X" and forename "Y Z". A name without ", "
				// yields one part, so both surname and forename become the whole name. Parts after
				// a second separator are ignored.
				String[] nameParts = name.split(", ");
				String surname;
				// Covers a name made only of separators, such as ", ", for which split returns an
				// empty array and both fields fall back to the whole string.
				if (nameParts.length >= 1) {
					surname = nameParts[0];
				} else {
					surname = name;
				}
				String forename;
				if (nameParts.length >= 2) {
					forename = nameParts[1];
				} else {
					forename = name;
				}
				
				// The extended date form is tried first. Only when it yields null is the plain CHS
				// date format applied to the same key.
				Date dateOfBirth = getExtendedDate(object, DATE_OF_BIRTH_KEY);
				if (dateOfBirth == null) {
					dateOfBirth = getDate(object, DATE_OF_BIRTH_KEY, Constants.DATE_FORMAT_CHS);
				}
				String nationality = getString(object, NATIONALITY_KEY);
				Date appointed = getDate(object, APPOINTMENT_DATE_KEY, Constants.DATE_FORMAT_CHS);
				String appointmentTypeKey = getString(object, APPOINTMENT_TYPE_KEY);
				// The raw role key is kept for the corporate test below, while the stored type is
				// its human-readable description.
				String appointmentType = ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.OFFICER_ROLE, appointmentTypeKey);
				// Any role key beginning with "corporate" marks the appointment as corporate.
				Boolean corporate = appointmentTypeKey.startsWith("corporate");
				RegisteredAddress address = getAddress(object);
				Date resignationDate = getDate(object, RESIGNATION_DATE_KEY, Constants.DATE_FORMAT_CHS);
				
				appointment.setForename(forename);
				appointment.setSurname(surname);
				appointment.setDateOfBirth(dateOfBirth);
				appointment.setNationality(nationality);
				appointment.setAppointed(appointed);
				appointment.setAppointmentType(appointmentType);
				appointment.setCorporate(corporate);
				appointment.setAddress(address);
				appointment.setResignationDate(resignationDate);
				
				appointments.add(appointment);
			}
		}
		
		return appointments;
	}

	/**
	 * Must run before the items loop, because error and items are both taken from the freshly
	 * parsed root. A JSONException is rethrown as MappingException with its message and cause.
	 */
	protected void initialiseJSONObjects(String jsonData) throws MappingException {
		try {
			root = new JSONObject(jsonData);
			error = getError();
			items = getItems();
		} catch (JSONException jsonException) {
			String errorMessage = jsonException.getMessage();
			throw new MappingException(errorMessage, jsonException);
		}
	}
	
	private JSONObject getError() {
		return getObject(root, ERROR_KEY);
	}

	private JSONArray getItems() {
		return getArrayFromObject(root, ITEMS_KEY);
	}

	/**
	 * Builds a RegisteredAddress from one appointment's nested address object, copying its six
	 * string fields across unchanged.
	 */
	private RegisteredAddress getAddress(JSONObject appointment) {
		JSONObject addressObject = getObject(appointment, ADDRESS_KEY);
		RegisteredAddress address = new RegisteredAddress();
		String addressLine1 = getString(addressObject, ADDRESS_LINE_1_KEY);
		String addressLine2 = getString(addressObject, ADDRESS_LINE_2_KEY);
		String postcode = getString(addressObject, POSTCODE_KEY);
		String locality = getString(addressObject, LOCALITY_KEY);
		String region = getString(addressObject, REGION_KEY);
		String country = getString(addressObject, COUNTRY_KEY);

		address.setAddressLine1(addressLine1);
		address.setAddressLine2(addressLine2);
		address.setPostcode(postcode);
		address.setLocality(locality);
		address.setRegion(region);
		address.setCountry(country);
		return address;
	}
	
}
