/*
 * Supplies only the path of the profile for one company number. The base class adds the host, the
 * header and the request.
 */
package uk.gov.renrenex.android.service.retriever;

/**
 * REST data retriever.
 */
public class JSONCompanyDetailsRetriever extends AbstractChsJSONRetriever {

    public JSONCompanyDetailsRetriever(final String companyNumber) {
        super(companyNumber);
    }
    
    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getPath()
     */
    @Override
    protected String getPath() {
        // The array's single element fills %s, so "123" gives /company/123.
        return String.format("/company/%s", searchParams);
    }
}
