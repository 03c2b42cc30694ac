package uk.gov.renrenex.android.service.retriever;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.UnauthorizedAccessException;
import uk.gov.renrenex.android.exception.WebServiceException;

/**
 * A class that may be inherited for fetching JSON from a REST API.
 */
public abstract class AbstractJSONRetriever implements JSONRetriever {

    /** URL of service */
    URL url;

    /** HttpURLConnection */
    HttpURLConnection conn;

    /** String representation of the URI */
    protected String uriString;
    
    /** Json string */
    protected String json;

    /** http status code */
    protected int statusCode;

    /** i/p stream */
    protected InputStream is;
    
    /** Buffered reader */
    protected BufferedReader bufferedReader;
    
    /** Reader */
    protected Reader reader;
    
    /** Tag */
    private static final String TAG = "AbstractJSONRetreiver";

    /*
     * (non-Javadoc)
     *
     * @see
     * uk.gov.renrenex.android.service.retriever.JSONRetriever#retrieve
     * ()
     */
    @Override
    public synchronized String retrieve() throws NetworkException,
            WebServiceException, ServiceTimeoutException {
        // The first successful response is kept in json, and later calls return it without a
        // network request. A failed call leaves json null, so the next call tries again. The
        // method is synchronized so concurrent callers do not start a second request.
        if (json == null) {
            try {
                uriString = buildURIString();

                url = new URL(uriString);

                getConnection();
                // Times are in milliseconds: 15 s to read and 10 s to connect. Either timeout
                // becomes a ServiceTimeoutException.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // Headers must be set before connect, because a connected HttpURLConnection
                // rejects them.
                addRequestHeader(conn);

                // Start the query
                conn.connect();
                statusCode = conn.getResponseCode();

                // The status is checked before the body is read, so an error body is never
                // returned as JSON.
                verifyStatusOk();
                json = readJSON();
            } catch (final SocketTimeoutException | ConnectTimeoutException e) {
                throw new ServiceTimeoutException(e.getMessage(), e);
            } catch (final IOException e) {
                throw new NetworkException(e.getMessage(), e);
            } finally {
                // Runs after success and failure alike, releasing the connection and closing the
                // stream.
                if (conn != null) {
                    conn.disconnect();
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (final IOException e) {
                        throw new NetworkException(e.getMessage(), e);
                    }
                }
            }
        }
        return json;
    }

    /**
     * Returns the URI to be used for fetching data as a string.
     * @return the URI for the REST service.
     */
    protected abstract String buildURIString();

    /**
     * Gets the HTTP connection.
     * @throws IOException if the connection can't be opened.
     */
    protected void getConnection() throws IOException {
        conn = (HttpURLConnection) url.openConnection();
    }

    /**
     * Read the JSON response from the service.
     * @return a JSON String containing the returned data.
     * @throws IOException if there's a network connection error.
     * @throws UnsupportedEncodingException if the returned data couldn't be
     *         read as UTF-8 encoded
     *          characters.
     */
    public String readJSON() throws IOException, UnsupportedEncodingException {
        is = new BufferedInputStream(conn.getInputStream());

        reader = new InputStreamReader(is, "UTF-8");
        bufferedReader = new BufferedReader(reader);
        String line;
        final StringBuilder jsonBuilder = new StringBuilder();
        // readLine strips line terminators, so the returned text has its line breaks removed.
        // Decoding is always UTF-8.
        while ((line = bufferedReader.readLine()) != null) {
            jsonBuilder.append(line);
        }

        String json = jsonBuilder.toString();

        return json;
    }

    /**
     * Subclass may add custom headers to the HTTP request using this method
     * @param conn the connection to add headers to
     */
    @SuppressWarnings("unused")
    protected void addRequestHeader(final HttpURLConnection conn) {

    }

    /**
     * A generic method to verify the HTTP status presented in the service
     * response.
     *
     * @throws WebServiceException if the HTTP status code indicates that the
     *         service call failed.
     */
    protected void verifyStatusOk() throws WebServiceException {
        // Only 200 is accepted; any other status fails, including other 2xx codes. A 401 gets its
        // own exception type so callers can drop a stale token.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            final StringBuilder errorMsgBuilder = new StringBuilder();
            errorMsgBuilder.append("Error ").append(statusCode)
                    .append(" for URL ").append(url.toString());

            final String errorMsg = errorMsgBuilder.toString();
            // Throw an UnauthorizedAccessException to indicate that a new OAuth
            // token is needed
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new UnauthorizedAccessException(errorMsg);
            } else {
                throw new WebServiceException(errorMsg);
            }
        }
    }

}
