/*
 * Shows a list dialog of company options whose labels come from the arguments under
 * BUNDLE_KEY_OPTIONS, or from instance state after recreation. A tap is matched to an action by
 * looking up the index of each known label string in the current option list, so the options may
 * appear in any order and as any subset. The matching call goes to the listener given by
 * setListener, and taps do nothing while none is set.
 */
package uk.gov.renrenex.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.R;

public class CompanyDetailsOptionsDialogFragment
    extends DialogFragment {
    public static final String TAG = CompanyDetailsOptionsDialogFragment.class.getName();
    public static final String BUNDLE_KEY_OPTIONS = "options";

    /**
     * Extends Serializable, so an implementation can be stored in a Bundle with putSerializable.
     */
    public interface OptionsDialogListener
        extends Serializable {
        void onAddToFavourites();

        void onRemoveFromFavourites();

        void onEmailCompanyDetails();
    }

    private List<CharSequence> dialogOptions;

    private OptionsDialogListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are read only on first creation. After recreation the saved list is used, and
        // dialogOptions stays null if none was saved.
        if (savedInstanceState == null) {
            extractDialogOptionsFromArguments(args);
        } else {
            restoreDialogOptionsIfAvailable(savedInstanceState);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires onCreate to have set dialogOptions.
        CharSequence[] options = dialogOptions.toArray(new CharSequence[dialogOptions.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.options));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (listener != null) {
                    // indexOf gives -1 for a label not in the list, and no tapped index equals -1.
                    // Example: with options [remove, email], tapping item 1 fails the add check
                    // (-1) and the remove check (0), then calls onEmailCompanyDetails.
                    if (item == dialogOptions.indexOf(
                        getString(R.string.add_favourite))) {
                        listener.onAddToFavourites();
                    } else if (item == dialogOptions.indexOf(
                        getString(R.string.remove_favourite))) {
                        listener.onRemoveFromFavourites();
                    } else if (item == dialogOptions.indexOf(
                        getString(R.string.email_details))) {
                        listener.onEmailCompanyDetails();
                    }
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        if (dialogOptions != null) {
            // putSerializable needs a Serializable value, which ArrayList is; the cast expects the
            // stored list to be one.
            saveInstanceState.putSerializable(BUNDLE_KEY_OPTIONS, (ArrayList)dialogOptions);
        }
    }

    private void restoreDialogOptionsIfAvailable(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<CharSequence> savedOptions = (List<CharSequence>)savedInstanceState.getSerializable(BUNDLE_KEY_OPTIONS);
            if (savedOptions != null) {
                this.dialogOptions = savedOptions;
            }
        }
    }

    private void extractDialogOptionsFromArguments(Bundle args) {
        // Requires arguments to be set; a missing key leaves dialogOptions null.
        dialogOptions = (ArrayList)args.getSerializable(BUNDLE_KEY_OPTIONS);
    }

    @NonNull
    public List<CharSequence> getDialogOptions() {
        // Returns a copy, so callers cannot change the list the click handler matches against.
        return new ArrayList<>(dialogOptions);
    }

    public void setListener(OptionsDialogListener listener) {
        // The listener is not written to instance state, so a recreated dialog needs it set again
        // before taps act.
        this.listener = listener;
    }
}
