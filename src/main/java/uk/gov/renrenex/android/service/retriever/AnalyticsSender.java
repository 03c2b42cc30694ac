/*
 * Sends one analytics hit as an HTTPS GET and never reads the response body. The query holds fixed
 * site fields, the given visitor id, today's date, a random number, the action URL and the action
 * name. The base retrieve builds the URI, checks for a 200 status and stores "OK" as the result,
 * so calling retrieve again on the same instance returns "OK" without sending another hit.
 */
package uk.gov.renrenex.android.service.retriever;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Random;

/**
 * Used to send analytics data to the server
 */
public class AnalyticsSender extends AbstractJSONRetriever {

    /** Scheme */
    private static final String SCHEME = "https";

    /** Host */
    private static final String HOST = "stats.renrenex.gov.uk";

    /** Path */
    private static final String PATH = "/piwik/piwik.php";

    /** Record */
    private static final String REC = "rec=1";

    /** Id Site */
    private static final String IDSITE = "&idsite=7";

    /** Token Auth */
    private static final String TOKEN_AUTH = "&token_auth=YOUR_TOKEN_AUTH";

    /** Apiv */
    private static final String APIV = "&apiv=1";

    /** Visitor id */
    private static final String ID = "&_id=";

    /** Day */
    private static final String DAY = "&d=";

    /** Month */
    private static final String MONTH = "&m=";

    /** Year */
    private static final String YEAR = "&y=";

    /** Random Number */
    private static final String RAND = "&rand=";

    /** URL */
    private static final String URL = "&url=http://ch-android.gov.uk/";

    /** Action */
    private static final String ACTION = "&action_name=";
    
    /** OK */
    private static final String OK = "OK"; 
    
    /**
     * Path appended after the fixed base in the url parameter; it goes into the query without
     * being encoded first.
     */
    private String actionUrl;
    private String action;
    /**
     * Visitor id; it is put into the query as it is.
     */
    private String id;
    
    public AnalyticsSender(final String actionUrl, final String action, final String id) {
        this.actionUrl = actionUrl;
        this.action = action;
        this.id = id;
    }

    @Override
    protected String buildURIString() {
        URI uri;
        try {
            String query = buildQueryString();
            // With the multi-argument constructor, characters that are illegal in a query are
            // quoted, while "&" and "=" are legal and stay as separators. The stats.scheme and
            // stats.host system properties may replace the default scheme and host.
            uri = new URI(System.getProperty("stats.scheme", SCHEME), System.getProperty("stats.host", HOST), PATH, query, null);
            return uri.toASCIIString();
        } catch (final URISyntaxException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Builds the query part of a URI.
     * 
     * @return the query fragment of the URI.
     */
    private String buildQueryString() {
        // Each call reads the current date, so a sender built one day and run the next reports the
        // later date.
        Calendar cal = Calendar.getInstance();
        Random random = new Random();
        
        // Calendar months count from zero, so March gives 2 and is sent as m=3. nextInt(100000000)
        // returns 0 to 99999999, so rand runs from 1 to 100000000.
        String query = REC + IDSITE + TOKEN_AUTH  + APIV + ID + id + DAY +
                cal.get(Calendar.DAY_OF_MONTH) + MONTH + (cal.get(Calendar.MONTH) + 1) + 
                YEAR + cal.get(Calendar.YEAR) + RAND +  (random.nextInt(100000000) + 1) +
                URL + actionUrl + ACTION + action;
        return query;
    }    
    
    /**
     * Returning a fixed value means the body is never read, so the only failures are connection
     * problems, timeouts and a status other than 200.
     */
    @Override
    public String readJSON() throws IOException, UnsupportedEncodingException {
        return OK;
    }
}
