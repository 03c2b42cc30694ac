/*
 * Carries no state at all; execute only asks the displayer to open the feedback form, so every
 * instance behaves the same.
 */
package uk.gov.renrenex.android.command;

/**
 * Asks its displayer to display the feedback form.
 */
public class DisplayFeedbackCommand implements Command<DisplayFeedbackCommand.FeedbackDisplayer> {

    private static final long serialVersionUID = 1L;

    public interface FeedbackDisplayer {
        void displayFeedback();
    }

    @Override
    public void execute(final FeedbackDisplayer displayer) {
        displayer.displayFeedback();
    }
}
