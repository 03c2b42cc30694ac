/*
 * Activity that only inflates its map web view layout and adds no behaviour.
 */
package uk.gov.renrenex.android.activity;

import android.app.Activity;
import android.os.Bundle;

import uk.gov.renrenex.android.R;

public class CompanyMapWebViewActivity extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.company_map_web_view_activity);
	}
}
