/*
 * Hosts the company search screen. onCreate picks the one- or two-pane layout mode, restores saved
 * fragment state and the command and action stacks, undoes them, adds the search fragment as the
 * initial action and replays the saved commands. When a company is chosen, the soft keyboard is
 * hidden, earlier commands are cleared, and a DisplayCompanyDetailsCommand for that number is run
 * and recorded.
 */
package uk.gov.renrenex.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.AddCompanySearchFragmentAction;
import uk.gov.renrenex.android.command.DisplayCompanyDetailsCommand;
import uk.gov.renrenex.android.fragment.CompanySearchFragment;

public class MainCompanyActivity extends AbstractCompanyActivity
        implements CompanySearchFragment.CompanySearchFragmentHost {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        // The mode has to exist before the search fragment action is built, because that action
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

        undoActions();
        undoInitialActions();
        AddCompanySearchFragmentAction action = new AddCompanySearchFragmentAction( mode.getSearchContainerId(), false );
        executeInitialAction( action );
        executeAllCommands();
    }

    /*
     * Hide the keyboard if it is showing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (getWindow() != null && getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onCompanySelected(final String company_number) {
        hideKeyboard();
        clearAllCommands();
        final DisplayCompanyDetailsCommand command = new DisplayCompanyDetailsCommand(
                company_number);
        executeCommandAndAddToList(command);
    }
}
