/*
 * Base activity that keeps navigation history in three collections. Initial actions and later
 * actions are each undone newest first against the support fragment manager, and a list records
 * the commands run with this activity. A separate bundle, keyed by fragment tag, holds fragment
 * state through the FragmentState methods. Subclasses add entries through the execute methods,
 * remove them through the undo and clear methods, and persist everything through store and restore
 * pairs that share fixed bundle keys. Each restore expects its matching store to have written the
 * same bundle.
 */
package uk.gov.renrenex.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.Action;
import uk.gov.renrenex.android.command.Command;

public abstract class CHFragmentActivity extends FragmentActivity implements FragmentState {

    private static final String BUNDLE_KEY_ACTION_STACK = "actionStack";
    private static final String BUNDLE_KEY_COMMAND_LIST = "commandList";
    private static final String BUNDLE_KEY_INITIAL_ACTION_STACK = "initialActionStack";

    /**
     * Holds actions run through executeInitialAction. They are kept apart so undoActions leaves
     * them in place; only undoInitialActions reverses them.
     */
    private Stack<Action> initialActionStack = new Stack<>();
    private Stack<Action> actionStack = new Stack<>();
    /**
     * Commands in the order they ran; back press removal works on the last element.
     */
    private List<Command<?>> commandList = new ArrayList<>();
    /**
     * Per-fragment state keyed by fragment tag; restore replaces the whole bundle rather than
     * merging.
     */
    private Bundle fragmentStateBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

	/**
	 * Retrieve the latest fragment state from the savedInstanceState bundle if it's available.
	 */
    protected void restoreFragmentStateIfAvailable(Bundle savedInstanceState){
    	// When there is no saved bundle or no key, the current bundle, empty at first, is kept.
    	if (savedInstanceState != null && savedInstanceState.containsKey(FRAGMENT_STATE_BUNDLE_KEY)) {
    		fragmentStateBundle = savedInstanceState.getBundle(FRAGMENT_STATE_BUNDLE_KEY);
    	}
    }

	/**
	 * Save the state of all the fragments into the outState bundle
	 */
	protected void storeFragmentStates(Bundle outState) {
		// Save all the fragments' helper copy of their state.
        outState.putBundle(FRAGMENT_STATE_BUNDLE_KEY, getFragmentStateBundle());
	}
	
	/**
	 * Hand back the fragment state bundle in its current state.
	 * @return fragment state
	 */
	protected Bundle getFragmentStateBundle() {
		return fragmentStateBundle;
	}


    @Override
    protected void onResume() {
        super.onResume();

    }

	/**
	 * A second call with the same tag replaces the earlier state.
	 */
	@Override
	public void setFragmentState(String tag, Bundle state) {
		fragmentStateBundle.putBundle(tag, state);
	}

	/**
	 * Returns null for a tag that has no stored state.
	 */
	@Override
	public Bundle getFragmentState(String tag) {
		return fragmentStateBundle.getBundle(tag);
	}

	@Override
	public void removeFragmentState(String tag) {
		fragmentStateBundle.remove(tag);
		
	}

	@Override
	public void clearFragmentStates() {
		fragmentStateBundle.clear();
	}

