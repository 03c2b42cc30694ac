/*
 * Opens the insolvency list for one company. execute hands the company number to a new
 * InsolvencyListFragment in its arguments and adds it under the fragment's tag, and undo uses that
 * tag to reverse it.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.InsolvencyListFragment;

public class AddInsolvencyListFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1394453003054751696L;

    /**
     * Captured at construction, so every execute call builds a new fragment for this company.
     */
    private final String companyNumber;

    public AddInsolvencyListFragmentAction(String companyNumber, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final InsolvencyListFragment fragment = new InsolvencyListFragment();

        Bundle arguments = new Bundle();
        // Stored under the fragment's own key constant.
        arguments.putString(InsolvencyListFragment.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
        fragment.setArguments(arguments);

        super.execute(fragmentManager, fragment, InsolvencyListFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, InsolvencyListFragment.TAG);
    }
}
