/*
 * Holds only a company number and passes it to the displayer, which loads and lists that company's
 * insolvency cases.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a company's insolvency cases.
 */
public class DisplayInsolvencyListCommand implements Command<DisplayInsolvencyListCommand.InsolvencyListDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public interface InsolvencyListDisplayer {
        void displayInsolvencyList(String companyNumber);
    }

    private final String companyNumber;

    public DisplayInsolvencyListCommand(final String companyNumber) {
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(final InsolvencyListDisplayer displayer) {
        displayer.displayInsolvencyList(companyNumber);
    }
}
