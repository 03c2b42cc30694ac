/*
 * Turns selections on the company screens into recorded commands and fragment actions. Each
 * selection callback builds a command, runs it with this activity (which implements each command's
 * displayer interface) and appends it to the command list. Each display callback builds an action
 * that adds a fragment into the container chosen by mode, runs it, and pushes it on the action
 * stack. Back press drops the newest command and undoes the newest action, so the list and the
 * stack have to move in step.
 */
package uk.gov.renrenex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.action.AddAppointmentDetailsFragmentAction;
import uk.gov.renrenex.android.action.AddAppointmentsFragmentAction;
import uk.gov.renrenex.android.action.AddCompanyDetailsFragmentAction;
import uk.gov.renrenex.android.action.AddCompanyMapFragmentAction;
import uk.gov.renrenex.android.action.AddFilingHistoryFragmentAction;
import uk.gov.renrenex.android.action.AddInsolvencyCaseFragmentAction;
import uk.gov.renrenex.android.action.AddInsolvencyListFragmentAction;
import uk.gov.renrenex.android.action.AddMortgageDetailAction;
import uk.gov.renrenex.android.action.AddMortgageListFragmentAction;
import uk.gov.renrenex.android.command.DisplayAppointmentDetailsCommand;
import uk.gov.renrenex.android.command.DisplayAppointmentsCommand;
import uk.gov.renrenex.android.command.DisplayCompanyDetailsCommand;
import uk.gov.renrenex.android.command.DisplayCompanyMapCommand;
import uk.gov.renrenex.android.command.DisplayFilingHistoryCommand;
import uk.gov.renrenex.android.command.DisplayInsolvencyCommand;
import uk.gov.renrenex.android.command.DisplayInsolvencyListCommand;
import uk.gov.renrenex.android.command.DisplayMortgageDetailCommand;
import uk.gov.renrenex.android.command.DisplayMortgageListCommand;
import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.fragment.AppointmentDetailsFragment;
import uk.gov.renrenex.android.fragment.AppointmentsFragment;
import uk.gov.renrenex.android.fragment.CompanyDetailsFragment;
import uk.gov.renrenex.android.fragment.CompanyMapFragment;
import uk.gov.renrenex.android.fragment.FilingHistoryFragment;
import uk.gov.renrenex.android.fragment.InsolvencyListFragment;
import uk.gov.renrenex.android.fragment.MortgageListFragment;
import uk.gov.renrenex.android.service.DocumentImageService;

