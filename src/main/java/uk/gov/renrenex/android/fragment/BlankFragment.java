/*
 * Minimal fragment that inflates an empty layout, sends no analytics and saves no state.
 */
package uk.gov.renrenex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.gov.renrenex.android.R;

/**
 * Empty "starter" fragment implementation
 */

public class BlankFragment extends CHFragment {

    public static final String TAG = "Blank Fragment";
    public static final String TAG_URL = "blank-fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blank_fragment, container, false);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    @Override
    protected void sendAnalytics(String tag, String tagUrl) {

    }

    @Override
    protected Bundle storeStateBundle() {
        // A null bundle means there is no state to keep.
        return null;
    }

}
