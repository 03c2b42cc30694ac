/*
 * Turns a Companies House JSON response holding a "cases" array into a list of InsolvencyCase
 * objects, one per array entry in the same order. For each case it reads the number and type, then
 * builds the practitioner list from "practitioners", the dated events from "dates", and the charge
 * link from the optional "links" object. Type codes are turned into readable text through
 * ChsApiEnumerationUtility, and dates are parsed with one shared yyyy-MM-dd format. Any
 * JSONException raised while building is rethrown as a MappingException, so callers get either the
 * full list or no list at all.
 */
package uk.gov.renrenex.android.resultmapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.domain.InsolvencyDate;
import uk.gov.renrenex.android.domain.InsolvencyPractitioner;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Maps a JSON response (retrieved from the Companies House Public Data API) to an Insolvency case
 * details object. Refer to different {@link AbstractJSONResultMapper} classes for
 * other similar mappings.
 */
public class JSONInsolvencyCaseResultMapper extends AbstractJSONResultMapper implements
        InsolvencyCaseResultMapper {
    /**
     * Keys used for parsing json in JSONInsolvencyCaseResultMapper
     */
    private static final String CASES_KEY = "cases";
    private static final String NUMBER = "number";
    private static final String TYPE = "type";
    private static final String PRACTITIONERS = "practitioners";
    private static final String IP_NAME = "name";
    private static final String IP_ROLE = "role";
    private static final String IP_APP_DATE = "appointed_on";
    private static final String IP_CEASED_DATE = "ceased_to_act_on";
    private static final String IP_ADDRESS = "address";
    private static final String DATES = "dates";
    private static final String DATE_VALUE = "date";
    private static final String LINKS = "links";
    private static final String ADDRESS_LINE_1_KEY = "address_line_1";
    private static final String ADDRESS_LINE_2_KEY = "address_line_2";
    private static final String LOCALITY_KEY       = "locality";
    private static final String REGION_KEY         = "region";
    private static final String POSTCODE_KEY       = "postal_code";
    private static final String COUNTRY_KEY        = "country";
    private static final String CHARGE             = "charge";

    /**
     * Shared by every call for the practitioner appointment and cessation dates and for each case
     * date; values must be plain calendar dates such as 2015-03-31.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public List<InsolvencyCase> getInsolvencyCases(final String jsonString)
            throws MappingException {

        List<InsolvencyCase> cases = new ArrayList<InsolvencyCase>();
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONArray jsonCases = getArrayFromObject(root,CASES_KEY);

            // Every case gets a new InsolvencyCase, and an error on any entry abandons the whole
            // list through the catch below.
            for (int x = 0; x < jsonCases.length(); x++) {
                JSONObject jsonCase = jsonCases.getJSONObject(x);
                InsolvencyCase iCase = new InsolvencyCase();
                iCase.setNumber(getInteger(jsonCase,NUMBER));
                String typeKey = getString(jsonCase ,TYPE);
                // The raw type code is stored only as its description from the INSOLVENCY_CASE
                // enumeration, never as the code itself.
                iCase.setType(ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.INSOLVENCY_CASE, typeKey));

                // Practitioners are collected in array order into a new list for each case, so no
                // list is shared between cases.
                JSONArray jsonPractitioners = getArrayFromObject(jsonCase, PRACTITIONERS);
                List<InsolvencyPractitioner> insolvencyPractitioners = new ArrayList<InsolvencyPractitioner>();

                for (int y = 0; y < jsonPractitioners.length(); y++) {
                    JSONObject jsonPractitioner = jsonPractitioners.getJSONObject(y);
                    InsolvencyPractitioner ip = new InsolvencyPractitioner();
                    ip.setName(getString(jsonPractitioner,IP_NAME));

                    String roleKey = getString(jsonPractitioner,IP_ROLE);
                    // The comparison is made on the literal, so a missing role (null) falls to the
                    // else branch; for example "PROPOSED-LIQUIDATOR" gives "Proposed
                    // Practitioner", and "final-liquidator" or null gives "Practitioner".
                    if("proposed-liquidator".equalsIgnoreCase(roleKey)){
                        ip.setRole("Proposed Practitioner");
                    }else{
                        ip.setRole("Practitioner");
                    }


                    ip.setAppointedOnDate(getDate(jsonPractitioner,IP_APP_DATE,DATE_FORMAT));
                    ip.setCeasedToActOnDate(getDate(jsonPractitioner,IP_CEASED_DATE,DATE_FORMAT));

                    // Stays null when the practitioner has no "address" object; see
                    // getRegisteredAddress.
                    ip.setAddress(getRegisteredAddress(jsonPractitioner, IP_ADDRESS));
                    insolvencyPractitioners.add(ip);
                }

                iCase.setPractitioners(insolvencyPractitioners);

                JSONArray jsonDateTypes = getArrayFromObject(jsonCase, DATES);
                List<InsolvencyDate> dateTypes = new ArrayList<InsolvencyDate>();

                for (int z = 0; z < jsonDateTypes.length(); z++){
                    JSONObject jsonDateType = jsonDateTypes.getJSONObject(z);
                    InsolvencyDate iDate = new InsolvencyDate();

                    // Entries without a "type" keep whatever type InsolvencyDate starts with, but
                    // their date is still parsed and the entry is still added.
                    String dateKey = getString(jsonDateType,TYPE);
                    if(dateKey != null){
                        iDate.setType(ChsApiEnumerationUtility.getDescription(ChsApiEnumerationUtility.ChsEnumKey.INSOLVENCY_CASE_DATE, dateKey));
                    }

                    iDate.setDate(getDate(jsonDateType, DATE_VALUE,DATE_FORMAT));
                    dateTypes.add(iDate);
                }

                iCase.setDates(dateTypes);

                JSONObject jsonLinks = getObject(jsonCase, LINKS);

                // "links" is optional, so the charge link is set only when the object exists; the
                // "charge" value is read with the same getString helper as other fields.
                if(jsonLinks != null){
                    iCase.setChargeLink(getString(jsonLinks, CHARGE));
                }

                cases.add(iCase);
            }
        } catch (JSONException e) {
            // The original JSONException is kept as the cause, and its message becomes the
            // MappingException message.
            final String message = e.getMessage();
            throw new MappingException(message, e);
        }
        return cases;
    }

    /**
     * Builds a RegisteredAddress from the object stored under key, using the six CHS address
     * fields. Returns null when getObject yields no object, so callers must handle a missing
     * address.
     */
    public RegisteredAddress getRegisteredAddress(JSONObject json, String key ) {
        RegisteredAddress address = null;
        JSONObject registeredAddress = getObject(json, key);
        // Each field is read separately, so a missing line (for example address_line_2) affects
        // only that setter and does not stop the others.
        if (registeredAddress != null) {
            address = new RegisteredAddress();
            final String addressLine1 = getString(registeredAddress, ADDRESS_LINE_1_KEY);
            final String addressLine2 = getString(registeredAddress, ADDRESS_LINE_2_KEY);
            final String locality     = getString(registeredAddress, LOCALITY_KEY);
            final String postcode     = getString(registeredAddress, POSTCODE_KEY);
            final String region       = getString(registeredAddress, REGION_KEY);
            final String country      = getString(registeredAddress, COUNTRY_KEY);
            address.setAddressLine1(addressLine1);
            address.setAddressLine2(addressLine2);
            address.setLocality(locality);
            address.setRegion(region);
            address.setCountry(country);
            address.setPostcode(postcode);
        }
        return address;
    }
}
