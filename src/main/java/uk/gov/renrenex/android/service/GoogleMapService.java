package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.service.retriever.JSONGoogleMapRetriever;
import uk.gov.renrenex.android.utilities.AddressFormatter;

/**
 * Service used for fetching coordinates for an address.
 */
public class GoogleMapService extends AbstractService {

    public static final String MAP_SEARCH_ACTION = "uk.gov.renrenex.android.service" +
            ".GoogleMapService" +
            ".SEARCH";

    public static final String ADDRESS_INTENT_KEY = "address";

    public static final String STATUS_OK = "OK";

    private static final String COUNTRY_COMPONENT = "&components=country:";

    private static final String COUNTRY_UK = "GB";
    private static final String COUNTRY_ISLE_OF_MAN = "IM";
    private static final String COUNTRY_JERSEY = "JE";
    private static final String COUNTRY_GUERNSEY = "GG";
    private static final String UK = "United Kingdom";
    private static final String JERSEY = "Jersey";
    private static final String GUERNSEY = "Guernsey";
    private static final String ISLE_OF_MAN = "Isle of Man";

    public static final String LATITUDE_BUNDLE_KEY = "latitude";

    public static final String LONGITUDE_BUNDLE_KEY = "longitude";

    public static final int ADDRESS_LOADED_CODE = 1;

    public GoogleMapService() {
        super("GoogleMapService");
    }

    /**
     * Called to process incoming intents.
     *
     * @param intent The intent to be processed.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();

        if (MAP_SEARCH_ACTION.equals(action)) {
            getAddress(intent);
        } else {
            throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    /**
     * Sends an address request using the Google map service provided by Google.
     *
     * @param intent The {@link Intent} in which to retrieve the parameters provided to this
     *               service.
     */
    private void getAddress(final Intent intent) {
        try {
            RegisteredAddress registeredAddress = (RegisteredAddress)
                    intent.getSerializableExtra(ADDRESS_INTENT_KEY);

            // We first attempt to retrieve the coordinates of the address looked up.  If that
            // fails, we attempt a lookup on other formats of the address and on the postcode.
            String address = AddressFormatter.formatAsString(registeredAddress);
            // This stays empty when there is no valid UK postcode. In that case no country
            // component is appended and the fallbacks differ.
            String countryCode = "";

            String postcode = registeredAddress.getPostcode();
            // This choice decides the whole lookup path: a country-restricted chain with up to
            // three requests, or a foreign-address chain with up to two.
            boolean usingPostcode = isValidUKPostcode(postcode);

            // With a valid UK postcode, the search is limited to the country of the postcode.
            if (usingPostcode) {
                countryCode = getCountryCode(postcode);

                // we need to tidy up the address if it is a channel island
                address = tidyUpAddress(countryCode, address);

                // Example: a Jersey postcode appends "&components=country:JE", which limits the
                // lookup to that country.
                address += (COUNTRY_COMPONENT + countryCode);

            }

            // Let's try to resolve the whole address first
            JSONGoogleMapRetriever googleMapRetriever = new JSONGoogleMapRetriever(address);
            String jsonString = googleMapRetriever.retrieve();

            if (usingPostcode) {
                // This is the postcode path. The full address is tried first, then the old format,
                // then the postcode alone. Each step runs only if the current reply is not OK, is
                // a partial match, or names just the country.
                if (!isStatusOK(jsonString) || isPartialMatch(jsonString) || isOnlyCountryReturned
                        (jsonString)) {

                    address = AddressFormatter.formatAsOldFormatString(registeredAddress);
                    address = tidyUpAddress(countryCode, address) + COUNTRY_COMPONENT +
                            countryCode;

                    googleMapRetriever = new JSONGoogleMapRetriever(address);
                    jsonString = googleMapRetriever.retrieve();
                }

                // This re-checks whichever reply is current. If the old-format lookup succeeded,
                // the postcode-only request is skipped.
                if (!isStatusOK(jsonString) || isPartialMatch(jsonString) || isOnlyCountryReturned
                        (jsonString)) {

                    address = AddressFormatter.formatAsPostcodeString(registeredAddress) +
                            COUNTRY_COMPONENT + countryCode;

                    googleMapRetriever = new JSONGoogleMapRetriever(address);
                    jsonString = googleMapRetriever.retrieve();
                }
            } else {
                // Without a postcode there is one retry, and only on a non-OK status. Partial
                // matches are accepted here.
                if (!isStatusOK(jsonString)) {
                    address = AddressFormatter.formatAsForeignRemovingDuplicateCountry
                        (registeredAddress);
                    googleMapRetriever = new JSONGoogleMapRetriever(address);
                    jsonString = googleMapRetriever.retrieve();
                }
            }

            // Both coordinates stay 0 when no usable result arrives, including unparseable JSON.
            // Receivers get 0,0 rather than a failure code.
            int latitude = 0;
            int longitude = 0;

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String status = jsonObject.getString("status");

                if (STATUS_OK.equals(status)) {
                    // A result naming only the country is not treated as a location when
                    // the lookup used a UK postcode.
                    if (!usingPostcode || !isOnlyCountryReturned(jsonString)) {

                        // Only the first result is used, even when the reply lists several.
                        JSONArray resultsArray = jsonObject.getJSONArray("results");
                        double lat = Double.parseDouble(resultsArray.getJSONObject(0).getJSONObject
                                ("geometry").getJSONObject("location").getString("lat"));

                        // Coordinates are sent in millionths of a degree. Example: 51.5074 becomes
                        // 51507400, and -0.1278 becomes -127800. The cast truncates toward zero.
                        latitude = (int) (lat * 1E6);

                        double lng = Double.parseDouble(resultsArray.getJSONObject(0).getJSONObject
                                ("geometry").getJSONObject("location").getString("lng"));

                        longitude = (int) (lng * 1E6);
                    }
                }
            } catch (JSONException e) {
                // we failed to parse the JSON payload. we'll just have to default to zero
            }

            // Longitude comes first to match the parameter order of returnResultToReceiver.
            returnResultToReceiver(longitude, latitude, intent);

        } catch (ServiceTimeoutException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }

