/*
 * Carries an address together with the company name, and execute passes both to the displayer in a
 * single call. RegisteredAddress is Serializable, so the whole command can be written out with the
 * address inside it.
 */
package uk.gov.renrenex.android.command;

import uk.gov.renrenex.android.domain.RegisteredAddress;

/**
 * Asks its displayer to display a company's map.
 */
public class DisplayCompanyMapCommand implements Command<DisplayCompanyMapCommand.CompanyMapDisplayer> {

    private static final long serialVersionUID = 1L;

    public interface CompanyMapDisplayer {
        void displayCompanyMap(RegisteredAddress address, String companyName);
    }

    /**
     * Both fields may be null; nothing here checks them before they reach the displayer.
     */
    private final RegisteredAddress address;
    private final String companyName;

    public DisplayCompanyMapCommand(final RegisteredAddress address, final String companyName) {
        this.address = address;
        this.companyName = companyName;
    }

    @Override
    public void execute(final CompanyMapDisplayer displayer) {
        displayer.displayCompanyMap(address, companyName);
    }
}
