/*
 * Opens a map of a company's registered address. execute packs both the company name and the
 * address object into the arguments of a new CompanyMapFragment, then adds it through the base
 * class. undo reverses the change by the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.fragment.CompanyMapFragment;

public class AddCompanyMapFragmentAction extends AbstractAction {

    private static final long serialVersionUID = -4487800179660729550L;

    /**
     * Serialized with the action and again inside the bundle, so it must be Serializable, which
     * putSerializable already requires.
     */
    private final RegisteredAddress address;
    private final String companyName;

    public AddCompanyMapFragmentAction(RegisteredAddress address, String companyName, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.address = address;
        this.companyName = companyName;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final CompanyMapFragment fragment = new CompanyMapFragment();
        Bundle fragmentArgs = new Bundle();

        // Two inputs travel in one bundle: the name as a string and the address as a serializable
        // object, each under the fragment's own key.
        fragmentArgs.putString(CompanyMapFragment.INTENT_KEY_COMPANY_NAME, this.companyName);
        fragmentArgs.putSerializable(CompanyMapFragment.INTENT_KEY_ADDRESS_STRING, this.address);
        fragment.setArguments(fragmentArgs);

        super.execute(fragmentManager, fragment, CompanyMapFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, CompanyMapFragment.TAG);
    }
}
