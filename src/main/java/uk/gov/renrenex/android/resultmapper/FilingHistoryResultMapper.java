package uk.gov.renrenex.android.resultmapper;

import uk.gov.renrenex.android.domain.FilingHistory;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing a domain
 * object for a company's filing history.
 * 
 * 
 */
public interface FilingHistoryResultMapper {
    
    /**
     * Builds a filing history object from the supplied JSON string.
     * 
     * @param json
     *            The JSON string to transform.
     * @return The filing history object built from the JSON string.
     */
    FilingHistory getFilingHistory(final String json) throws MappingException;
    
}
