package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects of dissolution data.
 * 
 * 
 */
public interface AggregateDissolutionResultMapper {
    
    /**
     * Builds a list of dissolution aggregate objects.
     * 
     * @param json
     *            String value containing the JSON data.
     * @return List of aggregate data objects.
     * @throws MappingException
     *             Thrown if an exception occurs during the mapping process.
     */
    List<AggregateData> getDissolutionData(final String json)
            throws MappingException;
    
}
