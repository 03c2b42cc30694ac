package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects for a company's insolvency cases.
 * 
 * 
 */
public interface InsolvencyCaseResultMapper {
    
    /**
     * Builds a list insolvency case objects from the supplied JSON string.
     * 
     * @param json
     *            The JSON string to transform.
     * @return A populated list of insolvency case objects.
     */
    List<InsolvencyCase> getInsolvencyCases(final String json)
            throws MappingException;
    
}
