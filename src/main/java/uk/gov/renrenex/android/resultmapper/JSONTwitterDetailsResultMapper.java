/*
 * Turns a Twitter search response into a list of Tweet objects with text, a reformatted date and a
 * profile image URL. initialiseJSONObjects must run first, because it stores the "statuses" array
 * in the results field, which getTweets then reads, so an instance holds the array from its latest
 * call. When every tweet is built, each registered TweetProcessor rewrites its content: "&amp;"
 * becomes "&" and brackets get padding spaces. The two bracket rules never undo each other, so the
 * result does not depend on the HashSet's order; for example "()" becomes "( )" in either order.
 */
package uk.gov.renrenex.android.resultmapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.Tweet;
import uk.gov.renrenex.android.exception.MappingException;

/**
 * Maps a JSON response (retrieved from Twitter) to a List of
 * Tweet objects. Refer to {@link AbstractJSONResultMapper} for an example of other similar
 * mappings.
 */
public class JSONTwitterDetailsResultMapper extends AbstractJSONResultMapper implements TwitterDetailsResultMapper {

    /**
     * Filled once in the static block and shared by all instances; every tweet goes through every
     * processor.
     */
    private static final Set<TweetProcessor> processors;

    static {
        processors = new HashSet<TweetProcessor>();
        processors.add(new AmpersandTweetProcessor());
        processors.add(new OpeningBracketSpaceTweetProcessor());
        processors.add(new ClosingBracketSpaceTweetProcessor());
    }

    private static final String TEXT_KEY = "text";
    private static final String CREATED_AT_KEY = "created_at";
    private static final String USER_KEY = "user";
    private static final String PROFILE_IMAGE_URL_KEY = "profile_image_url";

    private JSONArray results = null;

    /**
     * One in-place rewrite of a tweet's content; an implementation reads getContent and writes the
     * result back.
     */
    private static interface TweetProcessor {

        void process(Tweet tweet);

    }

    private static class AmpersandTweetProcessor implements TweetProcessor {

        @Override
        public void process(Tweet tweet) {
            String newContent = tweet.getContent().replaceAll("&amp;", "&");
            tweet.setContent(newContent);
        }

    }

    private static class OpeningBracketSpaceTweetProcessor implements TweetProcessor {

        /**
         * Matches a "(" not already followed by a space, so "(a)" becomes "( a)" and "( a" stays
         * as it is.
         */
        private static final String REGEX = "\\((?! )";

        @Override
        public void process(Tweet tweet) {
            String newContent = tweet.getContent().replaceAll(REGEX, "( ");
            tweet.setContent(newContent);
        }

    }

    private static class ClosingBracketSpaceTweetProcessor implements TweetProcessor {

        /**
         * Matches a ")" not already preceded by a space, so "( a)" becomes "( a )".
         */
        private static final String REGEX = "(?<! )\\)";

        @Override
        public void process(Tweet tweet) {
            String newContent = tweet.getContent().replaceAll(REGEX, " )");
            tweet.setContent(newContent);
        }

    }

    @Override
    public List<Tweet> getTweets(final String jsonString) throws MappingException {
        initialiseJSONObjects(jsonString);
        final List<Tweet> tweets = new ArrayList<Tweet>();
        // One Tweet per entry in "statuses", kept in the order of the response.
        for (int i = 0; i < results.length(); i++) {
            JSONObject object = getArrayObject(results, i);
            Tweet tweet = new Tweet();
            String text = getString(object, TEXT_KEY);
            tweet.setContent(text);
            // A missing or unparseable created_at becomes an empty string rather than an error.
            tweet.setDate(formatDate(getString(object, CREATED_AT_KEY)));
            JSONObject user = getObject(object, USER_KEY);
            tweet.setProfileImageURL(getString(user, PROFILE_IMAGE_URL_KEY));
            tweets.add(tweet);
        }
        // Processing runs only after every tweet is built, so the processors always see the raw
        // tweet text.
        processTweets(tweets);
        return tweets;
    }

    private void processTweets(List<Tweet> tweets) {
        for (Tweet tweet : tweets) {
            for (TweetProcessor processor : processors) {
                processor.process(tweet);
            }
        }
    }

    protected void initialiseJSONObjects(final String jsonString) throws MappingException {
        try {
            // A response without a "statuses" array raises a JSONException, which is rethrown as a
            // MappingException.
            results = new JSONObject(jsonString).getJSONArray("statuses");
        } catch (JSONException e) {
            final String message = e.getMessage();
            throw new MappingException(message, e);
        }
    }

    /**
     * Converts from Twitter's long date format to the app's short format using the two formats in
     * Constants; returns "" when the input is null or does not parse.
     */
    private String formatDate(String dateString) {
        String dateStr = "";
        if (dateString != null) {
            try {
                Date date = Constants.TWITTER_LONG_DATE_FORMAT.parse(dateString);
                dateStr = Constants.TWITTER_DATE_FORMAT.format(date);
            } catch (ParseException e) {
               // Do not do anything on problem of parsing.
            }
        }
        return dateStr;
    }

}
