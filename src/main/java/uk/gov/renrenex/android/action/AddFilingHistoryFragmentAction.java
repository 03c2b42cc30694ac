/*
 * Opens the filing history of one company. execute passes the company number to a new
 * FilingHistoryFragment in its arguments and adds it under the fragment's tag, and undo uses that
 * tag to reverse it.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.FilingHistoryFragment;

public class AddFilingHistoryFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1394453003054751696L;

    /**
     * Held from construction, so each execute call builds a fresh fragment for the same company.
     */
    private final String companyNumber;

    public AddFilingHistoryFragmentAction(String companyNumber, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final FilingHistoryFragment fragment = new FilingHistoryFragment();

        Bundle arguments = new Bundle();
        // The key is the fragment's constant, which it uses to read the number back.
        arguments.putString(FilingHistoryFragment.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
        fragment.setArguments(arguments);

        super.execute(fragmentManager, fragment, FilingHistoryFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, FilingHistoryFragment.TAG);
    }
}
