/*
 * Fragment that embeds an entire activity inside itself through a LocalActivityManager. When
 * Google Play services reports success it embeds the native map activity; otherwise it embeds a
 * web view activity whose button opens the address in a browser map. The manager is created in
 * onCreate from any saved state, and the embedded activity is started in onCreateView. Each later
 * lifecycle callback is forwarded to the manager, so the embedded activity resumes, pauses, stops
 * and is destroyed along with the fragment. The company name and address come from the fragment
 * arguments, which must be set before the view is created.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.CompanyMapActivity;
import uk.gov.renrenex.android.activity.CompanyMapWebViewActivity;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.utilities.AddressFormatter;

/**
 * This Class hosts Map Activity or WebView activity depending on whether the Google
 * PlayServices is available or not.
 * 
 */
public class CompanyMapFragment extends CHFragment {

    /**
     * Values reported to analytics on every resume.
     */
    public static final String TAG = "Map";
    public static final String TAG_URL = "company-details/map";

    /**
     * Argument keys read by extractParametersFromArguments. The map intent uses its own literal
     * extra keys.
     */
    public static final String INTENT_KEY_COMPANY_NAME = "companyName";
    public static final String INTENT_KEY_ADDRESS_STRING = "addressString";

    /**
     * The manager's saved state is stored and restored under this key.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";
    /**
     * Both branches start their activity under this same id, so getHostedActivity returns
     * whichever one was started.
     */
    private static final String MAP_ACTIVITY_TAG = "hostedMap";

    private LocalActivityManager mLocalActivityManager;
    private String companyName;
    private RegisteredAddress address;
    private View view;
    private boolean satellite;
    
    /**
     * Overridable hooks choosing which activity classes get embedded for the map and web view
     * cases.
     */
    protected Class<? extends Activity> getActivityClass() {
        return CompanyMapActivity.class;
    }

    protected Class<? extends Activity> getWebViewActivityClass() {
        return CompanyMapWebViewActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle localActivityManagerState = null;
        if (savedInstanceState != null) {
            localActivityManagerState = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
        }

        // In single mode, the manager keeps only one of its activities resumed at a time.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // The saved bundle lets embedded activities restore their state; it is null on first
        // creation.
        mLocalActivityManager.dispatchCreate(localActivityManagerState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before the availability check, but only used in the map branch.
        Intent mapIntent = new Intent(getActivity(), getActivityClass());

        // Extract company name and address
        extractParametersFromArguments();

        // If the google play services are available the map is available else
        // inflate the WebView activity.
        boolean googlePlayServicesAvailable = checkGooglePlayServicesAvailability();

        Window window = null;
        if (googlePlayServicesAvailable) {
            // The map activity receives the name and the Serializable RegisteredAddress under
            // these literal keys.
            mapIntent.putExtra("companyName", companyName);
            mapIntent.putExtra("companyAddress", address);
            // inflate the map
            window = getLocalActivityManager().startActivity(
                MAP_ACTIVITY_TAG,
                mapIntent);
        } else {
            // inflate the webview
            Intent intent = new Intent(getActivity(), getWebViewActivityClass());
            // The web view intent carries no extras; setMapWebView uses the address for the button
            // instead.
            window = getLocalActivityManager().startActivity(
                MAP_ACTIVITY_TAG,
                intent);
        }

        // The decor view of the embedded window becomes this fragment's whole view.
        view = window != null ? window.getDecorView() : null;

        // Must run after view is assigned, because it looks up the button inside the decor view.
        if (!googlePlayServicesAvailable) {
            setMapWebView();
        }

        // The view is made focusable in touch mode, and with FOCUS_AFTER_DESCENDANTS the controls
        // inside the embedded activity get focus before the container does.
        view.setVisibility(View.VISIBLE);
        view.setFocusableInTouchMode(true);
        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        return view;
    }

    /**
     * Checks if the Google PlayServices are available for the Map.
     * 
     * @return true if google play services are available.
     */
    public boolean checkGooglePlayServicesAvailability() {
        // Any result other than SUCCESS, including ones the user could resolve, counts as
        // unavailable.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        return false;
    }

    /**
     * Gets the hosted CompanyMapActivity activity.
     */
    public Activity getHostedActivity() {
        // The manager returns null if no activity has been started under this id yet.
        return getLocalActivityManager().getActivity(MAP_ACTIVITY_TAG);
    }

    /**
     * Gets the local activity manager.
     * 
     * @return instance of LocalActivityManager.
     */
    protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so the next onCreate can hand the state back to dispatchCreate.
        outState.putBundle(
            KEY_STATE_BUNDLE,
            mLocalActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics is sent before the embedded activity is resumed.
        sendAnalytics(TAG, TAG_URL);
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any progress dialog this fragment showed before the embedded activity pauses.
        hideProgressDialog();
        // The finishing flag tells the manager whether the embedded activity is finishing along
        // with its host.
        mLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detach the hosted view from its parent.
        ViewGroup parentView = (ViewGroup) view.getParent();
        if (parentView != null) {
            parentView.removeView(view);
        }
        // Destroys the embedded activities after the view has been detached, again passing whether
        // the host is finishing.
        mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    private void extractParametersFromArguments() {
        // Arguments must be set; the address is read back as the Serializable stored under
        // INTENT_KEY_ADDRESS_STRING.
        companyName = getArguments().getString(INTENT_KEY_COMPANY_NAME);
        address = (RegisteredAddress) getArguments().getSerializable(INTENT_KEY_ADDRESS_STRING);
    }


    /**
     * Sets up the button that opens the company address in a web map.
     */
    private void setMapWebView() {
        // The web view activity's layout must contain this button, since the lookup happens in the
        // embedded decor view.
        Button mapButton = (Button) view.findViewById(R.id.button_view_web_map);
        // Formatted once when the button is wired, then captured by the listener.
        final String addressString = AddressFormatter.formatAsWebString(address);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a view intent on a map query built by appending the formatted address
                // directly, so any encoding is whatever formatAsWebString produced.
                Intent it = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "http://maps.google.com?z=16&q=" + addressString
                         ));
                CompanyMapFragment.this.startActivity(it);
            }
        });

    }

    @Override
    public Bundle storeStateBundle() {
        // The map keeps no state of its own to store, so an empty bundle is returned.
        return new Bundle();
    }
}
