package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.CompanySummary;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects for a company search.
 * 
 * 
 */
public interface CompanySearchResultMapper {
    
    /**
     * Builds a list of company summary objects from the supplied JSON string.
     * 
     * @param json
     *            The JSON string to transform.
     * @return The list of company summary objects built from the JSON string.
     */
    List<CompanySummary> getCompanySummaries(final String json)
            throws MappingException;
    
}
