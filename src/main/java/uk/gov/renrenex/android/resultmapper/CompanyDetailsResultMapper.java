package uk.gov.renrenex.android.resultmapper;

import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Result mapper interface defining a result set mapper for producing a domain
 * object for a company details query.
 * 
 * 
 */
public interface CompanyDetailsResultMapper {
    
    /**
     * Builds the company details result set object.
     * 
     * @param json
     *            The JSON string to transform.
     * @return The company details object retrieved from the JSON string.
     */
    Company getCompany(final String json) throws MappingException;
    
    /**
     * Takes the same kind of JSON string as getCompany and likewise declares MappingException for
     * mapping failures.
     */
    Company getCompanyWithFilingDatesOnly(final String json)
            throws MappingException;
    
}
