/*
 * Shows one appointment's details. execute passes the stored appointment to a new
 * AppointmentDetailsFragment through its arguments, and the base class adds it under the
 * fragment's tag. undo uses that same tag to reverse it.
 */
package uk.gov.renrenex.android.action;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.fragment.AppointmentDetailsFragment;

public class AddAppointmentDetailsFragmentAction extends AbstractAction {

    private static final long serialVersionUID = 3029089494367094562L;

    /**
     * Held from construction until execute. Because actions are Serializable, it is serialized
     * along with the action.
     */
    private final Appointment appointment;

    public AddAppointmentDetailsFragmentAction(Appointment appointment, int containerId, boolean usingBackStack) {

        super(containerId, usingBackStack);
        this.appointment = appointment;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

        final AppointmentDetailsFragment fragment = new AppointmentDetailsFragment();

        Bundle arguments = new Bundle();
        // The fragment reads the appointment back under this key. The arguments are set before the
        // transaction commits, while the fragment is not yet attached.
        arguments.putSerializable(AppointmentDetailsFragment.BUNDLE_KEY_APPOINTMENT, this.appointment);
        fragment.setArguments(arguments);
        
        super.execute(fragmentManager, fragment, AppointmentDetailsFragment.TAG);
    }

    @Override
    public void undo(FragmentManager fragmentManager) {
        super.undo(fragmentManager, AppointmentDetailsFragment.TAG);
    }
}
