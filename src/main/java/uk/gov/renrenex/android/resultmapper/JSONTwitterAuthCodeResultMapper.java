package uk.gov.renrenex.android.resultmapper;

import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.exception.MappingException;

/**
 * Map a Twitter access JSON token response to a {@link String}.
 */
public class JSONTwitterAuthCodeResultMapper extends AbstractJSONResultMapper implements TwitterAuthCodeResultMapper {

    private static final String ACCESS_TOKEN_KEY = "access_token";

    /**
     * Holds the last successfully parsed response. getAccessToken reads it, so parsing must happen
     * first.
     */
    private JSONObject root = null;

    @Override
    public String getAuthCode(final String jsonResultString)
            throws MappingException {
        // Parses before reading. If parsing fails the exception is thrown and no token is read.
        initialiseJSONObjects(jsonResultString);
        return getAccessToken();
    }

    protected void initialiseJSONObjects(final String jsonResultString)
            throws MappingException {
        try {
            root = new JSONObject(jsonResultString);
        } catch (JSONException e) {
            final String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    /**
     * Returns the access token.
     *
     * @return The access token, or null if not found.
     */
    public String getAccessToken() {
        // Stays empty when nothing has been parsed yet.
        String accessTokenKey = "";
        if (root != null) {
            accessTokenKey = getString(root, ACCESS_TOKEN_KEY);
        }
        return accessTokenKey;
    }

}
