/*
 * Fetches the tweets of one account from the Twitter search endpoint, authorised by a bearer
 * token. It reuses the scheme, host and system-property overrides of JSONTwitterAuthCodeRetriever,
 * so that both requests go to the same server. The token is passed in at construction and sent
 * unchanged on each request.
 */
package uk.gov.renrenex.android.service.retriever;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Gets the news feed's tweets with a bearer token.
 */
public class JSONTwitterDetailsRetriever extends AbstractJSONRetriever {

    private static final String PATH = "/1.1/search/tweets.json";

    /**
     * Passed to the URI as its query, so the request reads
     * /1.1/search/tweets.json?q=from:renrenex. The colon is legal in a query and stays unescaped.
     */
    private static final String QUERY = "q=from:renrenex";

    /**
     * Set once in the constructor, so a new retriever is needed for each token.
     */
    private final String authCode;

    public JSONTwitterDetailsRetriever(final String authCode) {
        this.authCode = authCode;
    }

    @Override
    protected String buildURIString() {
        try {
            // Reads the same twitter.scheme and twitter.host properties as the token request, so
            // that redirecting one also redirects the other.
            return new URI(System.getProperty("twitter.scheme", JSONTwitterAuthCodeRetriever.SCHEME),
                    System.getProperty("twitter.host", JSONTwitterAuthCodeRetriever.HOST), PATH, QUERY, null).toASCIIString();
        } catch (final URISyntaxException e) {
            // Rethrown unchecked, because the overridden method declares no checked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    protected void addRequestHeader(final HttpURLConnection conn) {
        // The token goes after "Bearer " exactly as given.
        conn.setRequestProperty("Authorization", "Bearer " + authCode);
    }
}
