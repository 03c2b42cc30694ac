/*
 * Contract for holding fragment state bundles by string key, with one shared key for saved state.
 */
package uk.gov.renrenex.android.activity;

import android.os.Bundle;

public interface FragmentState
{
    String FRAGMENT_STATE_BUNDLE_KEY = "fragmentStates";
    Bundle getFragmentState( String key );
    void setFragmentState( String key, Bundle state );
    void removeFragmentState( String key );
    void clearFragmentStates();
}
