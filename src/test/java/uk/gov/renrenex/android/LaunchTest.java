/*
 * Tests the first launch of the app without AppTestBase, so that no server is started and the
 * terms dialog is left for the test. It checks the tab layout and the starting activity. It then
 * dismisses the terms dialog and shows that a second launch does not show it again.
 */
package uk.gov.renrenex.android;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.gov.renrenex.android.activity.MainCompanyActivity;
import uk.gov.renrenex.android.activity.TabLayoutActivity;
import uk.gov.renrenex.android.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTabsSearchAndTermsOnceAccepted() {
        Host host = new Host();
        TabLayoutActivity activity = host.launch();

        TabWidget tabs = activity.getTabWidget();
        // Six tabs are created, but the first one is hidden, so the current tab index 1 is the
        // first one the user sees.
        assertEquals(6, tabs.getChildCount());
        assertEquals(View.GONE, tabs.getChildAt(0).getVisibility());
        for (int i = 1; i < 6; i++) {
            assertEquals(View.VISIBLE, tabs.getChildAt(i).getVisibility());
        }
        assertEquals(1, activity.getTabHost().getCurrentTab());
        assertTrue(host.current() instanceof MainCompanyActivity);

        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        // The terms are answered with the dialog's negative button, and settle lets that choice be
        // handled before the host closes.
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        host.close();

        // Reset so that only a dialog from the second launch could be found.
        ShadowAlertDialog.reset();
        new Host().launch();
        // No dialog on the second launch shows that the earlier choice outlasted closing the app.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
