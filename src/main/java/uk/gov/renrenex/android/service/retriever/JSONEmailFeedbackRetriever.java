/*
 * Sends one Feedback to the back end's /feedback path through the CHS retriever base. getPath
 * supplies the fixed path, and addRequestHeader, after setting the base headers, switches the
 * request to POST and writes the JSON body.
 */
package uk.gov.renrenex.android.service.retriever;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import uk.gov.renrenex.android.domain.Feedback;

/**
 * Posts feedback to the app's back end, which answers {"feedback":{"result":"OK"}} once it has it.
 */
public class JSONEmailFeedbackRetriever extends AbstractChsJSONRetriever {

    private final Feedback feedback;

    public JSONEmailFeedbackRetriever(final Feedback feedback) {
        // Passes null as the base class's search parameter, because the fixed path uses none.
        super(null);
        this.feedback = feedback;
    }

    @Override
    protected String getPath() {
        return "/feedback";
    }

    /**
     * Sends the feedback as a JSON body, so the request becomes a POST. Should the body not reach
     * the server, the connect that follows fails the same way and reports it.
     */
    @Override
    protected void addRequestHeader(final HttpURLConnection conn) {
        super.addRequestHeader(conn);
        try {
            // JSONObject.put with a null value removes that key, so a missing email or name is
            // left out of the body rather than sent as null.
            final JSONObject body = new JSONObject()
                    .put("type", feedback.getType())
                    .put("text", feedback.getText())
                    .put("email", feedback.getEmail())
                    .put("name", feedback.getName())
                    .put("version", feedback.getVersion());
            // The method and doOutput must be set before getOutputStream, which opens the
            // connection; once it is open, they can no longer change.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            final OutputStream out = conn.getOutputStream();
            // Encodes explicitly as UTF-8 so the bytes match the charset named in the Content-Type
            // header.
            out.write(new JSONObject().put("feedback", body).toString().getBytes("UTF-8"));
            out.close();
        } catch (final JSONException e) {
            // put throws only for a null key, which these literal keys never are, so the exception
            // is rethrown unchecked rather than declared.
            throw new IllegalStateException(e.getMessage(), e);
        } catch (final IOException e) {
            // reported by the connect that follows
        }
    }
}
