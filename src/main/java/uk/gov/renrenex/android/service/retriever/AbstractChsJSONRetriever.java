package uk.gov.renrenex.android.service.retriever;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import uk.gov.renrenex.android.application.Keys;

/**
 * A class that may be inherited for fetching JSON from the REST API.
 */
public abstract class AbstractChsJSONRetriever extends AbstractJSONRetriever {

    /** Https */
    protected static final String HTTPS = "https";

    /* Hostname for the Companies House REST API */
    protected static final String CHS_HOST = "api.renrenex.gov.uk";

    /**
     * Held as an Object array so String.format in subclasses spreads it as varargs, filling the
     * single %s with the one parameter.
     */
    protected final Object[] searchParams;

    public AbstractChsJSONRetriever(final String searchParam) {
        this.searchParams = new String[]{searchParam};
    }

    /**
     * Gets the path the API.
     * @return the path
     */
    protected abstract String getPath();

    /**
     * Gets the query the API.
     * @return the query
     */
    protected String getQuery() {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * uk.gov.renrenex.android.service.retriever.AbstractJSONRetriever
     * #buildURIString()
     */
    @Override
    protected String buildURIString() {
        URI uri;
        try {
            // The multi-argument URI constructor quotes illegal characters in the path, and
            // toASCIIString also escapes non-ASCII characters. The query comes escaped from
            // getQuery and is added as it is; a null query leaves out the "?". Syntax errors become
            // unchecked exceptions. The chs.scheme and chs.host settings may point the app at
            // another server.
            final String query = getQuery();
            uri = new URI(System.getProperty("chs.scheme", HTTPS), System.getProperty("chs.host", CHS_HOST),
                    getPath(), null, null);
            return uri.toASCIIString() + (query == null ? "" : "?" + query);
        } catch (final URISyntaxException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /*
     * (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractJSONRetriever
     * #addRequestHeader(java.net.HttpURLConnection)
     */
    @Override
    protected void addRequestHeader(final HttpURLConnection conn) {
        // Every request to this host carries the API key in the Authorization header.
        conn.setRequestProperty("Authorization", Keys.CHS_HEADER_AUTHORIZATION.getKey());
    }
}
