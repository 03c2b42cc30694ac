package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing domain
 * objects of incorporation data.
 * 
 * 
 */
public interface AggregateIncorporationResultMapper {
    
    /**
     * Builds a list of incorporation aggregate objects.
     * 
     * @param json
     *            String value containing the JSON data.
     * @return List of aggregate data objects.
     * @throws MappingException
     *             Thrown if an exception occurs during the mapping process.
     */
    List<AggregateData> getIncorporationData(final String json)
            throws MappingException;
    
}