    private boolean isValidUKPostcode(final String postcode) {
        // users do not always provide valid postcodes, so the format is checked
        if (postcode == null || postcode.length() <= 0) {
            return false;
        }
        // The trimmed string must match in full. The letter classes are uppercase only, so "SW1A
        // 1AA" and "SW1A1AA" match but "sw1a 1aa" does not and takes the non-postcode path.
        String postcode_regex = "[A-PR-UWYZ][A-HK-Y0-9][A-HJKSTUW0-9]?[ABEHMNPRVWXY0-9]? *[0-9][ABD-HJLN" +
                "-UW-Z]{2}";
        return postcode.trim().matches(postcode_regex);
    }

    /**
     * Example: "JE2 3AB" gives JE, "GY1 1AA" gives GG and "IM1 1AA" gives IM. Any other valid
     * postcode gives GB. Matching is case-sensitive, like the validation.
     */
    private String getCountryCode(String postcode) {
        String countryCode = COUNTRY_UK;

        if (postcode.startsWith("IM")) {
            countryCode = COUNTRY_ISLE_OF_MAN;
        }

        if (postcode.startsWith("JE")) {
            countryCode = COUNTRY_JERSEY;
        }

        if (postcode.startsWith("GY")) {
            countryCode = COUNTRY_GUERNSEY;
        }

        return countryCode;
    }

    private String tidyUpAddress(String countryCode, String address) {
        // outside GB, remove any mention of the channel islands from the address
        if (!COUNTRY_UK.equals(countryCode)) {
            // Outside GB the whole address is uppercased, so the replacement below matches
            // regardless of the original case. GB addresses are returned with their case
            // untouched.
            address = address.toUpperCase();
            // Only the phrases are removed. Surrounding commas and spaces stay in the address.
            address = address.replaceAll("CHANNEL ISLANDS|CHANNEL ISLES", "");
        }
        return address;
    }

    /**
     * Only the first result is examined. Missing results or a missing partial_match field count as
     * false.
     */
    private boolean isPartialMatch(String jsonString) {
        boolean partialMatch = false;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray resultsArray = jsonObject.getJSONArray("results");
            String match = resultsArray.getJSONObject(0).getString("partial_match");

            partialMatch = "true".equals(match);
        } catch (JSONException e) {
            // we failed to parse the JSON payload. we'll just have to default to false
        }
        return partialMatch;
    }

    private boolean isOnlyCountryReturned(String jsonString) {
        boolean onlyCountryReturned = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray resultsArray = jsonObject.getJSONArray("results");
            // This must be an exact match against the four names below. Any extra text in
            // formatted_address means it is not a country-only result.
            String match = resultsArray.getJSONObject(0).getString("formatted_address");
            // Add to the following if statement if another country needs to be excepted
            if (UK.equals(match) || JERSEY.equals(match) || GUERNSEY.equals(match) || ISLE_OF_MAN.equals(match)) {

                onlyCountryReturned = true;
            }
        } catch (JSONException e) {
            // we failed to parse the JSON payload. we'll just have to default to false
        }
        return onlyCountryReturned;
    }

    /**
     * Any parse error or missing status counts as not OK, which triggers the next fallback lookup.
     */
    private boolean isStatusOK(String jsonString) {
        boolean statusOK = false;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String status = jsonObject.getString("status");

            statusOK = STATUS_OK.equals(status);
        } catch (JSONException e) {
            // we failed to parse the JSON payload. we'll just have to default to false
        }
        return statusOK;
    }

    /**
     * Called to return the result of the remote call to the registered
     * {@link ResultReceiver}.
     *
     * @param longitudeResult The longitude value, in millionths of a degree.
     * @param latitudeResult The latitude value, in millionths of a degree.
     * @param intent The intent, from which the {@link ResultReceiver} is retrieved.
     */
    private void returnResultToReceiver(int longitudeResult, int latitudeResult, final Intent
            intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra
                (INTENT_KEY_RESULT_RECEIVER);
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt(LONGITUDE_BUNDLE_KEY, longitudeResult);
            bundle.putInt(LATITUDE_BUNDLE_KEY, latitudeResult);

            resultReceiver.send(ADDRESS_LOADED_CODE, bundle);
        }
    }
}
