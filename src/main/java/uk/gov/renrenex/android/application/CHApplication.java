/*
 * Holds process-wide state on the Application object: the analytics choice, the feed token and the
 * last favourites refresh time. Nothing here saves these values, so all of them are lost when the
 * process ends.
 */
package uk.gov.renrenex.android.application;

import android.app.Application;

import java.util.Date;

/**
 * The application: holds what the app keeps for the life of its process.
 */
public class CHApplication extends Application {

    /** Whether page views are sent; null until read from the parameters. */
    private Boolean sendAnalytics;

    /** The news feed's access token; null until one is granted. */
    private String authCode;

    /** When the favourites were last refreshed in this process. */
    private Date lastRefreshDate;

    /**
     * Returns the boxed value, so callers must test for null before unboxing it, or the unboxing
     * throws.
     */
    public Boolean isSendAnalytics() {
        return sendAnalytics;
    }

    public void setSendAnalytics(final Boolean sendAnalytics) {
        this.sendAnalytics = sendAnalytics;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(final String authCode) {
        this.authCode = authCode;
    }

    public Date getLastRefreshDate() {
        return lastRefreshDate;
    }

    public void setLastRefreshDate(final Date lastRefreshDate) {
        this.lastRefreshDate = lastRefreshDate;
    }
}
