/*
 * Tests the app's behaviour when the screen rotates, the back key is pressed, the network fails or
 * the server refuses the key. Each test builds on AppTestBase's running server and launched app.
 * Two tests change process-wide state, the default uncaught-exception handler and the chs.key
 * system property, and restore it in finally blocks. This keeps the change from reaching later
 * tests.
 */
package uk.gov.renrenex.android;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackRotateAndErrorsTest extends AppTestBase {

    @Test
    public void rotationRebuildsDetailsAndBackStepsOut() throws Exception {
        // Rotation happens after the details have opened, so the rebuilt screen must show the same
        // company again.
        step("type search_text acme widgets", "wait 1300", "tap ACME WIDGETS LIMITED", "rotate");
        assertShows("ACME WIDGETS LIMITED", "Company number 01234567");
        step("back");
        assertFalse(texts().contains("Company number 01234567"));
        assertTrue(view("search_text").isShown());
    }

    @Test
    public void rotatingWhileASearchWaitsToStartDoesNotCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread, because a crash in a background search would not
        // reach this test's thread on its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Rotation comes between typing and the wait, so the activity is rebuilt while the
            // typed search is still pending.
            step("type search_text acme", "rotate", "wait 1300");
        } finally {
            // Restored even if a step fails, so later tests keep the original handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void stoppedServerGivesRetryThatRepeatsTheSearch() throws Exception {
        // With the server stopped before the search, the failure shows as a network problem rather
        // than a service error.
        server.stop();
        step("type search_text acme", "wait 1300");
        assertEquals(host.current().getString(R.string.network_unavailable), dialogMessage());

        // A new server is assigned to the field so that the @After method stops it.
        server = uk.gov.renrenex.android.stub.StandInServer.startForApp();
        // Retry must run the same search again, because nothing new is typed.
        step("tap Retry");
        assertShows("ACME WIDGETS LIMITED");
    }

    @Test
    public void refusedKeyShowsTheLoadingProblem() throws Exception {
        // A key the server rejects must produce the loading-problem message, not the
        // network-unavailable one.
        System.setProperty("chs.key", "not the key");
        try {
            step("type search_text acme", "wait 1300");
        } finally {
            // Cleared in finally so that later tests run with the default key.
            System.clearProperty("chs.key");
        }
        assertEquals(host.current().getString(R.string.there_was_a_problem_loading_the_data), dialogMessage());
    }
}
