/*
 * Activity with no behaviour of its own beyond the shared base.
 */
package uk.gov.renrenex.android.activity;

public class BlankActivity extends CHFragmentActivity {

    private static final String TAG = "BlankActivity";
}
