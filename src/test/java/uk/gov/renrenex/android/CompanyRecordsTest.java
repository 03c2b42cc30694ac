/*
 * Tests the company record pages that open from a company's details: officers, filing history with
 * its PDF download, insolvency cases and mortgage charges. Most tests open a company through
 * openDetails, move through the app with steps, and check the texts, row counts, dialogs or
 * started intents. Several tests go to the Favourites tab and back to show that resuming a page
 * does not add duplicate rows. Others stop or restart the server to check that each page reports
 * network failure and that Retry works. One test calls the appointment mapper directly, without
 * the UI.
 */
package uk.gov.renrenex.android;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.resultmapper.JSONAppointmentResultMapper;
import uk.gov.renrenex.android.start.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyRecordsTest extends AppTestBase {

    @Test
    public void officersListFiltersAndOpensAnOfficer() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Appointments", "tap All");
        assertShows("Jane Anne SMITH", "Peter JONES", "Secretary - RESIGNED", "Born March 1970");
        // The three officers under All are the one resigned plus the two active ones checked
        // below.
        assertEquals(3, rows("scroll_view_appointments"));
        step("tap Resigned");
        assertEquals(1, rows("scroll_view_appointments"));
        step("tap Active");
        assertEquals(2, rows("scroll_view_appointments"));

        step("tap Jane Anne SMITH");
        assertShows("British", "03 February 2001", "Director");
        step("back", "back");
        assertShows("Company number 01234567");
    }

    @Test
    public void officerWithPartOfABirthDateIsListedWithoutIt() throws Exception {
        // The name is given surname first, so the mapper must take the forename from after the
        // comma.
        String officer = "{\"name\": \"DOE, John\", \"officer_role\": \"director\", \"address\": {\"locality\": \"Leeds\"}, \"date_of_birth\": %s}";
        // The first birth date has only a year, and the second has a day that is not a number.
        // Each must leave the date of birth null while the rest of the officer is still read.
        for (String born : new String[] {"{\"year\": 1980}", "{\"day\": \"x\", \"month\": 3, \"year\": 1980}"}) {
            List<Appointment> appointments = new JSONAppointmentResultMapper()
                    .getAppointments("{\"items\": [" + String.format(officer, born) + "]}");
            assertEquals("John", appointments.get(0).getForename());
            assertNull(appointments.get(0).getDateOfBirth());
        }
    }

    @Test
    public void filingHistoryFiltersAndOpensTheDocumentsPdf() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Filing History");
        assertShows("01 May 2024 - AA", "Full accounts made up to 2024-03-31", "10 Jun 2024 - CS01");
        // Spinner position 1 narrows the three listed filings to two.
        step("select history_filter_spinner 1");
        assertEquals(2, rows("filing_history_scroll_view"));

        step("tap 01 May 2024 - AA");
        // Opening a filing starts an ACTION_VIEW intent for a downloaded file, not for a web
        // address.
        Intent open = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        File pdf = new File(open.getData().getPath());
        assertEquals("MzAxAA24.pdf", pdf.getName());
        // The downloaded file must match the server's document byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/document.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
    }

    @Test
    public void retryAfterAFailedDocumentRequestOpensTheDocument() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Filing History");
        // Stopping the server after the list has loaded makes only the document request fail.
        server.stop();
        step("tap 01 May 2024 - AA");
        assertEquals(host.current().getString(R.string.network_unavailable), dialogMessage());
        // restart returns a new server, which is put in the field so that it is stopped after the
        // test.
        server = server.restart();
        step("tap Retry");
        Intent open = shadowOf(host.current()).getNextStartedActivity();
        assertEquals("MzAxAA24.pdf", new File(open.getData().getPath()).getName());
    }

    @Test
    public void filingWithoutPdfSaysThereIsNoDocument() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Filing History", "tap 10 Jun 2024 - CS01");
        assertEquals(host.current().getString(R.string.no_document), dialogMessage());
    }

    @Test
    public void insolvencyCasesShowTheirOwnDetailsAndCharge() throws Exception {
        openDetails("07654321", "BETA SERVICES LTD");
        step("tap Insolvency");
        assertShows("2 Insolvency Cases", "Case number 1", "Creditors voluntary liquidation");
        step("tap Case number 1");
        assertShows("Insolvency Case 1", "Commencement of winding up", "01 February 2017", "Carol White", "M2 5AA");
        // Going to Favourites and back resumes the page. The count check then shows that resuming
        // does not add the case's rows a second time.
        step("tab Favourites", "tab Search");
        assertEquals(1, texts().stream().filter("Carol White"::equals).count());
        step("back", "tap Case number 2");
        assertShows("Insolvency Case 2", "Administration", "Erin Black");
        // The second case must not keep the first case's names.
        assertFalse(texts().contains("Carol White"));

        // The charge is opened from inside an insolvency case rather than from the charges list.
        step("back", "tap Case number 1", "tap View charge");
        assertShows("Lender Finance LIMITED", "Part satisfied", "Floating charge over all assets");
    }

    @Test
    public void chargesListAndDetailWithoutRepeatsOnResume() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Charges");
        assertShows("2 Mortgage Charges", "A registered charge", "Outstanding", "Debenture");
        step("tap Debenture");
        assertShows("Satisfied", "04 March 2015", "Old Bank PLC", "Other Lender LIMITED", "All monies due",
                "Fixed charge over 1 High Street", "Particulars of a mortgage or charge", "Satisfaction of a charge");
        // The resume check from the insolvency test, repeated for a charge's lender and filing
        // rows.
        step("tab Favourites", "tab Search");
        long bankRows = texts().stream().filter("Old Bank PLC"::equals).count();
        assertEquals(1, bankRows);
        assertEquals(1, texts().stream().filter("Satisfaction of a charge"::equals).count());
    }

    @Test
    public void leavingAChargeBeforeItLoadsReturnsToTheList() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        step("tap Charges");
        // Tapped through AppStart.tap and then only the main looper is idled, unlike a step, so
        // back is pressed before the charge has loaded.
        AppStart.tap(host, "Debenture");
        ShadowLooper.idleMainLooper();
        step("back");
        assertShows("2 Mortgage Charges");
    }

    @Test
    public void stoppedServerGivesRetryOnEachPage() throws Exception {
        openDetails("07654321", "BETA SERVICES LTD");
        // The server stops after the details have loaded, so each page's own request is the one
        // that fails.
        server.stop();
        String unavailable = host.current().getString(R.string.network_unavailable);
        for (String page : new String[] {"Officers", "Filings", "Insolvency", "Charges"}) {
            step("tap " + page);
            // The page name is the failure message, which shows which page gave the wrong dialog.
            assertEquals(page, unavailable, dialogMessage());
            // OK dismisses the dialog and back returns to the details before the next page is
            // tried.
            step("tap OK", "back");
        }
        assertTrue(texts().contains("Company number 07654321"));
    }
}
