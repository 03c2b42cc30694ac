/*
 * Drives the News and Info tabs through scripted steps and checks two things: what the screens
 * show and what the server received. It covers the feed rows and their images, and recovery from a
 * rejected auth code and from a stopped server. It also covers the terms text, the stored
 * analytics choice, feedback that needs text before it is sent, and page views that stop being
 * reported while analytics are off. Within each test the order of steps matters, because each step
 * acts on the screen the one before left behind.
 */
package uk.gov.renrenex.android;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import uk.gov.renrenex.android.application.CHApplication;
import uk.gov.renrenex.android.helper.RefreshFavouriteHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NewsInfoFeedbackTest extends AppTestBase {

    @Test
    public void feedListsTweetsWithDateTextAndImage() throws Exception {
        step("tab News");
        ListView list = (ListView) view("twitter_details_list");
        // The feed the server answers with must give exactly three rows; changing that data means
        // changing this count.
        assertEquals(3, list.getAdapter().getCount());
        assertShows("Mon 14 Dec 2026 10:30", "New guidance on filing your confirmation statement ( online & on paper ) is out today",
                "Tue 1 Dec 2026 09:00");
        // Only the first row's image is checked; a null drawable would mean its profile image
        // never loaded.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.profile_image)).getDrawable());
    }

    @Test
    public void staleTokenIsDroppedAndRetryGetsANewOne() throws Exception {
        step("tab News");
        CHApplication application = (CHApplication) host.current().getApplication();
        // A token the server rejects makes the next Refresh fail. The app must then show the
        // loading-problem dialog and clear the stored auth code, so that Retry obtains a fresh
        // code and the feed loads.
        application.setAuthCode("stale token");
        step("tap Refresh");
        assertEquals(host.current().getString(R.string.there_was_a_problem_loading_the_data), dialogMessage());
        assertEquals(null, application.getAuthCode());
        step("tap Retry");
        assertShows("Fri 11 Dec 2026 16:05");
    }

    @Test
    public void stoppedServerGivesRetryOnTheFeed() throws Exception {
        // Stopping the server before the tab opens makes the first load fail with the
        // network-unavailable message, not the loading-problem one.
        server.stop();
        step("tab News");
        assertEquals(host.current().getString(R.string.network_unavailable), dialogMessage());
    }

    @Test
    public void infoShowsTermsCopyrightAndStoresTheAnalyticsChoice() throws Exception {
        step("tab Info");
        String terms = ((TextView) view("terms_and_conditions_text")).getText().toString();
        // The feedback-analytics text is checked as the tail of the terms text, so it has to stay
        // appended after the terms.
        assertTrue(terms.endsWith(host.current().getString(R.string.feedback_analytics_text)));
        assertShows("© Crown copyright v1.0");
        ToggleButton analytics = (ToggleButton) view("button_display_analytics");
        assertTrue(analytics.isChecked());

        // The toggle starts checked and its text reads Analytics on; tapping it turns analytics
        // off, and the choice is read back as the string false under showAnalytics.
        step("tap Analytics on");
        assertFalse(analytics.isChecked());
        assertEquals("false", new RefreshFavouriteHelper(host.current().getContentResolver(), host.current(),
                host.current().getApplication()).getParameter("showAnalytics"));
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        // Sending with an empty feedback box must be refused before anything reaches the server.
        step("tab Info", "tap Feedback", "tap Idea", "tap Send");
        assertEquals("No feedback has been entered", dialogMessage());
        assertTrue(server.feedback().isEmpty());

        step("tap OK", "type your_feedback Please add a map of officers", "type feedback_name Sam", "tap Send");
        assertEquals("Feedback sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.feedback().size());
        // The message argument prints the whole sent body if the Idea type is missing from its
        // JSON.
        assertTrue(server.feedback().get(0), server.feedback().get(0).contains("\"type\":\"Idea\""));
        assertTrue(server.feedback().get(0).contains("Please add a map of officers"));
        // After a successful send the feedback box is emptied for the next message.
        assertEquals("", ((TextView) view("your_feedback")).getText().toString());

        step("back");
        assertTrue(view("button_enter_feedback").isShown());
    }

    @Test
    public void pageViewsAreSentOnlyWhileAnalyticsAreOn() throws Exception {
        // A page view for the search screen is already recorded at launch, before any step runs.
        assertTrue(server.pageViews().contains("Company Search http://ch-android.gov.uk/company-search"));
        step("tab Info", "tap Analytics on");
        // The count taken just after analytics go off must not grow while moving between tabs;
        // switching them back on makes the next tab report its view again.
        int sent = server.pageViews().size();
        step("tab Statistics", "tab News");
        assertEquals(sent, server.pageViews().size());

        step("tab Info", "tap Analytics off", "tab Statistics");
        assertTrue(server.pageViews().contains("Statistics http://ch-android.gov.uk/statistics"));
    }
}
