package uk.gov.renrenex.android.service.retriever;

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
        // The search text goes into q, and the URI constructor escapes spaces, so "acme ltd" is
        // sent as q=acme%20ltd.
        return String.format("q=%s", searchParams);
    }
}
