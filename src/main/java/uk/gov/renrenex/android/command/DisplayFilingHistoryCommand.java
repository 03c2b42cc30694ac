/*
 * Holds only a company number and passes it to the displayer, which fetches and shows that
 * company's filings.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a company's filing history.
 */
public class DisplayFilingHistoryCommand implements Command<DisplayFilingHistoryCommand.FilingHistoryDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public interface FilingHistoryDisplayer {
        void displayFilingHistory(String companyNumber);
    }

    private final String companyNumber;

    public DisplayFilingHistoryCommand(final String companyNumber) {
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(final FilingHistoryDisplayer displayer) {
        displayer.displayFilingHistory(companyNumber);
    }
}
