package uk.gov.renrenex.android.service.retriever;

import android.net.Uri;

/**
 * REST data retriever.
 */
public class JSONCompanySearchRetriever extends AbstractChsJSONRetriever {

	public JSONCompanySearchRetriever(final String searchString) {
		super(searchString);
	}

	/* (non-Javadoc)
	 * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getPath()
     */
    @Override
    protected String getPath() {
        return "/search/companies";
    }
    
    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getQuery()
     */
    @Override
    protected String getQuery() {
        // The search text goes into q with every reserved character escaped, so "acme ltd" is
        // sent as q=acme%20ltd and "a&b" as q=a%26b.
        return String.format("q=%s", Uri.encode((String) searchParams[0]));
    }
}
