/*
 * Checks company search and the details screen by driving the UI, and checks the JSON mappers and
 * the recent-companies store directly. Each search is typed and then waited on for 1300 ms before
 * its results are checked. Status buttons filter the listed rows, Clear empties the box, and
 * opened companies land in a recent list held by the content provider. The recent list is also
 * filled here by starting the search service's save action one company at a time, and read back by
 * querying the provider.
 */
package uk.gov.renrenex.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.CompanySummary;
import uk.gov.renrenex.android.resultmapper.JSONCompanyDetailsResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONCompanySearchResultMapper;
import uk.gov.renrenex.android.service.CompanySearchService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndDetailsTest extends AppTestBase {

    @Test
    public void searchListsMatchesAndFiltersThemByStatus() throws Exception {
        step("type search_text 54", "wait 1300");
        assertShows("BETA SERVICES LTD", "07654321 - dissolved", "ACME HOLDINGS PLC", "09876543 - active");
        assertEquals(2, rows("company_list"));

        // Both filters narrow the same two results: Dissolved keeps one row and Active keeps the
        // other.
        step("tap Dissolved");
        assertEquals(1, rows("company_list"));
        assertShows("BETA SERVICES LTD");
        step("tap Active");
        assertEquals(1, rows("company_list"));
        assertShows("ACME HOLDINGS PLC");

        step("tap Clear");
        assertEquals("", ((EditText) view("search_text")).getText().toString());
        // Clear empties only the text; the Active filter stays applied, so the repeated search
        // lists just the active match.
        step("type search_text 54", "wait 1300");
        assertEquals(1, rows("company_list"));
        assertShows("ACME HOLDINGS PLC");
    }

    @Test
    public void searchTextIsSentWholeWithItsAmpersand() throws Exception {
        // The ampersand must reach the server as part of the query instead of splitting it, or the
        // single matching row would not appear.
        step("type search_text acme & co", "wait 1300");
        assertShows("ACME & CO LIMITED");
        assertEquals(1, rows("company_list"));
    }

    @Test
    public void answerWithoutItemsIsAnEmptySearch() throws Exception {
        // A reply that has a kind but no items field maps to an empty list, not an error.
        assertTrue(new JSONCompanySearchResultMapper().getCompanySummaries("{\"kind\": \"search#companies\"}").isEmpty());
    }

    @Test
    public void oneCharacterDoesNotSearch() throws Exception {
        step("type search_text 5", "wait 1300");
        // A single character starts no service at all, so no search request is made.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertFalse(texts().contains("BETA SERVICES LTD"));
    }

    @Test
    public void chosenCompaniesBecomeRecentNewestFirstAndCanBeCleared() throws Exception {
        // Two companies are opened and left in turn; Clear then empties the box so the recent list
        // shows, newest first.
        step("type search_text acme", "wait 1300", "tap ACME WIDGETS LIMITED", "back",
                "type search_text beta", "wait 1300", "tap BETA SERVICES LTD", "back", "tap Clear");
        TextView first = (TextView) ((ListView) view("recent_company_list")).getChildAt(0).findViewById(R.id.company_summary_name);
        assertEquals("BETA SERVICES LTD", first.getText().toString());
        assertEquals(2, rows("recent_company_list"));

        step("tap ACME WIDGETS LIMITED");
        assertShows("Company number 01234567");
        // Opening from the recent list leads to the same details screen; clearing recents then
        // leaves the list with no rows.
        step("back", "tap Clear recent companies");
        assertEquals(0, rows("recent_company_list"));
    }

    @Test
    public void recentsKeepTenWithoutRepeatsReplacingTheOldest() throws Exception {
        // Twelve saves of numbers 0 to 10 and then 0 again. When 10 arrives the list already holds
        // ten, so 0, the oldest, is dropped. The repeated 0 is then new again and pushes out 1,
        // which leaves 2 as the oldest of the ten.
        for (int i = 0; i < 12; i++) {
            saveRecent(String.format("%08d", i % 11));
            // The 2 ms pause keeps each timestamp distinct, so ascending timestamp order matches
            // save order.
            Thread.sleep(2);
        }
        Cursor cursor = host.current().getContentResolver().query(CHContentProvider.RECENT_CONTENT_URI,
                new String[] {"company_number"}, null, null, "timestamp asc");
        assertEquals(10, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("00000002", cursor.getString(0));
        cursor.close();
    }

    /**
     * Saves one company through the service's save-recent action. It then settles, so the service
     * has run before the next save starts.
     */
    private void saveRecent(String number) {
        CompanySummary summary = new CompanySummary();
        summary.setName("COMPANY " + number);
        summary.setNumber(number);
        summary.setStatus("active");
        Intent intent = new Intent(host.current(), CompanySearchService.class)
                .setAction("uk.gov.renrenex.android.service.CompanySearchService.SAVE_RECENT")
                .putExtra("recentCompany", summary);
        host.current().startService(intent);
        host.settle();
    }

    @Test
    public void countryOfOriginIsReadAsAJurisdiction() throws Exception {
        Company company = new JSONCompanyDetailsResultMapper().getCompany("{\"company_number\": \"01234567\", \"jurisdiction\": \"england-wales\"}");
        // The jurisdiction code is mapped to a readable country of origin.
        assertEquals("England/Wales", company.getCountryOfOrigin());
    }

    @Test
    public void detailsShowTheProfileWithDueBadges() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        // The details must show formatted dates, charge counts in singular and plural wording, and
        // one SIC code per line.
        assertShows("ACME WIDGETS LIMITED", "Company number 01234567", "A Private limited company",
                "Incorporated on 03 February 2001", "Company ARD 31/03", "03 Feb 2001 - ACME TRADING LIMITED",
                "Due in 7 days", "Overdue", "2 charges are registered\n1 charge is outstanding\n1 charge is satisfied",
                "62020 - Information technology consultancy activities\n70229 - Management consultancy activities other than financial management");
        // The registered address is a single text with each part on its own line.
        assertTrue(texts().contains("1\nHigh Street\nFloor 2\nLondon\nGreater London\nUnited Kingdom\nSW1A 1AA"));
        int orange = host.current().getResources().getColor(R.color.orange);
        int red = host.current().getResources().getColor(R.color.red);
        // Due badges are coloured by urgency: the one due within days is orange and the overdue
        // one is red.
        assertEquals(orange, ((ColorDrawable) view("next_accounts_text").getBackground()).getColor());
        assertEquals(red, ((ColorDrawable) view("confirmation_statement_text").getBackground()).getColor());
    }
}
