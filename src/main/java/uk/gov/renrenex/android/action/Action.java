package uk.gov.renrenex.android.action;

import android.support.v4.app.FragmentManager;

import java.io.Serializable;

/**
 * Actions are Serializable, so every field an implementation keeps must be serializable too.
 */
public interface Action extends Serializable {

    /**
     * Execute method adds a new fragment, or replaces the current one if the action is set to replace.
     * Optionally adds the transaction to the back stack.
     *
     * @param fragmentManager The fragment manager.
     */
    void execute(FragmentManager fragmentManager);

    /**
     * Undo method is used to remove the current fragment.
     * Will pop the back stack if required.
     *
     * @param fragmentManager The fragment manager.
     */
    void undo(FragmentManager fragmentManager);
}
