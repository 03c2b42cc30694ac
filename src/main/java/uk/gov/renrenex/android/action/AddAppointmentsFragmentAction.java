/*
 * Opens the appointments list for one company. execute passes the company number to a new
 * AppointmentsFragment in its arguments and adds it under the fragment's tag, and undo uses that
 * tag to reverse it.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.AppointmentsFragment;

public class AddAppointmentsFragmentAction extends AbstractAction {

    private static final long serialVersionUID = -6353966427296120601L;

    /**
     * Captured at construction, so each execute call builds a fresh fragment for the same company.
     */
    private final String companyNumber;

    public AddAppointmentsFragmentAction(String companyNumber, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final AppointmentsFragment fragment = new AppointmentsFragment();

        Bundle arguments = new Bundle();
        // The key is the fragment's own constant, so both sides agree on where the number is
        // stored.
        arguments.putString(AppointmentsFragment.BUNDLE_KEY_COMPANY_NUMBER, this.companyNumber);
        fragment.setArguments(arguments);
        
        super.execute(fragmentManager, fragment, AppointmentsFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, AppointmentsFragment.TAG);
    }
}
