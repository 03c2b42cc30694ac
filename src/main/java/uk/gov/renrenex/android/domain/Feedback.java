/*
 * Immutable record of one feedback message. All five values are fixed by the constructor and only
 * read back afterwards, as JSONEmailFeedbackRetriever does when it builds its request body.
 */
package uk.gov.renrenex.android.domain;

import java.io.Serializable;

/**
 * Feedback a user sends about the app.
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String text;
    private final String email;
    private final String name;
    private final String version;

    /**
     * Takes no copies and checks nothing, so null values are stored exactly as given.
     */
    public Feedback(final String type, final String text, final String email, final String name, final String version) {
        this.type = type;
        this.text = text;
        this.email = email;
        this.name = name;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
