/*
 * Opens the details of one company. execute hands the company number to a new
 * CompanyDetailsFragment in its arguments and adds it through the base class, and undo removes it
 * or pops it under the same tag.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.CompanyDetailsFragment;

public class AddCompanyDetailsFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1517565189459610650L;

    /**
     * Kept until execute, so each call to execute makes a new fragment for this company.
     */
    private final String companyNumber;

    public AddCompanyDetailsFragmentAction(String companyNumber, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final CompanyDetailsFragment fragment = new CompanyDetailsFragment();

        Bundle arguments = new Bundle();
        // Stored under the fragment's own key constant, which the fragment uses to read it back.
        arguments.putString(CompanyDetailsFragment.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
        fragment.setArguments(arguments);

        super.execute(fragmentManager, fragment, CompanyDetailsFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, CompanyDetailsFragment.TAG);
    }
}
