/*
 * Holds a graph Configuration and passes it to the displayer on execute. Serializing this command
 * writes the Configuration too, so Configuration must be Serializable.
 */
package uk.gov.renrenex.android.command;

import uk.gov.renrenex.android.activity.graph.Configuration;

/**
 * Asks its displayer to display the graph.
 */
public class DisplayGraphCommand implements Command<DisplayGraphCommand.GraphDisplayer> {

    private static final long serialVersionUID = 1L;

    public interface GraphDisplayer {
        void displayGraph(Configuration configuration);
    }

    private final Configuration configuration;

    public DisplayGraphCommand(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void execute(final GraphDisplayer displayer) {
        displayer.displayGraph(configuration);
    }
}
