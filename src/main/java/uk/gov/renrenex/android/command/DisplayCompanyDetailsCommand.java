/*
 * Holds only a company number and passes it unchanged to the displayer, which loads and shows the
 * company's details.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display a company's details.
 */
public class DisplayCompanyDetailsCommand implements Command<DisplayCompanyDetailsCommand.CompanyDetailsDisplayer> {

    /**
     * Kept fixed so that stored commands still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public interface CompanyDetailsDisplayer {
        void displayCompanyDetails(String companyNumber);
    }

    private final String companyNumber;

    public DisplayCompanyDetailsCommand(final String companyNumber) {
        this.companyNumber = companyNumber;
    }

    @Override
    public void execute(final CompanyDetailsDisplayer displayer) {
        displayer.displayCompanyDetails(companyNumber);
    }
}
