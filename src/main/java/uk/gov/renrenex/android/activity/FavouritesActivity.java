/*
 * Shows the favourites list and, when its helper reports that a refresh is needed, sends the
 * stored company numbers to a service while a horizontal progress dialog counts up. Progress
 * broadcasts are accepted only between onResume and onPause, and each one adds one step. The final
 * result arrives through CHResultReceiver, closes the dialog and then either updates the
 * favourites or shows an error. The receiver is created in onCreate, gets this activity as its
 * target in onResume and loses it in onPause, matching the broadcast registration. Selecting a
 * favourite clears earlier commands and runs a DisplayCompanyDetailsCommand.
 */
package uk.gov.renrenex.android.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.AddFavouritesFragmentAction;
import uk.gov.renrenex.android.command.DisplayCompanyDetailsCommand;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.fragment.FavouritesFragment;
import uk.gov.renrenex.android.helper.RefreshFavouriteHelper;
import uk.gov.renrenex.android.service.CompanyService;

public class FavouritesActivity extends AbstractCompanyActivity implements
        FavouritesFragment.FavouritesFragmentHost, CHResultReceiver.Receiver, FavouriteRefresher {
    /**
     * Created once in onCreate with a Handler made on the main thread, and handed to the helper
     * with every refresh so the result comes back to onReceiveResult.
     */
    private CHResultReceiver favouriteRefreshResultReceiver;
    private RefreshFavouriteHelper refreshFavouriteHelper;
    /**
     * Null until the first refresh; each refresh replaces it with a new dialog whose maximum is
     * the number of favourites being updated.
     */
    private ProgressDialog progressDialog;
    private final BroadcastReceiver progressBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only progress broadcasts move the dialog on. The filter registered in onResume
            // accepts just that action.
            if (intent.getAction().equals(CompanyService.PROGRESS_KEY)) {
                updateProgressDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        createFavouriteRefreshResultReceiver();

        if (getRefreshFavouriteHelper().isRefreshOfFavouritesRequired()) {
            refreshFavouriteData();
        }

        // The layout mode must be chosen before the initial action below, because that action
        // takes its container id from the mode.
        if (usingSinglePaneLayout()) {
            mode = new SinglePaneLayoutMode();
        } else if (usingTwoPaneLayout()) {
            mode = new TwoPaneLayoutMode();
        }

        restoreFragmentStateIfAvailable(savedInstanceState);

        if (savedInstanceState != null) {
            restoreCommandList(savedInstanceState);
            restoreInitialActionStack(savedInstanceState);
            restoreActionStack(savedInstanceState);
        }

        // Restored stacks are undone before the favourites fragment is added again and saved
        // commands are replayed, so recreation rebuilds the screen rather than adding to it.
        undoActions();
        undoInitialActions();
        AddFavouritesFragmentAction action = new AddFavouritesFragmentAction(mode.getSearchContainerId(), false);
        executeInitialAction(action);
        executeAllCommands();
    }

    /**
     * Adds one step per broadcast and stops at the maximum, so with 3 favourites the bar goes 0,
     * 1, 2, 3 and a fourth broadcast changes nothing. Broadcasts that arrive before any refresh
     * are ignored because the dialog is still null.
     */
    private void updateProgressDialog() {
        if (progressDialog != null && progressDialog.getProgress() < progressDialog.getMax()) {
            progressDialog.setProgress(progressDialog.getProgress() + 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result target is cleared while paused and set back in onResume, so this call must
        // stay paired with the broadcast unregister and register.
        favouriteRefreshResultReceiver.setReceiver(null);
        unregisterProgressBroadcastReceiver();
    }

    /**
     * Only valid after registerProgressBroadcastReceiver, which onResume always calls before any
     * onPause.
     */
    private void unregisterProgressBroadcastReceiver() {
        unregisterReceiver(progressBroadcastReceiver);
    }

    private void registerProgressBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CompanyService.PROGRESS_KEY);
        filter.setPriority(2);
        registerReceiver(progressBroadcastReceiver, filter);
    }

    private void createFavouriteRefreshResultReceiver() {
        Handler handler = new Handler();
        favouriteRefreshResultReceiver = new CHResultReceiver(handler, this);
    }

    @Override
    public RefreshFavouriteHelper getRefreshFavouriteHelper() {
        // Created lazily on first use, which is the refresh check in onCreate, and the same helper
        // is reused afterwards.
        if (refreshFavouriteHelper == null) {
            refreshFavouriteHelper = new RefreshFavouriteHelper(getContentResolver(), this, this.getApplication());
        }
        return refreshFavouriteHelper;
    }

    /**
     * A null or empty favourites list does nothing and shows no dialog. Otherwise, for example, 4
     * company numbers give a dialog with maximum 4, and the helper is handed the list and the
     * result receiver.
     */
    public void refreshFavouriteData() {
        String[] companyList = getRefreshFavouriteHelper().getFavourites();
        if (companyList != null && companyList.length > 0) {
            showProgressDialog("Updating favourites ...", companyList.length);
            getRefreshFavouriteHelper().callServiceToRefreshCompanyList(companyList, favouriteRefreshResultReceiver);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Any exception while building or showing the dialog is ignored, so the refresh still starts,
     * and progress updates then act on whatever dialog object was assigned.
     */
    private void showProgressDialog(String title, int max) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(title);
            progressDialog.setMax(max);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception ex) {
            //ignore exception
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        favouriteRefreshResultReceiver.setReceiver(this);
        if (getRefreshFavouriteHelper().isRefreshOfFavouritesRequired()) {
            refreshFavouriteData();
        }
        registerProgressBroadcastReceiver();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The dialog closes for every result code, including the ones the switch ignores.
        hideProgressDialog();
        switch (resultCode) {
            // Success carries the refreshed list. Every failure code shows the
            // same error message, and any other code is ignored.
            case CompanyService.RESULT_CODE_SUCCESS:
                // The success bundle is expected to hold a serialised ArrayList of Company under
                // the service's list key, and the cast is unchecked.
                final ArrayList<Company> companyList = (ArrayList<Company>) resultData.getSerializable(CompanyService.COMPANY_LIST_BUNDLE_KEY);
                getRefreshFavouriteHelper().updateFavourites(companyList);
                break;
            case CompanyService.RESULT_CODE_NETWORK_FAILURE:
            case CompanyService.RESULT_CODE_WEBSERVICE_FAILURE:
            case CompanyService.RESULT_CODE_TIMEOUT_FAILURE:
            case CompanyService.RESULT_CODE_MAPPING_FAILURE:
                getRefreshFavouriteHelper().displayRefreshErrorMessage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFragmentStateIfAvailable(savedInstanceState);
    }

    @Override
    public void onFavouriteSelected(final String companyNumber) {

        // Earlier commands are dropped first, so executeAllCommands in a later onCreate replays
        // only the latest selection.
        clearAllCommands();

        final DisplayCompanyDetailsCommand command = new DisplayCompanyDetailsCommand(
                companyNumber);
        executeCommandAndAddToList(command);
    }
}
