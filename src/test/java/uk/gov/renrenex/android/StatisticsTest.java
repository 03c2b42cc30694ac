/*
 * Checks the Statistics tab, taking its expected totals from stubs/server/data/stats.csv so that
 * they follow the data instead of fixed numbers. total sums incorporations and dissolutions over a
 * span of days ago, and assertTotals looks for both sums on screen. The tests cover the preset
 * ranges and custom start and end dates picked through the date dialog, including dates that are
 * refused. They also cover the graph, drawn in a WebView by a javascript call, along with its
 * settings and a stopped server.
 */
package uk.gov.renrenex.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTestBase {

    /** Incorporations and dissolutions of the days from one to that many days ago, from the data. */
    private static long[] total(int firstDaysAgo, int lastDaysAgo) throws Exception {
        // Index 0 sums the second column and index 1 the third. For example, total(1, 7) adds
        // every row whose first cell is between 1 and 7.
        long[] total = new long[2];
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/stats.csv"))) {
            String[] cells = line.split(",");
            // The # test comes first in the condition, so a comment line's cells are never parsed
            // as numbers.
            if (!line.startsWith("#") && Integer.parseInt(cells[0]) >= firstDaysAgo && Integer.parseInt(cells[0]) <= lastDaysAgo) {
                total[0] += Long.parseLong(cells[1]);
                total[1] += Long.parseLong(cells[2]);
            }
        }
        return total;
    }

    private void assertTotals(long[] expected) {
        assertShows(String.valueOf(expected[0]), String.valueOf(expected[1]));
    }

    @Test
    public void presetsShowTheirTotals() throws Exception {
        step("tab Statistics");
        // The tab opens on a one-day range, so the first totals are those of one day ago alone.
        assertTotals(total(1, 1));
        step("tap Week");
        assertTotals(total(1, 7));
        step("tap Year");
        // The year preset's length is measured from today back one calendar year, giving 365 or
        // 366 days; rounding absorbs an hour gained or lost to daylight saving.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        int days = (int) Math.round((System.currentTimeMillis() - yearAgo.getTimeInMillis()) / 86400000.0);
        assertTotals(total(1, days));
    }

    /**
     * Opens the picker behind a date field, sets the date and confirms it; month is zero-based, as
     * in Calendar.
     */
    private void pick(String field, int year, int month, int day) throws Exception {
        // The field is tapped by the date text it currently shows, since tap finds views by their
        // text.
        step("tap " + field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private String field(String id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    @Test
    public void customRangeReloadsOrExplainsWhyNot() throws Exception {
        step("tab Statistics");
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // Moving the start ten days back widens the range to days 1 through 10.
        pick(field("start_date"), tenDaysAgo.get(Calendar.YEAR), tenDaysAgo.get(Calendar.MONTH), tenDaysAgo.get(Calendar.DAY_OF_MONTH));
        assertTotals(total(1, 10));

        // Each bad pick must leave a dialog that says why, instead of reloading.
        pick(field("start_date"), 1900, 0, 1);
        assertEquals(host.current().getString(R.string.date_cannot_be_before_1901), dialogMessage());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(field("end_date"), tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals(host.current().getString(R.string.date_cannot_be_in_the_future), dialogMessage());
        // January of the year before the start falls before the start date, so this end date is
        // refused.
        pick(field("end_date"), tenDaysAgo.get(Calendar.YEAR) - 1, 0, 1);
        assertTrue(dialogMessage().startsWith("The date must be on or after"));
    }

    private String plotted() {
        return shadowOf((WebView) view("graph_view")).getLastLoadedUrl();
    }

    @Test
    public void graphPlotsTheCountsAndSettingsRedraw() throws Exception {
        step("tab Statistics", "tap Week", "tap Graph");
        String plot = plotted();
        // The plot call ends with its aggregation unit, and with default settings the week range
        // is drawn by day; the one-day total must appear as the value of a data point.
        assertTrue(plot, plot.startsWith("javascript:doPlot([{ label: \""));
        assertTrue(plot, plot.endsWith("'day')"));
        assertTrue(plot, plot.contains(", " + total(1, 1)[0] + "]"));

        step("tap Settings", "select spinner_graph_type 1", "tap Save");
        // Changing only the graph type redraws from the counts already loaded, so no service is
        // started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertTrue(plotted().contains("lines: {show: true"));

        step("tap Settings", "select spinner_aggregate 1", "tap Save");
        assertTrue(plotted(), plotted().endsWith("'week')"));

        // Leaving settings with back discards the change, so the plot stays weekly.
        step("tap Settings", "select spinner_aggregate 2", "back");
        assertTrue(plotted().endsWith("'week')"));
    }

    @Test
    public void tooLongDailyGraphIsRefused() throws Exception {
        // The fifth preset range with daily aggregation yields too many points, and the app
        // refuses it with a dialog.
        step("tab Statistics", "tap Graph", "tap Settings", "select spinner_preset_range 4", "select spinner_aggregate 0", "tap Save");
        assertEquals(host.current().getString(R.string.too_many_results), dialogMessage());
    }

    @Test
    public void stoppedServerGivesRetry() throws Exception {
        server.stop();
        step("tab Statistics");
        assertEquals(host.current().getString(R.string.network_unavailable), dialogMessage());
    }
}
