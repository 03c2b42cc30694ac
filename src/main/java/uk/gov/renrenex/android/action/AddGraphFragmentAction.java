package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.fragment.graph.GraphFragment;

/**
 * Adds the graph fragment, tagged "Graphs", with either a supplied or the default configuration.
 */
public class AddGraphFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1517565189459610650L;

    private final Configuration configuration;

    /**
     * Creates an action which adds the graph fragment.
     * @param configuration the configuration used to construct the graph, or null for the default graph configuration
     * @param containerId the id of the fragment container
     * @param usingBackStack whether to add the transaction to the back stack
     */
    public AddGraphFragmentAction(Configuration configuration, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.configuration = configuration;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final GraphFragment fragment = new GraphFragment();

        // if a configuration has been set use it to customise the graph
        if (null != this.configuration) {
            // With no configuration the fragment gets no arguments at all, so it must cope with
            // its arguments being null.
            final Bundle arguments = new Bundle();
            arguments.putSerializable(GraphFragment.BUNDLE_KEY_CONFIGURATION, this.configuration);
            fragment.setArguments(arguments);
        }
        super.execute(fragmentManager, fragment, GraphFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, GraphFragment.TAG);
    }
}
