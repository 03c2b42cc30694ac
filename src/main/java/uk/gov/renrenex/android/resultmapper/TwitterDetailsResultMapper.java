package uk.gov.renrenex.android.resultmapper;

import java.util.List;

import uk.gov.renrenex.android.domain.Tweet;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Maps a JSON response (retrieved from Twitter) to a List of
 * Tweet objects. Refer to {@link AbstractJSONResultMapper} for an example of other similar
 * mappings.
 */
public interface TwitterDetailsResultMapper {

    /**
     * Maps a JSON response (from Twitter) to a List of Tweet objects.
     * 
     * @param jsonString The JSON response from Twitter.
     *
     * @throws MappingException if the JSON string object cannot be parsed
     *
     * @return A List of {@link Tweet} objects.
     */
    List<Tweet> getTweets(String jsonString)
            throws MappingException;

}
