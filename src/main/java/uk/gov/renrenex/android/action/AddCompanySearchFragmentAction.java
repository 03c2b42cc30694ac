/*
 * Adds a new CompanySearchFragment through the base class, and undo reverses it by the same tag.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.CompanySearchFragment;

public class AddCompanySearchFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 3663728352279330513L;

    public AddCompanySearchFragmentAction(int containerId, boolean usingBackStack) {
        super(containerId, usingBackStack);
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final CompanySearchFragment fragment = new CompanySearchFragment();
        // No arguments bundle is set, so the fragment's getArguments returns null.
        super.execute(fragmentManager, fragment, CompanySearchFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, CompanySearchFragment.TAG);
    }
}
