/*
 * Tests the company map. It finds the map through MainCompanyActivity's fragment tagged Map and
 * the SupportMapFragment in that fragment's hosted activity. Then it checks markers, camera and
 * dialogs. Some tests stop the server or idle only the main looper, to cover failed lookups and
 * leaving before a lookup ends. One test sets Google Play services as missing to reach the browser
 * fallback. Availability is a static setting, so @After sets it back to SUCCESS for the tests that
 * follow.
 */
package uk.gov.renrenex.android;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import uk.gov.renrenex.android.activity.MainCompanyActivity;
import uk.gov.renrenex.android.fragment.CompanyMapFragment;
import uk.gov.renrenex.android.start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {

    @After
    public void restorePlayServices() {
        // Runs after every test, because a test that makes Play services unavailable would
        // otherwise change the map for later tests.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    private void openMap(String number, String name) throws Exception {
        openDetails(number, name);
        step("tap View map");
    }

    private CompanyMapFragment mapFragment() {
        // The cast requires the current activity to be MainCompanyActivity with its map fragment
        // added under the tag Map.
        return (CompanyMapFragment) ((MainCompanyActivity) host.current()).getSupportFragmentManager().findFragmentByTag("Map");
    }

    private GoogleMap map() {
        FragmentActivity hosted = (FragmentActivity) mapFragment().getHostedActivity();
        // The Google map lives in the fragment's own hosted activity, not in the outer activity's
        // fragment manager.
        return ((SupportMapFragment) hosted.getSupportFragmentManager().findFragmentById(R.id.googleMap)).getMap();
    }

    @Test
    public void mapShowsTheCompanyAtItsGeocodedPlaceAndBackReturns() throws Exception {
        openMap("01234567", "ACME WIDGETS LIMITED");
        assertEquals(1, map().getMarkers().size());
        MarkerOptions marker = map().getMarkers().get(0);
        assertEquals("ACME WIDGETS LIMITED", marker.getTitle());
        assertEquals("High Street", marker.getSnippet());
        assertEquals(51.501009, marker.getPosition().latitude, 1e-6);
        assertEquals(-0.141588, marker.getPosition().longitude, 1e-6);
        // Zoom 14 with the camera on the marker means the map centres on the company.
        assertEquals(14f, map().getCamera().zoom, 0f);
        assertEquals(marker.getPosition(), map().getCamera().target);

        step("back");
        assertShows("Company number 01234567");
    }

    @Test
    public void leavingTheMapBeforeItsLookupEndsDrawsNothingThere() throws Exception {
        openDetails("01234567", "ACME WIDGETS LIMITED");
        // Tapped and then only the main looper is idled, so the geocoding lookup has not ended
        // when back is pressed.
        AppStart.tap(host, "View map");
        ShadowLooper.idleMainLooper();
        // The map is kept before leaving, so that the test can show the lookup drew nothing on it
        // afterwards.
        GoogleMap left = map();
        step("back");
        assertTrue(left.getMarkers().isEmpty());
        assertShows("Company number 01234567");
    }

    @Test
    public void channelIslandPostcodeAsksWithItsOwnCountry() throws Exception {
        openMap("FC031234", "ISLAND TRADERS LIMITED");
        // The expected latitude is reached only if the postcode is looked up with its own country.
        assertEquals(49.186821, map().getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void unknownAddressIsReportedAndStoppedServerOffersRetry() throws Exception {
        openMap("05550555", "NOWHERE LIMITED");
        // The message is the unable_to_find_map text, a space and the company name.
        assertEquals(host.current().getString(R.string.unable_to_find_map) + " NOWHERE LIMITED", dialogMessage());
        assertTrue(map().getMarkers().isEmpty());

        step("tap OK", "back");
        server.stop();
        // With the server stopped, the same button gives the network dialog instead.
        step("tap View map");
        assertEquals(host.current().getString(R.string.network_unavailable), dialogMessage());
    }

    @Test
    public void withoutPlayServicesTheWebMapOpensTheBrowser() throws Exception {
        // Reset by restorePlayServices after the test.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        openMap("01234567", "ACME WIDGETS LIMITED");
        step("tap View map in browser");
        Intent browse = shadowOf(host.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The browser URL has z=16 and a q parameter. The address parts are joined by plus signs
        // in place of spaces, with a trailing plus.
        assertEquals("http://maps.google.com?z=16&q=1+High+Street+Floor+2+London+Greater+London+United+Kingdom+SW1A+1AA+",
                browse.getDataString());
    }
}
