/*
 * Adds a new FavouritesFragment with no arguments through the base class, and undo reverses it by
 * the fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.fragment.FavouritesFragment;

public class AddFavouritesFragmentAction extends AbstractAction {

    private static final long serialVersionUID = -347281981823693410L;

    public AddFavouritesFragmentAction(int containerId, boolean usingBackStack) {
        super(containerId, usingBackStack);
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final FavouritesFragment fragment = new FavouritesFragment();
        // Nothing is passed in, so the fragment starts with null arguments.
        super.execute(fragmentManager, fragment, FavouritesFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, FavouritesFragment.TAG);
    }
}
