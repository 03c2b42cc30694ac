/*
 * Builds the app's main screen as a host of six activity-backed tabs, where the first tab is a
 * hidden placeholder so the screen opens on the search tab. onCreate removes the title bar,
 * inflates the layout and registers the tabs in a fixed order. On a first run it also shows a
 * terms dialog whose OK button records a parameter through RefreshFavouriteHelper. onResume hides
 * the placeholder's indicator each time the activity returns, and every tab switch hides the soft
 * keyboard.
 */
package uk.gov.renrenex.android.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.helper.RefreshFavouriteHelper;
import uk.gov.renrenex.android.resultmapper.ChsApiEnumerationUtility;
import uk.gov.renrenex.android.service.ParameterService;

/**
 * This primary use of this class is to display the tabs and ensure they are kept
 * in synch with the appropriate views.
 *
 *
 */
public class TabLayoutActivity extends TabActivity {
    /**
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        setUpTitleBar();
        setContentView(R.layout.tab_layout);

        ChsApiEnumerationUtility.initialise(this);

        // Each tab below uses its localised label as both tag and indicator text, and starts a
        // separate activity as its content.
        TabHost tabHost = getTabHost();
        String blankTabTag = getResources().getString(R.string.blank);
        TabHost.TabSpec blankSpec = tabHost.newTabSpec(blankTabTag);
        blankSpec.setIndicator(blankTabTag, getResources().getDrawable(R.drawable.icon_search_tab));
        Intent blankActivity = new Intent(this, BlankActivity.class);
        blankSpec.setContent(blankActivity);

        String searchTabTag = getResources().getString(R.string.search);
        TabHost.TabSpec searchSpec = tabHost.newTabSpec(searchTabTag);
        searchSpec.setIndicator(searchTabTag, getResources().getDrawable(R.drawable.icon_search_tab));
        Intent mainCompanyActivity = new Intent(this, MainCompanyActivity.class);
        searchSpec.setContent(mainCompanyActivity);

        String favouriteTabTag = getResources().getString(R.string.favourites);
        TabHost.TabSpec favouritesSpec = tabHost.newTabSpec(favouriteTabTag);
        favouritesSpec.setIndicator(favouriteTabTag, getResources().getDrawable(R.drawable.icon_favourites_tab));
        Intent favouritesIntent = new Intent(this, FavouritesActivity.class);
        favouritesSpec.setContent(favouritesIntent);

        String statisticsTabTag = getResources().getString(R.string.statistics);
        TabHost.TabSpec statsSpec = tabHost.newTabSpec(statisticsTabTag);
        statsSpec.setIndicator(statisticsTabTag, getResources().getDrawable(R.drawable.icon_stats_tab));
        Intent statsIntent = new Intent(this, StatisticsActivity.class);
        statsSpec.setContent(statsIntent);

        String twitterTabTag = getResources().getString(R.string.twitter);
        TabHost.TabSpec twitterSpec = tabHost.newTabSpec(twitterTabTag);
        twitterSpec.setIndicator(twitterTabTag, getResources().getDrawable(R.drawable.icon_twitter_tab));
        Intent twitterIntent = new Intent(this, MainTwitterActivity.class);
        twitterSpec.setContent(twitterIntent);

        String infoTabTag = getResources().getString(R.string.feedback);
        TabHost.TabSpec infoSpec = tabHost.newTabSpec(infoTabTag);
        infoSpec.setIndicator(infoTabTag, getResources().getDrawable(R.drawable.icon_feedback_tab));
        Intent infoIntent = new Intent(this, MainInfoActivity.class);
        infoSpec.setContent(infoIntent);

        // Adding each tab to the TabHost
        tabHost.addTab(blankSpec);
        // Insertion order fixes the tab indices: the placeholder is index 0 and search is index 1,
        // which onResume relies on.
        tabHost.addTab(searchSpec);
        tabHost.addTab(favouritesSpec);
        tabHost.addTab(statsSpec);
        tabHost.addTab(twitterSpec);
        tabHost.addTab(infoSpec);

        // Hide keyboard when tab is changed 
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
               hideKeyboard();
            }
        });

        // Any failure while reading the parameter or building the dialog is swallowed, so the tabs
        // still appear and the terms are simply not shown on this launch.
        try {
            // Attempt to display the terms and conditions if they have not yet been shown
            final RefreshFavouriteHelper helper
                    = new RefreshFavouriteHelper(getContentResolver(), this, getApplication());
            // A null value means OK has never been pressed; closing the dialog any other way
            // stores nothing, so it appears again on the next launch.
            if (helper.getParameter(ParameterService.SHOWN_TERMS) == null ) {
                displayTermsAndConditions(helper);
            }
        } catch (Exception e) {
            // errors are ignored
        }
    }

    /**
     * Removes the title bar from the window.
     */
    private void setUpTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Inflates the terms layout and fills its text view with the terms string, formatted with the
     * analytics text as its argument, then shows it in a dialog; only the OK button stores
     * SHOWN_TERMS as "true".
     */
    private void displayTermsAndConditions(final RefreshFavouriteHelper helper) {

        View view = LayoutInflater.from(this).inflate(R.layout.terms_and_conditions, null);
        TextView textView = (TextView)view.findViewById(R.id.initial_terms_and_conditions);
        textView.setText(getString(R.string.terms_and_conditions_text,
                getString(R.string.initial_analytics_text)));

        new AlertDialog.Builder(this)
            .setTitle("Terms and Conditions")
            .setIcon(android.R.drawable.ic_menu_info_details)
                .setView(view)
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Storing any non-null value is what stops the dialog on later launches, since
                    // onCreate only checks for null.
                    helper.insertOrUpdateParameter(
                            ParameterService.SHOWN_TERMS,
                            Boolean.TRUE.toString());
                }
            })
            .show();
    }
    
    /**
     * Hides the first (blank) tab and, if it is the current tab, switches to the second tab.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Child 0 is the placeholder added first in onCreate; both null checks skip the work if
    	// the host or its widget is not available.
    	if (getTabHost() != null && getTabHost().getTabWidget() != null) {
            getTabHost().getTabWidget().getChildAt(0).setVisibility(View.GONE);
            // Runs on every resume, so returning to the app never lands on the hidden placeholder;
            // any other current tab is kept.
            if (getTabHost().getCurrentTab() == 0)
                getTabHost().setCurrentTab(1);
    	}
    }
    /**
     *
     * Hide the keyboard if one is being displayed.
     *
     */
    private void hideKeyboard() {
        // The focused view supplies the window token; with no focused view there is no keyboard
        // target and nothing is done.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = this.getWindow().getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

   }
}
