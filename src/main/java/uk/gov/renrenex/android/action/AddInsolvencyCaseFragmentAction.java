/*
 * Shows one insolvency case. execute passes the stored case object to a new InsolvencyCaseFragment
 * in its arguments and adds it through the base class, and undo reverses it by the same tag.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.fragment.InsolvencyCaseFragment;

public class AddInsolvencyCaseFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1394453003054751696L;

    /**
     * Kept until execute and serialized with the action, so it must be Serializable, as
     * putSerializable requires.
     */
    private final InsolvencyCase insolvencyCase;

    public AddInsolvencyCaseFragmentAction(InsolvencyCase insolvencyCase, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.insolvencyCase = insolvencyCase;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final InsolvencyCaseFragment fragment = new InsolvencyCaseFragment();

        Bundle arguments = new Bundle();
        // The fragment reads the case back under its own key constant.
        arguments.putSerializable(InsolvencyCaseFragment.INTENT_KEY_INSOLVENCY_CASE, this.insolvencyCase);
        fragment.setArguments(arguments);
        
        super.execute(fragmentManager, fragment, InsolvencyCaseFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, InsolvencyCaseFragment.TAG);
    }
}
