/*
 * Tests favourites, both through the content provider and through the UI. The provider test
 * inserts and changes rows directly through a ContentResolver. The UI tests add and remove a
 * favourite from a company's details, send its details by email, and list, sort, open and remove
 * favourites. They also check that refreshing refetches due dates. favourites reads the favourites
 * table sorted by company number, and accountsDue takes the accounts_due column from its first
 * row.
 */
package uk.gov.renrenex.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.gov.renrenex.android.activity.FavouritesActivity;
import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.helper.RefreshFavouriteHelper;
import uk.gov.renrenex.android.utilities.DateUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends AppTestBase {

    private Cursor favourites() {
        // Sorting by number fixes which favourite comes first when accountsDue reads the first
        // row.
        return host.current().getContentResolver().query(CHContentProvider.FAV_CONTENT_URI,
                new String[] {"number", "accounts_due"}, null, null, "number ASC");
    }

    @Test
    public void insertedRowIsReachedByItsUriWhoseIdBindsTheWholeSelection() throws Exception {
        ContentResolver resolver = host.current().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("param_name", "first");
        // The returned URI carries the new row's id, which the calls below use.
        Uri first = resolver.insert(CHContentProvider.PARAM_CONTENT_URI, values);
        values.put("param_name", "second");
        resolver.insert(CHContentProvider.PARAM_CONTENT_URI, values);
        String either = "param_name = ? or param_name = ?";
        String[] names = {"first", "second"};

        ContentValues changed = new ContentValues();
        changed.put("param_value", "3");
        // The selection matches both rows, but only 1 changes, because the id in the URI narrows
        // the selection.
        assertEquals(1, resolver.update(first, changed, either, names));
        Cursor cursor = resolver.query(first, new String[] {"param_value"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("3", cursor.getString(0));
        cursor.close();
        // The delete is narrowed in the same way, so the second row remains for the count check
        // below.
        assertEquals(1, resolver.delete(first, either, names));
        assertEquals(1, resolver.query(CHContentProvider.PARAM_CONTENT_URI, null, "param_name = ?", new String[] {"second"}, null).getCount());
    }

    @Test
    public void starAndOptionsAddAndRemoveTheFavourite() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Add to favourites");
        // star_fav_button_off is the view that becomes visible once the company is a favourite.
        assertEquals(View.VISIBLE, view("star_fav_button_off").getVisibility());
        assertEquals(1, favourites().getCount());

        step("tap More", "tap Remove from favourites");
        assertEquals(0, favourites().getCount());
        assertEquals(View.VISIBLE, view("star_fav_button_on").getVisibility());

        step("tap More", "tap Add to favourites");
        assertEquals(1, favourites().getCount());
    }

    @Test
    public void emailDetailsSendsTheFormattedCompany() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap More", "tap Email details");
        Intent chooser = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ACME WIDGETS LIMITED", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Company number 01234567"));
    }

    @Test
    public void favouritesTabListsSortsOpensAndRemoves() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Add to favourites", "back", "type search_text 07654321", "wait 1300", "tap BETA SERVICES LTD",
                "tap Add to favourites", "tab Favourites");
        assertTrue(host.current() instanceof FavouritesActivity);
        assertShows("ACME WIDGETS LIMITED", "BETA SERVICES LTD");
        ListView list = (ListView) view("favourite_list");
        // The first row's accounts indicator must be visible for a favourite whose accounts are
        // due.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.fav_item_accounts_indicator).getVisibility());

        // Spinner position 1 sorts by accounts_due ascending, which puts the second company first.
        // The helper's stored sortOrder confirms the order.
        step("select favourites_filter_spinner 1");
        TextView first = (TextView) ((ListView) view("favourite_list")).getChildAt(0).findViewById(R.id.fav_item_name);
        assertEquals("BETA SERVICES LTD", first.getText().toString());
        assertEquals("accounts_due ASC", new RefreshFavouriteHelper(host.current().getContentResolver(), host.current(),
                host.current().getApplication()).getParameter("sortOrder"));

        step("tap BETA SERVICES LTD");
        assertShows("Company number 07654321");
        step("back", "select favourites_filter_spinner 4", "tap Remove");
        // After the removal, one favourite remains.
        assertEquals(1, ((ListView) view("favourite_list")).getAdapter().getCount());
        assertShows("BETA SERVICES LTD");
    }

    @Test
    public void refreshFetchesEachFavouriteAndUpdatesItsDueDates() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Add to favourites");
        // A null selection sets accounts_due to 0 on every favourite, so that any later value must
        // come from a fetch.
        host.current().getContentResolver().update(CHContentProvider.FAV_CONTENT_URI,
                contentValues("accounts_due", 0), null, null);

        step("tab Favourites");
        Dialog progress = ShadowDialog.getLatestDialog();
        // Opening the tab starts a refresh, which shows a ProgressDialog.
        assertTrue(progress instanceof ProgressDialog);
        // accounts_due holds seconds, so the expected value is the start of today in seconds plus
        // 604800, which is 7 days of 86400. If today starts at 1,700,000,000 the expected value is
        // 1,700,604,800.
        long due = DateUtilities.getStartOfToday().getTime() / 1000 + 7 * 86400;
        // Up to 3600 seconds either way are accepted.
        assertTrue(Math.abs(accountsDue() - due) <= 3600);

        // Resetting to 0 again shows that the Refresh button fetches again rather than keeping the
        // earlier value.
        host.current().getContentResolver().update(CHContentProvider.FAV_CONTENT_URI,
                contentValues("accounts_due", 0), null, null);
        step("tap Refresh");
        assertTrue(Math.abs(accountsDue() - due) <= 3600);
    }

    private long accountsDue() {
        Cursor cursor = favourites();
        cursor.moveToFirst();
        // Column 1 is accounts_due, in the order favourites requests its columns.
        long due = cursor.getLong(1);
        cursor.close();
        return due;
    }

    private static android.content.ContentValues contentValues(String key, long value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }
}
