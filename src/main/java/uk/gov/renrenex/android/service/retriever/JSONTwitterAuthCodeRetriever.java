/*
 * Requests an application-only bearer token from the Twitter API with the client-credentials
 * grant. buildURIString chooses the token endpoint, and the system properties twitter.scheme and
 * twitter.host can redirect it. addRequestHeader turns the base class's request into a form POST.
 * It signs the request with the consumer key and secret, which are joined and Base64 encoded as
 * HTTP Basic credentials. The token that comes back is what JSONTwitterDetailsRetriever sends as
 * its bearer token.
 */
package uk.gov.renrenex.android.service.retriever;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import uk.gov.renrenex.android.application.Keys;

/**
 * Gets an application-only bearer token for the news feed, granted for the consumer key and
 * secret.
 */
public class JSONTwitterAuthCodeRetriever extends AbstractJSONRetriever {

    /**
     * Package-private so that JSONTwitterDetailsRetriever builds its URI on the same default
     * scheme and host.
     */
    static final String SCHEME = "https";

    static final String HOST = "api.twitter.com";

    private static final String PATH = "/oauth2/token";

    @Override
    protected String buildURIString() {
        try {
            // The five-argument URI constructor quotes any illegal characters, and toASCIIString
            // encodes non-ASCII ones. A set system property replaces the default scheme or host.
            return new URI(System.getProperty("twitter.scheme", SCHEME), System.getProperty("twitter.host", HOST),
                    PATH, null, null).toASCIIString();
        } catch (final URISyntaxException e) {
            // The override cannot declare URISyntaxException, so the error is rethrown unchecked
            // with its cause kept.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Posts the client-credentials grant, so the request becomes a POST. Should the body not
     * reach the server, the connect that follows fails the same way and reports it.
     */
    @Override
    protected void addRequestHeader(final HttpURLConnection conn) {
        // Key and secret are joined by a colon, as HTTP Basic credentials require.
        final String credentials = Keys.TWITTER_CONSUMER_KEY.getKey() + ":" + Keys.TWITTER_CONSUMER_SECRET.getKey();
        // NO_WRAP keeps the Base64 text on one line, because a line break would split the header
        // value.
        conn.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // Headers and method are all set before getOutputStream, which connects the request, and
        // HttpURLConnection accepts no request properties once it is connected.
        try {
            conn.setRequestMethod("POST");
            // Without doOutput, getOutputStream would refuse to open a body.
            conn.setDoOutput(true);
            final OutputStream out = conn.getOutputStream();
            out.write("grant_type=client_credentials".getBytes("UTF-8"));
            out.close();
        } catch (final IOException e) {
            // reported by the connect that follows
        }
    }
}
