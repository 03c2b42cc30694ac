/*
 * Holds only a company number and hands it to the displayer on execute; the displayer fetches and
 * shows that company's officers.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a company's officers.
 */
public class DisplayAppointmentsCommand implements Command<DisplayAppointmentsCommand.AppointmentsDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public interface AppointmentsDisplayer {
        void displayAppointments(String companyNumber);
    }

    private final String companyNumber;

    public DisplayAppointmentsCommand(final String companyNumber) {
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(final AppointmentsDisplayer displayer) {
        displayer.displayAppointments(companyNumber);
    }
}
