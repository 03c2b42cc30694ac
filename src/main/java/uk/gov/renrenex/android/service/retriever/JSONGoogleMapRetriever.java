/*
 * Builds the Geocoding API request URL for one address. The scheme and host can be overridden
 * through the maps.scheme and maps.host system properties.
 */
package uk.gov.renrenex.android.service.retriever;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Geocodes an address with the Google Geocoding API.
 */
public class JSONGoogleMapRetriever extends AbstractJSONRetriever {

    private static final String SCHEME = "https";

    private static final String HOST = "maps.googleapis.com";

    private static final String PATH = "/maps/api/geocode/json";

    private final String address;

    /**
     * @param address the address, which may end in the service's "&components=country:XX"
     */
    public JSONGoogleMapRetriever(final String address) {
        this.address = address;
    }

    @Override
    protected String buildURIString() {
        // For the address "a b&components=country:XX", the query becomes
        // address=a%20b&components=country:XX, which the service reads as two parameters.
        try {
            // The URI constructor quotes spaces and line breaks but leaves '&' and '=', so the
            // components parameter stays a parameter of its own.
            return new URI(System.getProperty("maps.scheme", SCHEME), System.getProperty("maps.host", HOST),
                    PATH, "address=" + address, null).toASCIIString();
        } catch (final URISyntaxException e) {
            // A URISyntaxException, such as one caused by a malformed maps.host value, is rethrown
            // unchecked because buildURIString declares no checked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
