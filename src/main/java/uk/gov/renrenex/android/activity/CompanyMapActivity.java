/*
 * Shows a company's registered address as a marker on a map. onCreate reads the company name and
 * address from the intent extras and requests the map. Once the map is ready, putCompanyOnMap
 * either draws the marker or, while no location is known, starts GoogleMapService with the address
 * and a result receiver behind a progress dialog. onReceiveResult hides the dialog, then either
 * stores a found location and draws it or shows an alert. Network, web service and timeout
 * failures offer a retry that repeats the lookup.
 */
package uk.gov.renrenex.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.service.GoogleMapService;

public class CompanyMapActivity extends FragmentActivity implements OnMapReadyCallback, CHResultReceiver.Receiver {

    private RegisteredAddress companyAddress;
    /**
     * Null until the service returns a non-zero point; whether it is set decides if
     * putCompanyOnMap draws or looks up.
     */
    private LatLng location;
    private String companyName;
    private CHResultReceiver companyMapResultReceiver;
    private ProgressDialog progressDialog;
    /**
     * Null until onMapReady, and putCompanyOnMap dereferences it, so drawing must not happen
     * before then.
     */
    private GoogleMap mMap;

    /**
     * Shared by every retry dialog. It reruns putCompanyOnMap, which repeats the lookup because
     * the location is still unknown.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            putCompanyOnMap();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_map_activity);
        // The layout must contain a SupportMapFragment with id googleMap, or the cast or the call
        // on null throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
	    mapFragment.getMapAsync(this);

        Bundle extras = getIntent().getExtras();

        // Without extras both fields stay null; the lookup then sends a null address, and drawing
        // the marker would throw on companyAddress.
        if (extras != null) {
            companyName = extras.getString("companyName");
            companyAddress = (RegisteredAddress) extras.get("companyAddress");
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setContentDescription("Company location map");
        putCompanyOnMap();
    }


    private void putCompanyOnMap() {

        // Without a known location, look it up first
        if (location != null) {
            // The snippet shows the first address line, so companyAddress must be non-null here.
            Marker marker = mMap.addMarker(new MarkerOptions().position(location)
                    .title(companyName)
                    .snippet(companyAddress.getAddressLine1())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            marker.showInfoWindow();
            getSupportFragmentManager().findFragmentById(R.id.googleMap).getView();
            // Centres on the point at zoom level 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
        } else {
            callMapService();
        }
    }

    private void callMapService() {
        Handler handler = new Handler();

        //initialise the result receiver if it hasn't been already
        if (companyMapResultReceiver == null) {
            // Created once and reused, so every retry reports to the same receiver, which
            // onDestroy detaches.
            companyMapResultReceiver = new CHResultReceiver(handler, this);
        }

        Intent intent = new Intent(this, GoogleMapService.class);
        intent.setAction(GoogleMapService.MAP_SEARCH_ACTION);
        intent.putExtra(GoogleMapService.ADDRESS_INTENT_KEY, companyAddress);
        intent.putExtra(GoogleMapService.INTENT_KEY_RESULT_RECEIVER, companyMapResultReceiver);
        // Not cancelable, so the user waits for a result or a failure before interacting.
        showProgressDialog("Loading...", false);
        startService(intent);
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        try {
            // Shows an indeterminate spinner. A failure to show it is swallowed, and
            // progressDialog keeps its previous value.
            progressDialog = ProgressDialog.show(this, null, message, true);
            progressDialog.setCancelable(cancelable);
        } catch (Exception ex) {
            // Failures to show the dialog are ignored
        }
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * A lookup still running then reports to no one, so a destroyed activity shows no dialog and
     * is not kept alive; a recreated activity looks the location up again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (companyMapResultReceiver != null) {
            companyMapResultReceiver.setReceiver(null);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        hideProgressDialog();
        // Any other result code only hides the dialog.
        switch (resultCode) {
            case GoogleMapService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), retryListener);
                break;
            case GoogleMapService.ADDRESS_LOADED_CODE:
                // The service reports coordinates as integer millionths of a degree, so 51500000
                // becomes 51.5. A missing key reads as 0.
                double lng = resultData.getInt(GoogleMapService.LONGITUDE_BUNDLE_KEY) / 1E6;
                double lat = resultData.getInt(GoogleMapService.LATITUDE_BUNDLE_KEY) / 1E6;
                LatLng point = new LatLng(lat, lng);
                // A point of 0,0, which is also what missing keys produce, is treated as not
                // found.
                if (point != null && !(point.latitude == 0 && point.longitude == 0)) {
                    location = point;
                    putCompanyOnMap();
                } else {
                    String message = (getString(R.string.unable_to_find_map) + " " + companyName);
                    displayAlertDialog(null, message, true);
                }
                break;
            case GoogleMapService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.network_unavailable), retryListener);
                break;
            case GoogleMapService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.timeout_message), retryListener);
                break;
        }
    }

    /**
     * OK only dismisses the dialog; the neutral Retry button runs the given listener.
     */
    protected void displayRetryAlertDialog(String title, String message,
                                        DialogInterface.OnClickListener retryListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNeutralButton(getString(R.string.retry), retryListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Plain alert with a single OK button that dismisses it.
     */
    protected void displayAlertDialog(String title, String message,
                                      boolean popBackStack) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();

        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
