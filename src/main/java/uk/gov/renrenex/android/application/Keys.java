/*
 * Looks up each service credential at call time from the system property its constant names, and
 * falls back to an empty string when that property is unset.
 */
package uk.gov.renrenex.android.application;

/**
 * The keys the app sends to its services. None is written here: each is read from the setting
 * (a system property) that names it.
 */
public enum Keys {
    CHS_HEADER_AUTHORIZATION("chs.key"),
    TWITTER_CONSUMER_KEY("twitter.key"),
    TWITTER_CONSUMER_SECRET("twitter.secret");

    private final String setting;

    Keys(final String setting) {
        this.setting = setting;
    }

    public String getKey() {
        return System.getProperty(setting, "");
    }
}
