/*
 * Opens the mortgage list for one company. execute passes the company number to a new
 * MortgageListFragment in its arguments and adds it under the fragment's tag, and undo uses that
 * tag to reverse it.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.MortgageListFragment;

public class AddMortgageListFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 8881945672017180628L;

    /**
     * Kept from construction, so each execute call makes a fresh fragment for the same company.
     */
    private final String companyNumber;

    public AddMortgageListFragmentAction(String companyNumber, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final MortgageListFragment fragment = new MortgageListFragment();

        Bundle arguments = new Bundle();
        // The key is the fragment's own constant, which it reads the number back from.
        arguments.putString(MortgageListFragment.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
        fragment.setArguments(arguments);

        super.execute(fragmentManager, fragment, MortgageListFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, MortgageListFragment.TAG);
    }
}
