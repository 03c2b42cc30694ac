/*
 * Carries a charge path rather than a company number; the displayer resolves that path to fetch
 * and show the single charge.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a charge.
 */
public class DisplayMortgageDetailCommand implements Command<DisplayMortgageDetailCommand.MortgageDetailDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public interface MortgageDetailDisplayer {
        void displayMortgageDetail(String mortgageChargePath);
    }

    private final String mortgageChargePath;

    public DisplayMortgageDetailCommand(final String mortgageChargePath) {
        this.mortgageChargePath = mortgageChargePath;
    }

    @Override
    public void execute(final MortgageDetailDisplayer displayer) {
        displayer.displayMortgageDetail(mortgageChargePath);
    }
}
