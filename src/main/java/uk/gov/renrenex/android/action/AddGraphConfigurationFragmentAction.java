/*
 * Opens the graph configuration screen. execute wraps the stored configuration in the arguments of
 * a new GraphConfigurationFragment and adds it through the base class, and undo reverses it by the
 * fragment's tag.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.fragment.graph.GraphConfigurationFragment;

public class AddGraphConfigurationFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 1517565189459610650L;

    /**
     * Set only in the constructor and read in execute.
     */
    private Configuration configuration;

    public AddGraphConfigurationFragmentAction(Configuration configuration, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.configuration = configuration;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final GraphConfigurationFragment fragment = new GraphConfigurationFragment();

        final Bundle arguments = new Bundle();
        // The bundle is always attached. A null configuration is stored as a null value under the
        // key rather than being left out.
        arguments.putSerializable(GraphConfigurationFragment.BUNDLE_KEY_CONFIGURATION, this.configuration);

        fragment.setArguments(arguments);
        super.execute(fragmentManager, fragment, GraphConfigurationFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, GraphConfigurationFragment.TAG);
    }
}
