/*
 * Holds one whole InsolvencyCase and hands it to the displayer on execute. Serializing the command
 * writes the case along with its lists of dates and practitioners, so the list objects must be
 * serializable as well.
 */
package uk.gov.renrenex.android.command;

import uk.gov.renrenex.android.domain.InsolvencyCase;

/**
 * Asks its displayer to display an insolvency case.
 */
public class DisplayInsolvencyCommand implements Command<DisplayInsolvencyCommand.InsolvencyDisplayer> {

    private static final long serialVersionUID = 1L;

    public interface InsolvencyDisplayer {
        void displayInsolvency(InsolvencyCase insolvencyCase);
    }

    private final InsolvencyCase insolvencyCase;

    public DisplayInsolvencyCommand(final InsolvencyCase insolvencyCase) {
        this.insolvencyCase = insolvencyCase;
    }

    @Override
    public void execute(final InsolvencyDisplayer displayer) {
        displayer.displayInsolvency(insolvencyCase);
    }
}