    /**
     * Executes before pushing, so an action whose execute throws is never pushed and never undone.
     */
    protected void executeActionAndAddToStack(Action action) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        action.execute(fragmentManager);
        actionStack.add(action);
    }

    /**
     * Undo the last action on the stack
     */
    protected void undoLastAction() {
        if (actionStack.isEmpty()) {
            throw new IllegalStateException("No actions to undo");
        }

        Action lastAction = actionStack.pop();
        FragmentManager fragmentManager = getSupportFragmentManager();
        lastAction.undo(fragmentManager);
    }

    /**
     * Undo all the actions on the stack. Actions are undone in LIFO order.
     */
    protected void undoActions() {
        //Undo each action on the stack
        while (!actionStack.isEmpty()) {
            Action action = actionStack.pop();
            FragmentManager fragmentManager = getSupportFragmentManager();
            action.undo(fragmentManager);
        }
    }

    /**
     * Undoes initial actions newest first and leaves the action stack untouched.
     */
    protected void undoInitialActions() {
        //Undo the initial actions in the stack
        while (!initialActionStack.isEmpty()) {
            Action action = initialActionStack.pop();
            FragmentManager fragmentManager = getSupportFragmentManager();
            action.undo(fragmentManager);
        }
    }

    /**
     * Discard the last command on the list. Do not call "undo" on the clear command
     */
    protected void clearLastCommand() {
        if (commandList.isEmpty()) {
            throw new IllegalStateException("No command to clear");
        }

        int index = commandList.size() - 1;
        commandList.remove(index);
    }

    /**
     * Discard all commands on the list. Do not call "undo" on the cleared commands.
     */
    protected void clearAllCommands() {
        commandList.clear();
    }

    /**
     * Execute all of the commands on the list in FIFO order.
     */
    protected void executeAllCommands() {
        // Replays the commands in insertion order without adding to the list. The raw cast lets a
        // wildcard-typed command accept this activity as its argument.
        for (Command<?> command : commandList) {
            ((Command)command).execute(this);
        }
    }

    /**
     * Pushes before executing, and onto the initial stack, not the one back press undoes.
     */
    protected void executeInitialAction(Action action) {
        initialActionStack.add(action);

        FragmentManager fragmentManager = getSupportFragmentManager();
        action.execute(fragmentManager);
    }
    
    /**
     * Runs the command without recording it, so back press cannot clear it.
     */
    protected void executeCommand(Command command) {
        command.execute(this);
    }

    protected void executeCommandAndAddToList(Command command) {
        command.execute(this);
        commandList.add(command);
    }

    protected void storeCommandList(Bundle bundle) {
        // Copies into an ArrayList because putSerializable needs a Serializable value. Each
        // command must itself be serializable when the bundle is written out.
        ArrayList<Command<?>> copy = new ArrayList<>();
        copy.addAll(commandList);
        bundle.putSerializable(BUNDLE_KEY_COMMAND_LIST, copy);
    }

    protected void restoreCommandList(Bundle bundle) {
        // The bundle must hold this key; otherwise the field becomes null and later list calls
        // throw NullPointerException.
        commandList = (List<Command<?>>)bundle.getSerializable(BUNDLE_KEY_COMMAND_LIST);
    }

    protected void storeActionStack(Bundle bundle) {
        // Converts a copy because the conversion pops, which would otherwise empty the live stack.
        Stack<Action> copy = new Stack<>();
        copy.addAll(actionStack);
        ArrayList<Action> stackList = convertActionStackToList(copy);
        bundle.putSerializable(BUNDLE_KEY_ACTION_STACK, stackList);
    }

    protected void restoreActionStack(Bundle bundle) {
        ArrayList<Action> stackList = (ArrayList<Action>)bundle.getSerializable(BUNDLE_KEY_ACTION_STACK);
        actionStack = convertActionListToStack(stackList);
    }

    protected void storeInitialActionStack(Bundle bundle) {
        Stack<Action> copy = new Stack<>();
        copy.addAll(initialActionStack);
        ArrayList<Action> stackList = convertActionStackToList(copy);
        bundle.putSerializable(BUNDLE_KEY_INITIAL_ACTION_STACK, stackList);
    }

    protected void restoreInitialActionStack(Bundle bundle) {
        ArrayList<Action> stackList = (ArrayList<Action>)bundle.getSerializable(BUNDLE_KEY_INITIAL_ACTION_STACK);
        initialActionStack = convertActionListToStack(stackList);
    }

    /**
     * Pops into a list, so index 0 is the top of the stack: a stack A, B, C with C on top becomes
     * the list C, B, A.
     */
    private ArrayList<Action> convertActionStackToList(Stack<Action> stack) {
        ArrayList<Action> list = new ArrayList<>();

        int stackSize = stack.size();
        for (int i = 0; i < stackSize; i++) {
            Action action = stack.pop();
            list.add(action);
        }

        return list;
    }

    /**
     * Reverses convertActionStackToList by pushing from the last element back to the first. The
     * list C, B, A pushes A, B, then C, so C is on top again. A null list throws
     * NullPointerException.
     */
    private Stack<Action> convertActionListToStack(ArrayList<Action> stackList) {
        Stack<Action> stack = new Stack<>();

        int stackListSize = stackList.size();
        for (int i = stackListSize; i > 0; i--) {
            Action action = stackList.get(i - 1);
            stack.add(action);
        }

        return stack;
    }

    /**
     * Looks up views in the inflated layout, so it only answers correctly after setContentView.
     */
    protected boolean usingSinglePaneLayout() {
        return findViewById(R.id.container) != null;
    }

    protected boolean usingTwoPaneLayout() {
        return findViewById(R.id.left_pane) != null &&  findViewById(R.id.right_pane) != null;
    }
}
