/*
 * Builds a one-button alert from the fragment's arguments. The message is read from those
 * arguments each time the dialog is created, so it survives the fragment being recreated.
 */
package uk.gov.renrenex.android.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import uk.gov.renrenex.android.R;

/**
 * Shows the message in its "message" argument, with an OK button that closes it.
 */
public class AlertDialogFragment extends DialogFragment {
    public static final String BUNDLE_KEY_MESSAGE = "message";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null button listener still closes the dialog when OK is pressed, which is the platform
        // default.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(BUNDLE_KEY_MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
