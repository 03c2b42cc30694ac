/*
 * Opens one mortgage charge. execute passes the stored path to a new MortgageChargeFragment in its
 * arguments and adds it through the base class, and undo reverses it by the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.MortgageChargeFragment;

public class AddMortgageDetailAction extends AbstractAction {

    private static final long serialVersionUID = 7430946346500352271L;

    /**
     * Held from construction until execute and serialized with the action.
     */
    private final String mortgageDetailPath;

    public AddMortgageDetailAction(String mortgageDetailPath, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.mortgageDetailPath = mortgageDetailPath;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final MortgageChargeFragment fragment = new MortgageChargeFragment();

        Bundle arguments = new Bundle();
        // The path is a String handed to putSerializable. It reaches the fragment under this key.
        arguments.putSerializable(MortgageChargeFragment.INTENT_MORTGAGE_CHARGE_PATH, this.mortgageDetailPath);
        fragment.setArguments(arguments);

        super.execute(fragmentManager, fragment, MortgageChargeFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, MortgageChargeFragment.TAG);
    }
}
