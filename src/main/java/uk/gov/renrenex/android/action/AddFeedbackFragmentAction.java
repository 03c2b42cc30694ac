/*
 * Adds a new FeedbackFragment with no arguments, and undo reverses it by the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.FeedbackFragment;

public class AddFeedbackFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 3663728352279330513L;

    /**
     * Takes useReplace from the caller, who decides whether the feedback screen replaces the
     * container's contents or is added over them.
     */
    public AddFeedbackFragmentAction(int containerId, boolean usingBackStack, boolean useReplace) {
        super(containerId, usingBackStack, useReplace);
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final FeedbackFragment fragment = new FeedbackFragment();
        super.execute(fragmentManager, fragment, FeedbackFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, FeedbackFragment.TAG);
    }
}
