/*
 * Shows an information screen and, on request, a feedback form, using one container in single-pane
 * layouts and left and right panes in two-pane layouts. The private Mode chosen in onCreate
 * handles back presses and feedback display requests. onSaveInstanceState stores fragment states,
 * the command list and both action stacks, which onCreate later restores, undoes and rebuilds.
 * Choosing feedback records a DisplayFeedbackCommand, and displaying it undoes earlier actions and
 * adds the feedback fragment to the action stack.
 */
package uk.gov.renrenex.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.AddFeedbackFragmentAction;
import uk.gov.renrenex.android.action.AddInfoFragmentAction;
import uk.gov.renrenex.android.command.DisplayFeedbackCommand;
import uk.gov.renrenex.android.fragment.FeedbackFragment;
import uk.gov.renrenex.android.fragment.InfoFragment;

public class MainInfoActivity extends CHFragmentActivity
        implements FragmentState, DisplayFeedbackCommand.FeedbackDisplayer, InfoFragment.OnFeedbackSelectedListener {

    private static final String TAG = "mainInfoActivity";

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

        // Restored stacks are undone before the mode adds the info fragment again and replays
        // commands, so recreation rebuilds the screen rather than adding to it.
        undoActions();
        undoInitialActions();
        mode.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        storeFragmentStates( outState );
        storeCommandList(outState);
        storeInitialActionStack(outState);
        storeActionStack(outState);
    }

    @Override
    public void displayFeedback() {
        mode.displayFeedback();
    }

    /**
     * Recording the command in the list lets executeAllCommands in a later onCreate show feedback
     * again after recreation.
     */
    @Override
    public void onFeedbackSelectedSelected() {
        final DisplayFeedbackCommand command = new DisplayFeedbackCommand();
        executeCommandAndAddToList(command);
    }

    /**
     * The lookup is by tag, so this is true only while a fragment is present in the fragment
     * manager under FeedbackFragment.TAG.
     */
    private boolean feedbackFragmentExists() {
        FeedbackFragment feedbackFragment = getFeedbackFragment();
        return feedbackFragment != null;
    }

    private FeedbackFragment getFeedbackFragment() {
        FeedbackFragment feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentByTag( FeedbackFragment.TAG );
        return feedbackFragment;
    }

    @Override
    public void onBackPressed() {
        mode.onBackPressed();
    }

    @Override
    @NonNull
    public void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
        restoreFragmentStateIfAvailable(savedInstanceState);
    }

    private class SinglePaneLayoutMode implements Mode {
        private final int CONTAINER_ID = R.id.container;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            AddInfoFragmentAction action = new AddInfoFragmentAction(CONTAINER_ID, false );
            executeInitialAction( action );
            executeAllCommands();
        }

        /**
         * Back first removes the feedback screen by dropping its command and undoing its action,
         * which leaves the info fragment showing. With no feedback fragment, back closes the
         * activity.
         */
        @Override
        public void onBackPressed() {
            if( feedbackFragmentExists() )
            {
                clearLastCommand();
                undoLastAction();
            }
            else {
                finish();
            }
        }

        @Override
        public void displayFeedback() {
            // Undoing first means repeated requests replace the earlier feedback action instead of
            // piling up in the one container.
            undoActions();
            AddFeedbackFragmentAction action = new AddFeedbackFragmentAction(CONTAINER_ID, true, true );
            executeActionAndAddToStack( action );
        }
    }

    private class TwoPaneLayoutMode implements Mode {
        private final int INFO_CONTAINER_ID = R.id.left_pane;
        private final int FEEDBACK_CONTAINER_ID = R.id.right_pane;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            AddInfoFragmentAction action = new AddInfoFragmentAction( INFO_CONTAINER_ID, false );
            executeInitialAction( action );
            executeAllCommands();
        }

        /**
         * Info and feedback sit side by side here, so back always closes the activity instead of
         * removing the feedback form.
         */
        @Override
        public void onBackPressed() {
            finish();
        }

        @Override
        public void displayFeedback() {
            undoActions();
            AddFeedbackFragmentAction action = new AddFeedbackFragmentAction(FEEDBACK_CONTAINER_ID, false, false );
            executeActionAndAddToStack( action );
        }
    }

    /**
     * Extends FeedbackDisplayer so the activity's displayFeedback can forward straight to
     * whichever layout mode is active.
     */
    private interface Mode extends DisplayFeedbackCommand.FeedbackDisplayer {
        void onCreate(Bundle savedInstanceState);
        void onBackPressed();
    }
}
