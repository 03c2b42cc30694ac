/*
 * Fetches a document from a full URI given by the caller, and still sends the base class's
 * Authorization header.
 */
package uk.gov.renrenex.android.service.retriever;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * REST data retriever.
 */
public class JSONDocumentDetailsRetriever extends AbstractChsJSONRetriever {
    
    private String documentUri;
    
    public JSONDocumentDetailsRetriever(final String documentUri) {
        // No search parameter is used, so the array holds one null.
        super(null);
        this.documentUri = documentUri;
    }
    
   @Override
   protected String getPath() {
       // Never called, because buildURIString below is overridden and does not use the path.
       return null;
   }

    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractJSONRetriever
     * #buildURIString()
     */
    @Override
    protected String buildURIString() {
        URI uri;
        try {
            // The single-argument constructor parses the string and does not quote it, so a URI
            // with illegal characters throws here and is rethrown unchecked.
            uri = new URI(documentUri);
            return uri.toASCIIString();
        } catch (final URISyntaxException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