public abstract class AbstractCompanyActivity extends CHFragmentActivity implements DisplayAppointmentDetailsCommand.AppointmentDetailsDisplayer, DisplayAppointmentsCommand.AppointmentsDisplayer, AppointmentsFragment.AppointmentsFragmentHost, DisplayCompanyDetailsCommand.CompanyDetailsDisplayer,
        CompanyDetailsFragment.CompanyDetailsFragmentHost, DisplayCompanyMapCommand.CompanyMapDisplayer, DisplayFilingHistoryCommand.FilingHistoryDisplayer, FilingHistoryFragment.FilingHistoryFragmentHost, DisplayInsolvencyListCommand.InsolvencyListDisplayer, DisplayInsolvencyCommand.InsolvencyDisplayer, InsolvencyListFragment.InsolvencyListFragmentHost,
        DisplayMortgageListCommand.MortgageListDisplayer, MortgageListFragment.MortgageListFragmentHost, DisplayMortgageDetailCommand.MortgageDetailDisplayer {

    /**
     * Supplies the view ids of the containers that search and company screens go into, so the
     * display methods need not know which layout was inflated.
     */
    protected interface Mode {
        public int getCompanyDetailsContainerId();
        public int getSearchContainerId();
    }

    /**
     * Two-pane layout: search stays in the left pane while company screens go into the right pane,
     * so both are visible at once.
     */
    protected class TwoPaneLayoutMode implements Mode {

        @Override
        public int getSearchContainerId() { return R.id.left_pane; }

        @Override
        public int getCompanyDetailsContainerId() { return R.id.right_pane; }
    }

    /**
     * Single-pane layout: both ids resolve to the same container, so a company screen is added to
     * the container that also holds the search.
     */
    protected class SinglePaneLayoutMode implements Mode {

        @Override
        public int getSearchContainerId() { return R.id.container; }

        @Override
        public int getCompanyDetailsContainerId() { return R.id.container; }
    }

    /**
     * Null until assigned, and every display method dereferences it, so it must be set before the
     * first display call.
     */
    protected Mode mode;

    /**
     * True when the support fragment manager holds a fragment under this tag.
     */
    protected boolean fragmentExists(String fragmentTag) {
        return getFragment(fragmentTag) != null;
    }

    protected Fragment getFragment(String fragmentTag) {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /**
     * After the platform saves its own state, this saves fragment state, the command list, the
     * initial action stack and the action stack, each under its own key.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        storeFragmentStates(state);
        storeCommandList(state);
        storeInitialActionStack(state);
        storeActionStack(state);
    }

    @Override
    public void onBackPressed() {
        // Finishes only when none of these six tagged fragments is present. Otherwise
        // clearLastCommand and undoLastAction each throw IllegalStateException on an empty list or
        // stack, so the else branch needs at least one recorded command and one stacked action.
        if (!fragmentExists(AppointmentDetailsFragment.TAG) && !fragmentExists(AppointmentsFragment.TAG) &&
                !fragmentExists(FilingHistoryFragment.TAG) && !fragmentExists(CompanyMapFragment.TAG) &&
                !fragmentExists(CompanyDetailsFragment.TAG) && !fragmentExists(InsolvencyListFragment.TAG)) {
            finish();
        }
        else {
            //Remove the command causing the current fragment
            clearLastCommand();

            //Go back one page
            undoLastAction();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle state) {
        super.onRestoreInstanceState(state);
    }
    /**
     * The command stays on the command list until a back press removes it.
     */
    @Override
    public void onAppointmentsSelected(String companyNumber) {
        DisplayAppointmentsCommand command = new DisplayAppointmentsCommand(companyNumber);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayAppointments(String companyNumber) {
        // Adds the appointments fragment for this company into the company details container and
        // pushes the action, so a later back press can undo it.
        AddAppointmentsFragmentAction action = new AddAppointmentsFragmentAction(companyNumber, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void displayAppointmentDetails(Appointment appointment) {
        AddAppointmentDetailsFragmentAction action = new AddAppointmentDetailsFragmentAction(appointment, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void onSelectAppointment(Appointment appointment) {
        DisplayAppointmentDetailsCommand command = new DisplayAppointmentDetailsCommand(appointment);
        executeCommandAndAddToList(command);
    }

    @Override
    public void onFilingHistorySelected(String companyNumber) {
        DisplayFilingHistoryCommand command = new DisplayFilingHistoryCommand(companyNumber);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayInsolvency(InsolvencyCase insolvencyCase) {
        AddInsolvencyCaseFragmentAction action = new AddInsolvencyCaseFragmentAction(insolvencyCase, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void displayInsolvencyList(String companyNumber) {
        AddInsolvencyListFragmentAction action = new AddInsolvencyListFragmentAction(companyNumber, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void onInsolvencyListSelected(String companyNumber) {
        DisplayInsolvencyListCommand command = new DisplayInsolvencyListCommand(companyNumber);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayFilingHistory(String companyNumber) {
        AddFilingHistoryFragmentAction action = new AddFilingHistoryFragmentAction(companyNumber, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void onViewMapSelected(RegisteredAddress address, String companyName) {
        DisplayCompanyMapCommand command = new DisplayCompanyMapCommand(address, companyName);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayCompanyMap(RegisteredAddress address, String companyName) {
        AddCompanyMapFragmentAction action = new AddCompanyMapFragmentAction(address, companyName, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    /**
     * Starts a fresh company view. It undoes every stacked action, newest first, before adding the
     * details fragment, and leaves the command list as it is. It passes false where the other add
     * actions pass true.
     */
    @Override
    public void displayCompanyDetails(String companyNumber) {
        undoActions();

        AddCompanyDetailsFragmentAction action = new AddCompanyDetailsFragmentAction(companyNumber, mode.getCompanyDetailsContainerId(), false);
        executeActionAndAddToStack(action);
    }

    @Override
    public void onViewFilingHistoryImageSelected(String documentMetadataUri, String filenameToSave) {
        // Starts DocumentImageService with the document's metadata URI, the file name to save
        // under and a receiver for the outcome. No command or action is recorded, so back press is
        // unaffected.
        Intent intent = new Intent(this, DocumentImageService.class);

        intent.putExtra(DocumentImageService.INTENT_KEY_DOCUMENT_METADATA_URI, documentMetadataUri);
        intent.putExtra(DocumentImageService.INTENT_KEY_FILENAME, filenameToSave);

        // Requires a fragment tagged FilingHistoryFragment.TAG that is a FilingHistoryFragment. If it is
        // absent, this throws a NullPointerException; if it is another type, a ClassCastException.
        // The service reports its result to that fragment's receiver.
        CHResultReceiver documentImageResultReceiver = ((FilingHistoryFragment)getFragment(FilingHistoryFragment.TAG)).getDocumentImageCHResultReceiver();
        intent.putExtra(DocumentImageService.INTENT_KEY_RESULT_RECEIVER, documentImageResultReceiver);

        startService(intent);
    }

    @Override
    public void onSelectInsolvency(InsolvencyCase insolvencyCase) {
        DisplayInsolvencyCommand command = new DisplayInsolvencyCommand(insolvencyCase);
        executeCommandAndAddToList(command);
    }

    @Override
    public void onMortgageListSelected(String companyNumber) {
        DisplayMortgageListCommand command = new DisplayMortgageListCommand(companyNumber);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayMortgageList(String companyNumber) {
        // Uses the same company container as the other company screens, so in single-pane mode it
        // takes the place of what was shown.
        AddMortgageListFragmentAction action = new AddMortgageListFragmentAction(companyNumber, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }

    @Override
    public void onSelectMortgage(String mortgageChargePath) {
        DisplayMortgageDetailCommand command = new DisplayMortgageDetailCommand(mortgageChargePath);
        executeCommandAndAddToList(command);
    }

    @Override
    public void displayMortgageDetail(String mortgageDetailPath) {
        AddMortgageDetailAction action = new AddMortgageDetailAction(mortgageDetailPath, mode.getCompanyDetailsContainerId(), true);
        executeActionAndAddToStack(action);
    }
}
