/*
 * Supplies only the officers path for one company number. The base class adds the host, the header
 * and the request.
 */
package uk.gov.renrenex.android.service.retriever;

/**
 * REST data retriever.
 */
public class JSONAppointmentRetriever extends AbstractChsJSONRetriever {

    public JSONAppointmentRetriever(final String companyNumber) {
        super(companyNumber);
    }

    /* (non-Javadoc)
     * @see uk.gov.renrenex.android.service.retriever.AbstractChsJSONRetriever
     * #getPath()
     */
    @Override
    protected String getPath() {
        // The Object array acts as the varargs, so its one element fills %s: "123" gives
        // /company/123/officers.
        return String.format("/company/%s/officers", searchParams);
    }
}
