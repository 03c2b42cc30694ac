/*
 * Resolves a document's content URI to the download location its redirect names, and returns that
 * location in place of a JSON body. retrievePDFUri stores the URI in a field and then runs the
 * inherited retrieve. retrieve calls back into the overrides below: buildURIString supplies the
 * stored URI, getConnection stops redirects being followed, and verifyStatusOk lets the
 * temporary-redirect status through. readJSON then returns the Location header. The field is
 * shared between calls, so each retrieval must set the URI first, and one instance serves one
 * request at a time.
 */
package uk.gov.renrenex.android.service.retriever;

import java.io.IOException;
import java.net.HttpURLConnection;

import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.WebServiceException;

/**
 * Finds where a document's PDF can be downloaded: its content URI answers with a redirect to a
 * location that needs no Authorization header.
 */
public class PDFUriRetriever extends AbstractChsJSONRetriever {

    /**
     * Set by retrievePDFUri just before retrieve reads it through buildURIString.
     */
    private String contentUri;

    public PDFUriRetriever() {
        // No search parameters are needed, because the URI is supplied per call.
        super(null);
    }

    public String retrievePDFUri(final String contentUri) throws NetworkException, WebServiceException {
        this.contentUri = contentUri;
        // Throws whatever the inherited request raises, such as a network failure or a status the
        // base check rejects.
        return retrieve();
    }

    @Override
    protected String getPath() {
        // Never used to build the request, since buildURIString is overridden to return the whole
        // content URI.
        return null;
    }

    @Override
    protected String buildURIString() {
        // The full URI is used as given, so it must already be absolute and encoded.
        return contentUri;
    }

    @Override
    protected void getConnection() throws IOException {
        super.getConnection();
        // Set right after the base opens the connection and before any response is read. If
        // redirects were followed, the 302 would be replaced by the target's response and its
        // Location header would be lost.
        conn.setInstanceFollowRedirects(false);
    }

    @Override
    protected void verifyStatusOk() throws WebServiceException {
        // A 302 is the expected answer here. Every other status, including 200, still goes through
        // the base check.
        if (statusCode != HttpURLConnection.HTTP_MOVED_TEMP) {
            super.verifyStatusOk();
        }
    }

    @Override
    public String readJSON() {
        // Returns the redirect target, or null when the response carries no Location header.
        return conn.getHeaderField("Location");
    }
}
