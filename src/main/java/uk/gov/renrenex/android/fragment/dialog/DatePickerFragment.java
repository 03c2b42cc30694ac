/*
 * Wraps a platform date picker dialog. onCreateDialog seeds the dialog from the argument
 * timestamp, the fragment itself receives the platform's callback, and onDateSet forwards the
 * year, month and day to the listener given through setListener.
 */
package uk.gov.renrenex.android.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Shows a date picker at the date in its "dateMilliseconds" argument and hands the date picked to
 * its listener. The listener is not saved with the fragment: after recreation clicks are ignored
 * until setListener is called again.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String BUNDLE_KEY_DATE_MILLISECONDS = "dateMilliseconds";

    public interface OnDateSetListener extends Serializable {
        /**
         * @param monthOfYear zero-based, as Calendar.MONTH is
         */
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the device's default time zone, so the day shown is the local day of the timestamp;
        // a missing argument reads as 0.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(BUNDLE_KEY_DATE_MILLISECONDS));
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so March goes in as 2 and
        // comes back as 2 in onDateSet. Callers that show a month number must add one themselves.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (listener != null) {
            listener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }
}
