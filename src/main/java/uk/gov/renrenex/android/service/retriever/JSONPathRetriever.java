/*
 * Fetches JSON from any CHS path the caller already holds, so that a linked record can be read
 * through the shared retriever.
 */
package uk.gov.renrenex.android.service.retriever;

/**
 * REST data retriever.
 */
public class JSONPathRetriever extends AbstractChsJSONRetriever {

    /**
     * The whole path is stored as the only search parameter, and getPath casts it back to a
     * String.
     */
    public JSONPathRetriever(final String path) {
        super(path);
    }

    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getPath()
     */
    @Override
    protected String getPath() {
        // The path is used as given, for example a charge's "/company/12345678/charges/abc".
        return (String) searchParams[0];
    }
}
