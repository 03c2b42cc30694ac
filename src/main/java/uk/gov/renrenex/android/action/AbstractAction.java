/*
 * Runs a fragment transaction that puts a fragment into one container and later takes it out
 * again. Subclasses build the fragment and pick its tag, then call execute; undo reverses it.
 * Three final flags, fixed at construction, decide both directions, so undo must be given the same
 * tag that execute used.
 */
package uk.gov.renrenex.android.action;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class AbstractAction implements Action {

    private static final long serialVersionUID = -6676936617678424893L;

    protected final int containerId;
    protected final boolean usingBackStack;
    protected final boolean useReplace;

    /**
     * Sets useReplace to false, so the fragment is added on top of any fragment already in the
     * container.
     */
    public AbstractAction(int containerId, boolean usingBackStack) {

        this.containerId = containerId;
        this.usingBackStack = usingBackStack;
        this.useReplace = false;
    }

    public AbstractAction(int containerId, boolean usingBackStack, boolean useReplace) {

        this.containerId = containerId;
        this.usingBackStack = usingBackStack;
        this.useReplace = useReplace;
    }

    protected void execute(FragmentManager fragmentManager, Fragment fragment, String tag) {
        
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // add | replace the fragment to be removed later
        if (useReplace) {

            // Replace removes every fragment already in the container before adding this one,
            // while add keeps them and puts the new one over them.
            fragmentTransaction.replace(containerId, fragment, tag);

        } else {

            fragmentTransaction.add(containerId, fragment, tag);
        }

        if (usingBackStack) {
            // The entry has a null name, so it can only be undone by popping the most recent
            // entry, not by name.
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    /**
     * With the back stack, the most recent entry is popped, whichever transaction that was.
     * Without it, the fragment is looked up by the tag given to execute and removed in a new
     * transaction.
     */
    public void undo(FragmentManager fragmentManager, String tag) {

        if (usingBackStack) {

            fragmentManager.popBackStack();

        } else {

            final Fragment fragment = fragmentManager.findFragmentByTag(tag);
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);

            fragmentTransaction.commit();
        }
    }
}
