package uk.gov.renrenex.android.resultmapper;

import uk.gov.renrenex.android.domain.MortgageChargeDetail;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Maps a JSON to a {@link MortgageChargeList}.
 */
public interface MortgageChargeResultMapper {

    /**
     * Maps a JSON response (from the CH Public Data API) containing a list of mortgage charges as
     * pagination results to a {@link MortgageChargeList} object.
     * 
     * @param jsonString The JSON response from the Public Data API.
     *
     * @throws MappingException if the JSON string object cannot be parsed
     *
     * @return A {@link MortgageChargeList} containing a paginated list of search results from
     *         Public Data API.
     */
    MortgageChargeList getMortgageSummary(String jsonString)
            throws MappingException;

    /**
     * Maps a JSON response (from the CH Public Data API) with all mortgage charges detail to the corrisponding 
     * {@link MortgageChargeDetail}.
     * 
     * @param jsonString The JSON response from the Public Data API.
     *
     * @throws MappingException if the JSON string object cannot be parsed
     *
     * @return A {@link MortgageChargeDetail} containing a detail information.
     */
    MortgageChargeDetail getMortgageDetail(String jsonString)
            throws MappingException;

}
