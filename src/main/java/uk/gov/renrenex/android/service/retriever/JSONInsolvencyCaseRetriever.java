/*
 * Fetches a company's insolvency record as JSON by handing the shared CHS retriever the insolvency
 * path built from the company number.
 */
package uk.gov.renrenex.android.service.retriever;

/**
 * REST data retriever.
 */
public class JSONInsolvencyCaseRetriever extends AbstractChsJSONRetriever {

    public JSONInsolvencyCaseRetriever(final String companyNumber) {
        super(companyNumber);
    }

    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getPath()
     */
    @Override
    protected String getPath() {
        // searchParams goes to format as its argument array, so %s takes its first element, the
        // company number: 12345678 gives /company/12345678/insolvency.
        return String.format("/company/%s/insolvency", searchParams);
    }
}
