package uk.gov.renrenex.android.resultmapper;

import uk.gov.renrenex.android.exception.MappingException;

/**
 * Map a Twitter access JSON token response to a {@link String}.
 */
public interface TwitterAuthCodeResultMapper {

    /**
     * Maps a JSON response (from Twitter, containing an access token) to a {@link String} object.
     *
     * @param jsonString The JSON response from Twitter.
     *
     * @throws MappingException if the JSON string object cannot be parsed.
     *
     * @return A {@link String} or null if the JSON string does not contain a key called
     *         "access_token".
     */
    String getAuthCode(String jsonString)
            throws MappingException;

}
