/*
 * Adds a new StatisticsFragment with no arguments through the base class, and undo removes it or
 * pops it by the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.StatisticsFragment;

public class AddStatisticsFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1517565189459610650L;

    public AddStatisticsFragmentAction(int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final StatisticsFragment fragment = new StatisticsFragment();
        // Nothing is passed in, so the fragment starts with null arguments.
        super.execute(fragmentManager, fragment, StatisticsFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, StatisticsFragment.TAG);
    }
}
