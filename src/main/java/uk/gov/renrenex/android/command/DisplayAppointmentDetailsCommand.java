/*
 * Holds one officer appointment and passes it to the displayer on execute. Serializing this
 * command also writes the Appointment it holds, so Appointment must be Serializable.
 */
package uk.gov.renrenex.android.command;

import uk.gov.renrenex.android.domain.Appointment;

/**
 * Asks its displayer to display an officer's details.
 */
public class DisplayAppointmentDetailsCommand implements Command<DisplayAppointmentDetailsCommand.AppointmentDetailsDisplayer> {

    /**
     * Kept fixed so that stored commands still read back after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    public interface AppointmentDetailsDisplayer {
        void displayAppointmentDetails(Appointment appointment);
    }

    private final Appointment appointment;

    public DisplayAppointmentDetailsCommand(final Appointment appointment) {
        this.appointment = appointment;
    }

    @Override
    public void execute(final AppointmentDetailsDisplayer displayer) {
        displayer.displayAppointmentDetails(appointment);
    }
}
