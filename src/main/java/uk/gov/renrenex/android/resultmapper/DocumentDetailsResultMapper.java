package uk.gov.renrenex.android.resultmapper;

import uk.gov.renrenex.android.domain.DocumentDetails;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects for a company's filing history document details.
 * 
 * 
 */
public interface DocumentDetailsResultMapper {
    
    /**
     * Builds a filing history document details object from the supplied JSON
     * string.
     * 
     * @param json
     *            The JSON string to transform.
     * @return The filing history document details object built from the JSON
     *         string.
     */
    DocumentDetails getDocumentDetails(final String json)
            throws MappingException;
    
}
