/*
 * Base for Robolectric tests that drive the app through text steps. Before each test it starts a
 * StandInServer and launches the app through Host. It then taps OK on the first screen. After each
 * test it stops whichever server the field holds at that point, so tests that replace the server
 * must assign the new one to the field. The helper methods hand the steps, texts and view lookups
 * to AppStart and wrap them in assertions.
 */
package uk.gov.renrenex.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import uk.gov.renrenex.android.start.AppStart;
import uk.gov.renrenex.android.start.Host;
import uk.gov.renrenex.android.stub.StandInServer;

import static org.junit.Assert.assertTrue;

/** Starts the stand-in server and the app, past the terms, as the README's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Reassigned by tests that restart it, so that stopServer stops the one that is running.
     */
    protected StandInServer server;
    protected Host host;

    @Before
    public void startApp() throws Exception {
        // The server is started before the app launches, so the first screen can already reach it.
        server = StandInServer.startForApp();
        host = new Host();
        host.launch();
        step("tap OK");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void step(String... steps) throws Exception {
        for (String step : steps) {
            // The steps run strictly in order, and the first failing one aborts the rest.
            AppStart.step(host, step);
        }
    }

    /** Searches for the company by its number and opens its details. */
    protected void openDetails(String number, String name) throws Exception {
        // The typed number searches, the wait lets the results arrive, and the tap opens the
        // listed company by its exact name.
        step("type search_text " + number, "wait 1300", "tap " + name);
    }

    protected List<String> texts() {
        return AppStart.texts(host);
    }

    protected void assertShows(String... wanted) {
        List<String> texts = texts();
        for (String text : wanted) {
            // The match is on a whole text, not a substring. The failure message lists every text
            // on screen.
            assertTrue("Screen lacks '" + text + "': " + texts, texts.contains(text));
        }
    }

    /** How many rows the list has. */
    protected int rows(String list) {
        // Counts through the adapter, so rows scrolled out of view are included. The view must be
        // a ListView.
        return ((android.widget.ListView) view(list)).getAdapter().getCount();
    }

    protected View view(String id) {
        return AppStart.byId(host, id);
    }

    /** The message of the showing dialog. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog has been created yet or the latest one has been dismissed.
        assertTrue(dialog != null && dialog.isShowing());
        // Reads the standard android.R.id.message view of the dialog, so it only works for dialogs
        // that show their text there.
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
