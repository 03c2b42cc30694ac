/*
 * Holds the same Configuration type as DisplayGraphCommand, but it opens the graph's settings
 * rather than the graph itself. Serializing this command writes the Configuration too, so
 * Configuration must be Serializable.
 */
package uk.gov.renrenex.android.command;

import uk.gov.renrenex.android.activity.graph.Configuration;

/**
 * Asks its displayer to display the graph's settings.
 */
public class DisplayGraphConfigurationCommand implements Command<DisplayGraphConfigurationCommand.GraphConfigurationDisplayer> {

    private static final long serialVersionUID = 1L;

    public interface GraphConfigurationDisplayer {
        void displayGraphConfiguration(Configuration configuration);
    }

    /**
     * Passed through as given, not copied, so the displayer sees and may change the caller's
     * object.
     */
    private final Configuration configuration;

    public DisplayGraphConfigurationCommand(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void execute(final GraphConfigurationDisplayer displayer) {
        displayer.displayGraphConfiguration(configuration);
    }
}
