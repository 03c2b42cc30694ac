/*
 * Shows statistics, a graph and a graph configuration form, using one container in single-pane
 * layouts or left and right panes in two-pane layouts. Host callbacks turn requests into
 * DisplayGraphCommand or DisplayGraphConfigurationCommand entries, and the displayer methods
 * forward to the layout Mode chosen in onCreate, which adds the fragment actions. Saving a
 * configuration hands it to the graph fragment and removes the configuration screen.
 * onSaveInstanceState stores fragment states, the command list and both action stacks, which
 * onCreate restores, undoes and rebuilds before replaying commands.
 */
package uk.gov.renrenex.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.AddGraphConfigurationFragmentAction;
import uk.gov.renrenex.android.action.AddGraphFragmentAction;
import uk.gov.renrenex.android.action.AddStatisticsFragmentAction;
import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.command.DisplayGraphCommand;
import uk.gov.renrenex.android.command.DisplayGraphConfigurationCommand;
import uk.gov.renrenex.android.fragment.StatisticsFragment;
import uk.gov.renrenex.android.fragment.graph.GraphConfigurationFragment;
import uk.gov.renrenex.android.fragment.graph.GraphFragment;

public class StatisticsActivity extends CHFragmentActivity implements
        GraphConfigurationFragment.GraphConfigurationFragmentHost,
        DisplayGraphConfigurationCommand.GraphConfigurationDisplayer, DisplayGraphCommand.GraphDisplayer,
        GraphFragment.GraphFragmentHost,
        StatisticsFragment.StatisticsFragmentHost {

    public static final String TAG = StatisticsActivity.class.getName();

    private Mode mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        if (usingSinglePaneLayout()) {
            mode = new SinglePaneLayoutMode();
        } else if (usingTwoPaneLayout()) {
            mode = new TwoPaneLayoutMode();
        }

        restoreFragmentStateIfAvailable(savedInstanceState);

        if (savedInstanceState != null) {
            restoreCommandList(savedInstanceState);
            restoreInitialActionStack(savedInstanceState);
            restoreActionStack(savedInstanceState);
        }

        // Restored stacks are undone first so the mode can add the statistics fragment again and
        // replay commands without duplicating the saved screen.
        undoActions();
        undoInitialActions();
        mode.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeFragmentStates( outState );
        storeCommandList( outState );
        storeInitialActionStack(outState);
        storeActionStack( outState );
    }

    @Override
    @NonNull
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        restoreFragmentStateIfAvailable(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        mode.onBackPressed();
    }

    /**
     * Relies on the configuration action being the last one added. It updates the graph fragment
     * found by tag, then drops the last command and undoes the last action so the graph is left
     * showing.
     */
    @Override
    public void onSave( Configuration configuration ) {
        final GraphFragment graphFragment = getGraphFragment();
        graphFragment.setConfiguration( configuration );
        clearLastCommand();
        undoLastAction();
    }

    @Override
    public void displayGraphConfiguration( Configuration configuration ) {
        mode.displayGraphConfiguration(configuration);
    }

    @Override
    public void displayGraph( Configuration configuration ) {
        mode.displayGraph( configuration );
    }

    /**
     * The list is not cleared, so the configuration command follows the graph command. The
     * configuration screen then sits above the graph, and back or onSave removes only that screen.
     */
    @Override
    public void displayConfigurationFragment(Configuration configuration) {
        final DisplayGraphConfigurationCommand command = new DisplayGraphConfigurationCommand(
                configuration);
        executeCommandAndAddToList(command);
    }

    /**
     * Clearing first means a new graph replaces any earlier graph and configuration commands, so
     * replay after recreation shows only this graph.
     */
    @Override
    public void displayGraphFragment(Configuration configuration) {
        clearAllCommands();
        final DisplayGraphCommand command = new DisplayGraphCommand( configuration );
        executeCommandAndAddToList(command);
    }

    private GraphFragment getGraphFragment() {
        final GraphFragment graphFragment = (GraphFragment) getSupportFragmentManager().findFragmentByTag( GraphFragment.TAG );
        return graphFragment;
    }

    private boolean graphFragmentExists() {
        GraphFragment graphFragment = getGraphFragment();
        return graphFragment != null;
    }

    private GraphConfigurationFragment getGraphConfigurationFragment() {
        GraphConfigurationFragment graphConfigurationFragment = (GraphConfigurationFragment) getSupportFragmentManager().findFragmentByTag( GraphConfigurationFragment.TAG );
        return graphConfigurationFragment;
    }

    private boolean graphConfigurationFragmentExists() {
        GraphConfigurationFragment graphConfigurationFragment = getGraphConfigurationFragment();
        return graphConfigurationFragment != null;
    }

    /**
     * Combines both displayer interfaces so the activity can forward graph and configuration
     * requests to the active layout.
     */
    private interface Mode extends DisplayGraphConfigurationCommand.GraphConfigurationDisplayer,
            DisplayGraphCommand.GraphDisplayer {
        void onCreate(Bundle savedInstanceState);
        void onBackPressed();
    }

    private class SinglePaneLayoutMode implements Mode {
        private final int CONTAINER_ID;

        private SinglePaneLayoutMode() {
            CONTAINER_ID = R.id.container;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            AddStatisticsFragmentAction action = new AddStatisticsFragmentAction(CONTAINER_ID,false);
            executeInitialAction( action );
            executeAllCommands();
        }

        /**
         * In one container, back removes the last added screen each time. For example, statistics
         * then graph then configuration takes two presses to return to statistics and a third to
         * finish.
         */
        @Override
        public void onBackPressed() {
            if( graphConfigurationFragmentExists() || graphFragmentExists() )
            {
                clearLastCommand();
                undoLastAction();
            }
            else {
                finish();
            }
        }

        @Override
        public void displayGraphConfiguration( Configuration configuration ) {
            // There is no undo here, so the configuration fragment is added on top of the graph,
            // and a later undoLastAction returns to the graph.
            final AddGraphConfigurationFragmentAction addAction = new AddGraphConfigurationFragmentAction( configuration, CONTAINER_ID, true );
            executeActionAndAddToStack(addAction);
        }

        @Override
        public void displayGraph( Configuration configuration ) {
            // Undoing first removes any previous graph or configuration fragment before the new
            // graph is added.
            undoActions();
            final AddGraphFragmentAction addAction = new AddGraphFragmentAction( configuration, CONTAINER_ID, true);
            executeActionAndAddToStack(addAction);
        }
    }

    private class TwoPaneLayoutMode implements Mode {
        private final int STATISTICS_CONTAINER_ID;
        private final int GRAPH_CONTAINER_ID;

        private TwoPaneLayoutMode() {
            STATISTICS_CONTAINER_ID = R.id.left_pane;
            GRAPH_CONTAINER_ID = R.id.right_pane;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            AddStatisticsFragmentAction action = new AddStatisticsFragmentAction(STATISTICS_CONTAINER_ID,false);
            executeInitialAction(action);
            executeAllCommands();
        }

        @Override
        public void onBackPressed() {
            // The graph stays in the right pane next to the statistics, so back removes only a
            // configuration screen. With just a graph showing, back finishes the activity.
            if (graphConfigurationFragmentExists()) {
                clearLastCommand();
                undoLastAction();
            } else {
                finish();
            }
        }

        @Override
        public void displayGraphConfiguration( Configuration configuration ) {
            // Shares the right pane with the graph and, with no undo first, is stacked above the
            // graph until it is undone.
            final AddGraphConfigurationFragmentAction addAction = new AddGraphConfigurationFragmentAction( configuration, GRAPH_CONTAINER_ID, true);
            executeActionAndAddToStack(addAction);
        }

        @Override
        public void displayGraph( Configuration configuration ) {
            undoActions();
            final AddGraphFragmentAction addAction = new AddGraphFragmentAction( configuration, GRAPH_CONTAINER_ID, true );
            executeActionAndAddToStack(addAction);
        }
    }
}
