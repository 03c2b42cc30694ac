/*
 * Holds only a company number and passes it to the displayer, which loads and lists that company's
 * charges.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a company's charges.
 */
public class DisplayMortgageListCommand implements Command<DisplayMortgageListCommand.MortgageListDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public interface MortgageListDisplayer {
        void displayMortgageList(String companyNumber);
    }

    private final String companyNumber;

    public DisplayMortgageListCommand(final String companyNumber) {
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(final MortgageListDisplayer displayer) {
        displayer.displayMortgageList(companyNumber);
    }
}
