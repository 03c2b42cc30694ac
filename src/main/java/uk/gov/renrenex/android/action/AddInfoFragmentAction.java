/*
 * Adds a new InfoFragment with no arguments through the base class, and undo removes it or pops it
 * by the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.InfoFragment;

public class AddInfoFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 6782916021407157971L;

    public AddInfoFragmentAction(int containerId, boolean usingBackStack) {
        super(containerId, usingBackStack);
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final InfoFragment fragment = new InfoFragment();
        // No bundle is set, so the fragment's getArguments returns null.
        super.execute(fragmentManager, fragment, InfoFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, InfoFragment.TAG);
    }
}
