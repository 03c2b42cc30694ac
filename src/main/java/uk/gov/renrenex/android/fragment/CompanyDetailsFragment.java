/*
 * Shows the details of one company whose number arrives in the fragment arguments, and keeps a
 * favourite star and an options dialog in step with whether that company is a favourite. On resume
 * it reuses the company saved in the fragment state when its number matches the argument.
 * Otherwise it asks CompanyService for the company, and the answer comes back through
 * CHResultReceiver to onReceiveResult, which fills every view via updateUI. Favourite state comes
 * from a FavouriteCompanyCheckerTask started on resume and from FavouriteService broadcasts
 * received while resumed; both paths set the two star buttons and the first entry of
 * dialogOptions. onPause detaches the receivers and the task and saves the loaded company, and
 * onResume attaches them again before restoring.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Accounts;
import uk.gov.renrenex.android.domain.Company;
import uk.gov.renrenex.android.domain.ConfirmationStatement;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.domain.PreviousName;
import uk.gov.renrenex.android.domain.RegisteredAddress;
import uk.gov.renrenex.android.domain.Returns;
import uk.gov.renrenex.android.fragment.dialog.CompanyDetailsOptionsDialogFragment;
import uk.gov.renrenex.android.service.CompanyService;
import uk.gov.renrenex.android.service.FavouriteService;
import uk.gov.renrenex.android.task.FavouriteCompanyCheckerTask;
import uk.gov.renrenex.android.utilities.CompanyDetailFormatter;
import uk.gov.renrenex.android.utilities.DateUtilities;
import uk.gov.renrenex.android.utilities.FieldUtilities;
import uk.gov.renrenex.android.utilities.StringBuilderUtilities;

/**
 * Acts as the receiver for three kinds of callback: the favourite checker's result, the choices
 * made in the options dialog, and the company service's result. The hosting activity must
 * implement CompanyDetailsFragmentHost, which onAttach enforces.
 */
public class CompanyDetailsFragment extends CHFragment implements FavouriteCompanyCheckerTask.ResultReceiver,
        CompanyDetailsOptionsDialogFragment.OptionsDialogListener, CHResultReceiver.Receiver {

    /**
     * Navigation callbacks into the hosting activity. Four of them receive the company number from
     * the fragment arguments; the map callback needs the loaded company's address and name.
     */
    public interface CompanyDetailsFragmentHost {
        void onAppointmentsSelected(String companyNumber);

        void onMortgageListSelected(String companyNumber);

        void onFilingHistorySelected(String companyNumber);

        void onInsolvencyListSelected(String companyNumber);

        void onViewMapSelected(RegisteredAddress registeredAddress, String companyName);
    }

    /**
     * Key of the loaded company in the bundle written by storeStateBundle and read back by
     * getSavedCompany.
     */
    public static final String BUNDLE_KEY_COMPANY = "company";

    /**
     * Argument key for the company number. If the creator leaves it out, companyNumber stays null,
     * no load is started and the number-based buttons do nothing.
     */
    public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";

    /**
     * Used both as the key for saving and restoring fragment state and as the analytics screen
     * name.
     */
    public static final String TAG = "Company Details";

    /**
     * Sent with TAG to analytics on every resume.
     */
    public static final String TAG_URL = "company-details";

    /**
     * Indefinite articles that updateCorporateBodyTypeField puts before the corporate body type.
     */
    private static final String AN_PREFIX = "An";
    private static final String A_PREFIX = "A";

    // In the array of dialog options, the favourite option (i.e. 'Add to Favourites' or 'Remove from Favourites')
    // is at the top of the array.
    private static final int FAVOURITE_OPTIONS_INDEX = 0;

    /**
     * If the upper-cased body type contains either of these, the extra company suffix string is
     * left out.
     */
    private static final String COMPANY_STRING = "COMPANY";
    private static final String LLP_STRING = "LIMITED LIABILITY PARTNERSHIP";
    /**
     * Checked against the first letter of the body type to pick "An". Types starting with EURO are
     * excluded and get "A", so a value beginning "European" reads "A European".
     */
    private static final String VOWELS = "AEIOU";
    private static final String EURO = "EURO";
    /**
     * Pieces joined by displayDateText into texts such as "Due today ", "Due in 1 day" and "Due in
     * 5 days".
     */
    private static final String IN = "in ";
    private static final String DUE = "Due ";
    private static final String TODAY = "today ";
    private static final String DAYS = " days";
    private static final String DAY = " day";
    /**
     * Joins the lines of the previous names and SIC code fields, placed only between entries and
     * never after the last one.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Chosen by getChargesPrefix so that a count of 1 reads "1 charge is" and any larger count
     * reads, for example, "3 charges are".
     */
    private static final String CHARGE_IS = "charge is";
    private static final String CHARGES_ARE = "charges are";
    private static final long serialVersionUID = -9206216202261998324L;
    /**
     * Passed to every retry alert shown by onReceiveResult. Choosing retry runs the whole load
     * again, including the progress dialog and a new service request.
     */
    private final DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            loadCompanyDetails();
        }

    };
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * fragment is resumed. Those missed while paused are covered by the fresh favourite check that
     * resumeFavouriteChecker starts.
     */
    private final BroadcastReceiver favouriteBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action tells apart an added favourite from a removed one. Any other action is
            // ignored, although the filter lets through only these two.
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            // Only respond to favourite broadcasts if this company details fragment applies to the affected company.
            if (broadcastAffectsThisCompany(bundle)) {
                if (FavouriteService.RESULT_ADDED.equals(action)) {
                    updateDialogOptionsListForAFavouritedCompany();
                } else if (FavouriteService.RESULT_REMOVED.equals(action)) {
                    updateDialogOptionsListForANonFavouritedCompany();
                }
            }
        }

        // Compares against the loaded company's number, not the companyNumber argument. A bundle
        // without a company number gives null, which never matches.
        private boolean broadcastAffectsThisCompany(final Bundle bundle) {
            final String companyNumber = bundle.getString(FavouriteService.INTENT_KEY_COMPANY_NUMBER);
            final String currentCompanyNumber = company.getNumber();
            return currentCompanyNumber.equals(companyNumber);
        }

    };
    /**
     * View references bound in bindLayoutComponents. They are usable only after onCreateView, and
     * every listener registration depends on them.
     */
    private Button appointmentsButton;
    private Button filingHistoryButton;
    private Button viewMapButton;
    /**
     * Exactly one of these two star buttons is visible after each favourite update.
     * addFavImageButton is shown when the company is not a favourite, and removeFavImageButton
     * when it is.
     */
    private ImageButton addFavImageButton;
    private ImageButton removeFavImageButton;

    /**
     * Loaded from resources in populateFavouriteStrings. The same text serves as a dialog option
     * and as the value matched by equals when that option is removed from dialogOptions.
     */
    private String addFavouriteString;

    private String removeFavouriteString;

    private Button insolvencyButton;
    private Button mortgagesButton;
    // Raw data.
    private String companyNumber;
    /**
     * Stays null until a successful load or restore. The favourite, email and rendering methods
     * dereference it, so they rely on a load having finished.
     */
    private Company company;
    // Fragment hosting activity.
    private CompanyDetailsFragmentHost host;

    // Background processing
    private CHResultReceiver companyDetailsResultReceiver;
    /**
     * Non-null only while a favourite check is in flight, because both result callbacks set it
     * back to null. resumeFavouriteChecker reads that null as a request to start a new check.
     */
    private FavouriteCompanyCheckerTask favouriteCheckerTask;
    /**
     * Set only by the favourite checker callbacks, and read by resolveFavouriteButtons.
     */
    private boolean companyIsCurrentFavourite;
    private ContentResolver companyDetailContentResolver;

    // Options dialog.
    private ArrayList<CharSequence> dialogOptions;
    /**
     * Opens a new options dialog built from dialogOptions on each click.
     */
    private Button moreButton;

    /**
     * Binds the host by casting the activity. A non-implementing activity gets a
     * ClassCastException naming it, so the failure shows up at attach time and not at the first
     * button click.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            host = (CompanyDetailsFragmentHost) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CompanyDetailsFragmentHost");
        }
    }

    /**
     * Order matters here. Views are bound before any listener is registered on them, the options
     * list exists before any favourite callback can change it, and the company number and result
     * receiver are ready before onResume uses them. The inflated root starts invisible and stays
     * so until updateUI reveals the details.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.company_details_fragment, container, false);
        view.setVisibility(View.INVISIBLE);
        bindLayoutComponents(view);
        initialiseDialogOptionsList();
        registerAppointmentsButtonListener();
        registerFilingHistoryButtonListener();
        registerMoreButtonListener();
        registerViewMapButtonListener();
        registerInsolvencyButtonListener();
        registerMortgagesButtonListener();
        extractParametersFromArguments();
        populateFavouriteStrings();
        createResultReceiver();
        registerAddFavButtonListener();
        registerRemoveFavButtonListener();
        return view;
    }

    /**
     * Must run before any favourite callback, since the dialog option updates add and match
     * entries by these strings.
     */
    public void populateFavouriteStrings() {
        addFavouriteString = getString(R.string.add_favourite);
        removeFavouriteString = getString(R.string.remove_favourite);
    }

    public String getAddFavouriteString() {
        return addFavouriteString;
    }

    public String getRemoveFavouriteString() {
        return removeFavouriteString;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Looks up each control in the inflated layout. The casts assume the layout uses these widget
     * types for these ids.
     */
    private void bindLayoutComponents(final View view) {
        appointmentsButton = (Button) view.findViewById(R.id.button_appointments);
        filingHistoryButton = (Button) view.findViewById(R.id.filing_history_button);
        moreButton = (Button) view.findViewById(R.id.button_more);
        viewMapButton = (Button) view.findViewById(R.id.view_map_button);
        addFavImageButton = (ImageButton) view.findViewById(R.id.star_fav_button_on);
        removeFavImageButton = (ImageButton) view.findViewById(R.id.star_fav_button_off);
        insolvencyButton = (Button) view.findViewById(R.id.insolvency_button);
        mortgagesButton = (Button) view.findViewById(R.id.mortgages_button);
    }

    /**
     * The list starts with only the email entry. The add or remove favourite entry is inserted at
     * FAVOURITE_OPTIONS_INDEX once the favourite state is known.
     */
    private void initialiseDialogOptionsList() {
        dialogOptions = new ArrayList<CharSequence>();
        dialogOptions.add(getString(R.string.email_details));
    }

    /**
     * Called from onResume. A dialog still showing from before gets replaced by a fresh instance
     * whose listener is this fragment, carrying over the options it was already showing.
     */
    private void replaceAnyOptionsDialog() {
        // Recreate any options dialog that is already showing.
        final FragmentManager fragmentManager = getFragmentManager();
        final CompanyDetailsOptionsDialogFragment existing = (CompanyDetailsOptionsDialogFragment) fragmentManager
                .findFragmentByTag(CompanyDetailsOptionsDialogFragment.TAG);
        if (existing != null) {
            // Capture the existing options so they can be restored on replace.
            final List<CharSequence> existingOptions = existing.getDialogOptions();
            existing.dismiss();
            final CompanyDetailsOptionsDialogFragment replacement = createOptionsDialogFragment(existingOptions);
            replacement.show(fragmentManager, CompanyDetailsOptionsDialogFragment.TAG);
        }
    }

    /**
     * Builds the dialog from the fragment's current dialogOptions, so it reflects the latest
     * favourite state.
     */
    private CompanyDetailsOptionsDialogFragment createOptionsDialogFragment() {
        return createOptionsDialogFragment(dialogOptions);
    }

    /**
     * The options travel as a serializable argument, so the list passed in must really be an
     * ArrayList for the cast to succeed.
     */
    private CompanyDetailsOptionsDialogFragment createOptionsDialogFragment(final List<CharSequence> dialogOptions) {
        final CompanyDetailsOptionsDialogFragment fragment = new CompanyDetailsOptionsDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable(CompanyDetailsOptionsDialogFragment.BUNDLE_KEY_OPTIONS, (ArrayList<CharSequence>) dialogOptions);
        fragment.setArguments(arguments);
        // Makes this fragment receive the dialog's choices, namely onAddToFavourites,
        // onRemoveFromFavourites and onEmailCompanyDetails.
        fragment.setListener(this);
        return fragment;
    }

    /**
     * The Handler is bound to the looper of the calling thread, the main thread during
     * onCreateView, and is handed to CHResultReceiver together with this fragment as receiver.
     */
    private void createResultReceiver() {
        final Handler handler = new Handler();
        companyDetailsResultReceiver = new CHResultReceiver(handler, this);
    }

    /**
     * Sends the company number and the result receiver to CompanyService and shows the progress
     * dialog before the service starts. onReceiveResult later hides that dialog whatever the
     * result code.
     */
    private void loadCompanyDetails() {
        final Activity activity = getActivity();
        clearFragmentStates();
        final Intent intent = new Intent(activity, CompanyService.class);
        intent.setAction(CompanyService.ACTION_GET_COMPANY);
        intent.putExtra(CompanyService.INTENT_KEY_COMPANY_NUMBER, companyNumber);
        intent.putExtra(CompanyService.INTENT_KEY_RESULT_RECEIVER, companyDetailsResultReceiver);
        showProgressDialog();
        activity.startService(intent);
    }

    /**
     * getArguments() must be non-null here, so the fragment has to be created with an arguments
     * bundle.
     */
    private void extractParametersFromArguments() {
        companyNumber = getArguments().getString(INTENT_KEY_COMPANY_NUMBER);
    }

    /**
     * Each number-based button does nothing while companyNumber is null. Otherwise it hands the
     * number to the host, and it works even before the details have loaded.
     */
    private void registerAppointmentsButtonListener() {
        appointmentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (companyNumber != null) {
                    host.onAppointmentsSelected(companyNumber);
                }
            }
        });
    }

    private void registerFilingHistoryButtonListener() {
        filingHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (companyNumber != null) {
                    host.onFilingHistorySelected(companyNumber);
                }
            }
        });
    }

    private void registerMoreButtonListener() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final CompanyDetailsOptionsDialogFragment fragment = createOptionsDialogFragment();
                final FragmentManager fragmentManager = getFragmentManager();
                fragment.show(fragmentManager, CompanyDetailsOptionsDialogFragment.TAG);
            }
        });
    }

    private void registerInsolvencyButtonListener() {
        insolvencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (companyNumber != null) {
                    host.onInsolvencyListSelected(companyNumber);
                }
            }
        });
    }

    private void registerMortgagesButtonListener() {
        mortgagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (companyNumber != null) {
                    host.onMortgageListSelected(companyNumber);
                }
            }
        });
    }

    /**
     * Unlike the other buttons, this one needs the loaded company, so it does nothing until a load
     * or restore has set company.
     */
    private void registerViewMapButtonListener() {
        viewMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (company != null) {
                    host.onViewMapSelected(company.getRegisteredAddress(), company.getName());
                }
            }
        });
    }

    /**
     * Shows exactly one of the two star buttons according to the last favourite check result.
     */
    private void resolveFavouriteButtons() {
        if (companyIsCurrentFavourite) {
            addFavImageButton.setVisibility(View.GONE);
            removeFavImageButton.setVisibility(View.VISIBLE);
        } else {
            removeFavImageButton.setVisibility(View.GONE);
            addFavImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The star buttons swap at once, without waiting for the service. The dialog options change
     * only when the resulting broadcast reaches favouriteBroadcastReceiver or on the next
     * favourite check.
     */
    private void registerAddFavButtonListener() {
        addFavImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onAddToFavourites();
                addFavImageButton.setVisibility(View.GONE);
                removeFavImageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void registerRemoveFavButtonListener() {
        removeFavImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onRemoveFromFavourites();
                removeFavImageButton.setVisibility(View.GONE);
                addFavImageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Detaches this fragment from a running check while paused. The task object is kept so
     * resumeFavouriteChecker can attach it again.
     */
    private void pauseFavouriteChecker() {
        if (favouriteCheckerTask != null) {
            favouriteCheckerTask.setResultReceiver(null);
        }
    }

    /**
     * A null task means no check is in flight. Both result callbacks set it to null, so every
     * resume after a finished check starts a new one, while a check still running is just attached
     * again.
     */
    private void resumeFavouriteChecker() {
        if (favouriteCheckerTask == null) {
            checkIfCompanyIsAFavourite();
        } else {
            favouriteCheckerTask.setResultReceiver(this);
        }
    }

    /**
     * Registered on the activity, so unregisterFavouriteBroadcastReceiver must use the same
     * activity. Only the added and removed actions pass the filter.
     */
    private void registerFavouriteBroadcastReceiver() {
        final Activity activity = getActivity();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(FavouriteService.RESULT_ADDED);
        filter.addAction(FavouriteService.RESULT_REMOVED);
        filter.setPriority(2);
        activity.registerReceiver(favouriteBroadcastReceiver, filter);
    }

    private void unregisterFavouriteBroadcastReceiver() {
        final Activity activity = getActivity();
        activity.unregisterReceiver(favouriteBroadcastReceiver);
    }

    /**
     * Undoes what onResume sets up: result delivery, the favourite task and the broadcast
     * receiver. It then saves the loaded company under TAG so restoreCompanyDetails can reuse it.
     */
    @Override
    public void onPause() {
        super.onPause();
        companyDetailsResultReceiver.setReceiver(null);
        pauseFavouriteChecker();
        unregisterFavouriteBroadcastReceiver();
        hideProgressDialog();
        saveFragmentState(TAG, storeStateBundle());
    }

    /**
     * The bundle stays empty when nothing has loaded yet, which makes the next restore start a
     * load instead.
     */
    @Override
    public Bundle storeStateBundle() {
        final Bundle bundle = new Bundle();
        if (company != null) {
            bundle.putSerializable(BUNDLE_KEY_COMPANY, company);
        }
        return bundle;
    }

    /**
     * The receivers are attached before restoreCompanyDetails, since a restore can start a load
     * whose result must reach this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        registerFavouriteBroadcastReceiver();
        resumeFavouriteChecker();
        replaceAnyOptionsDialog();
        companyDetailsResultReceiver.setReceiver(this);
        restoreCompanyDetails();
    }

    /**
     * There are three cases. With no saved company, a load starts if a number is known. A saved
     * company whose number equals the argument, say both "01234567", is shown at once without a
     * request. A saved company for another number is dropped and the argument's company is loaded.
     */
    private void restoreCompanyDetails() {
        final Bundle bundle = getFragmentState(TAG);
        final Company savedCompany = getSavedCompany(bundle);
        if (savedCompany == null) {
            // Handle the situation where the user has backgrounded the application before the company details have loaded.
            if (companyNumber != null) {
                loadCompanyDetails();
            }
        } else if (companyHasNumber(savedCompany, companyNumber)) {
            company = savedCompany;
            // The number assigned here is equal to the one just matched, so the current target
            // stays the same.
            companyNumber = company.getNumber();
            updateUI();
        } else if (companyNumber != null) {
            // The parameter company number supersedes the saved company as the target of the 'restore'.
            loadCompanyDetails();
        }
    }

    /**
     * The saved company's number must be non-null, since equals is called on it.
     */
    private boolean companyHasNumber(final Company company, final String companyNumber) {
        return company.getNumber().equals(companyNumber);
    }

    /**
     * A null bundle or a missing key both give null, which restoreCompanyDetails treats as nothing
     * saved.
     */
    private Company getSavedCompany(final Bundle bundle) {
        Company company = null;
        if (bundle != null) {
            company = (Company) bundle.getSerializable(BUNDLE_KEY_COMPANY);
        }
        return company;
    }

    /**
     * Does nothing without a company number. The task gets the number as its only parameter and
     * reports back to companyIsFavourite or companyIsNotFavourite.
     */
    private void checkIfCompanyIsAFavourite() {
        if (companyNumber != null) {
            final String[] params = {
                companyNumber
            };
            final Context context = getActivity();
            favouriteCheckerTask = new FavouriteCompanyCheckerTask(context, this);
            favouriteCheckerTask.execute(params);
        }
    }

    /**
     * Name and number are always filled. The remaining fields are filled only when
     * detailsUnavailable is false; otherwise the values and button layouts are hidden and a
     * no-details message appears. The extra buttons and labels are set in both cases.
     */
    private void updateUI() {
        updateNameField();
        updateNumberField();
        // Handle the occasion when, although details have loaded, all of the fields are empty
        if (detailsUnavailable()) {
            LinearLayout detailsLayout = (LinearLayout) getView().findViewById(R.id.values_layout);
            detailsLayout.setVisibility(View.INVISIBLE);

            LinearLayout filingHistoryButtonLayout = (LinearLayout) getView().findViewById(R.id.comp_details_button_layout);
            filingHistoryButtonLayout.setVisibility(View.INVISIBLE);

            TextView message = (TextView) getView().findViewById(R.id.company_details_message);
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.no_company_details);
        } else {
            updateRegisteredAddressField();
            updateCorporateBodyTypeField();
            updateIncorporationDateField();
            updateARDDateField();
            updateLPAuthorisationField();
            updatePreviousNamesField();
            updateLastAccountsField();
            updateNextAccountsField();
            updateAnnualReturnsField();
            updateConfirmationStatementsField();
            updateMortgagesField();
            updateSicCodesField();
        }

        // Boolean.TRUE.equals treats a null indicator as false, so the button is hidden when the
        // flag is missing.
        insolvencyButton.setVisibility(Boolean.TRUE.equals(company.getInsolvencyIndicator()) ? View.VISIBLE : View.GONE);
        mortgagesButton.setVisibility(Boolean.TRUE.equals(company.getChargesIndicator()) ? View.VISIBLE : View.GONE);
        // When both the insolvency and mortgages buttons are visible, the other three buttons
        // switch to their short labels. If only one is visible, the full labels stay.
        if (Boolean.TRUE.equals(company.getChargesIndicator()) && Boolean.TRUE.equals(company.getInsolvencyIndicator())) {
            appointmentsButton.setText(getResources().getString(R.string.appointments_short));
            filingHistoryButton.setText(getResources().getString(R.string.filing_history_short));
            moreButton.setText(getResources().getString(R.string.more_short));
        } else {
            appointmentsButton.setText(getResources().getString(R.string.appointments));
            filingHistoryButton.setText(getResources().getString(R.string.filing_history));
            moreButton.setText(getResources().getString(R.string.more));
        }

        getView().findViewById(R.id.details_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * True only when every listed field is null and both lists are null or empty. The confirmation
     * statement, ARD date and LP authorisation are not checked, so a company with only those
     * counts as unavailable.
     */
    private boolean detailsUnavailable() {
        return (company.getRegisteredAddress() == null)
                && (company.getCorporateBodyType() == null)
                && (company.getStatus() == null)
                && (company.getCountryOfOrigin() == null)
                && (company.getIncorporationDate() == null)
                && (company.getPreviousNames() == null || company.getPreviousNames().isEmpty())
                && (company.getAccounts() == null)
                && (company.getReturns() == null)
                && (company.getMortgageChargeList() == null)
                && (company.getSicCodes() == null || company.getSicCodes().isEmpty());
    }

    /**
     * FieldUtilities gets the unknown string to use as a substitute for the name.
     */
    private void updateNameField() {
        final TextView nameField = (TextView) getView().findViewById(R.id.name);
        final String name = company.getName();
        FieldUtilities.setOrSubstituteValue(nameField, name, getString(R.string.unknown));
    }

    /**
     * The label prefix is joined to the number before the value is passed on, so the substitute is
     * judged on the joined text.
     */
    private void updateNumberField() {
        final TextView numberField = (TextView) getView().findViewById(R.id.number);
        final String number = company.getNumber();
        final String incorporationNumberPrefix = getString(R.string.incorporation_number) + " ";
        FieldUtilities.setOrSubstituteValue(numberField, incorporationNumberPrefix + number, getString(R.string.unknown));
    }

    private void updateRegisteredAddressField() {
        final TextView registeredAddressField = (TextView) getView().findViewById(R.id.registered_address);
        final RegisteredAddress address = company.getRegisteredAddress();
        // create a StringBuilder to hold our address string
        final StringBuilder builder = new StringBuilder();

        Button viewMap = (Button) getView().findViewById(R.id.view_map_button);

        if (address == null) {
            builder.append(getString(R.string.unknown));
            viewMap.setVisibility(View.GONE);
        } else {
            final String premises = address.getPremises();
            final String addressLine1 = address.getAddressLine1();
            final String addressLine2 = address.getAddressLine2();
            final String locality = address.getLocality();
            final String region = address.getRegion();
            final String postcode = address.getPostcode();
            final String country = address.getCountry();

            // append each address part to the StringBuilder
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, premises);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, addressLine1);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, addressLine2);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, locality);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, region);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, country);
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, postcode);

            // Remove the "View on Map" button if the string is empty
            if (builder.toString().trim().isEmpty()) {
                viewMap.setVisibility(View.GONE);
                builder.append(getString(R.string.unknown));
            } else {
                viewMap.setVisibility(View.VISIBLE);
            }
        }

        // grab our formatted address string and add it to the view
        final String output = builder.toString();
        registeredAddressField.setText(output);
    }

    /**
     * Example: "private limited company" starts with P and contains COMPANY, giving prefix "A" and
     * no suffix, while a type starting with a vowel gets "An" plus the suffix unless it contains
     * COMPANY or LIMITED LIABILITY PARTNERSHIP. A non-null type must be non-empty for substring(0,
     * 1).
     */
    private void updateCorporateBodyTypeField() {
        final TextView categoryField = (TextView) getView().findViewById(R.id.corporate_body_type);
        String corporateBodyTypeString = null;
        final String corporateBodyType = company.getCorporateBodyType();
        if (corporateBodyType != null) {
            String prefix;
            final boolean suffixNotRequired = corporateBodyType.toUpperCase().contains(COMPANY_STRING) || corporateBodyType.toUpperCase().contains(LLP_STRING);
            // Insert indefinite article between static label and type value
            if (VOWELS.contains(corporateBodyType.substring(0, 1).toUpperCase()) && !corporateBodyType.toUpperCase().startsWith(EURO)) {
                // Word starts with a vowel and does not start with EURO
                prefix = AN_PREFIX;
            } else {
                prefix = A_PREFIX;
            }
            // The resource string receives the article, the type and either an empty suffix or the
            // company suffix string, in that order.
            corporateBodyTypeString = getString(R.string.corporate_body_type_string, prefix, corporateBodyType, suffixNotRequired ? "" : getString(R.string.company_suffix));
        }
        FieldUtilities.setOrSubstituteValue(categoryField, corporateBodyTypeString, getString(R.string.unknown));
    }

    /**
     * The label also depends on whether the date is known: the incorporated-on wording goes with a
     * formatted date, and the plain incorporation date label goes with the unknown text.
     */
    private void updateIncorporationDateField() {
        final TextView incorporationDateField = (TextView) getView().findViewById(R.id.incorporation_date);
        final Date incorporationDate = company.getIncorporationDate();
        final String incorporationDatePrefix = (incorporationDate == null ? getString(R.string.incorporation_date)
                : getString(R.string.incorporated_on)) + " ";
        incorporationDateField.setText(incorporationDatePrefix + (incorporationDate == null ? getString(R.string.unknown)
                : Constants.LONG_DATE_FORMAT.format(incorporationDate)));
    }

    private void updateARDDateField() {
        final TextView companyARDDateField = (TextView) getView().findViewById(R.id.ard_date);
        final String aRDDate = company.getArdDate();
        // The ARD date is shown as given, with no substitution when it is missing.
        companyARDDateField.setText(aRDDate);
    }

    /**
     * The view is hidden first, so a previous value never stays visible, and is shown again only
     * for non-empty text. The value must be non-null, since equals is called on it.
     */
    private void updateLPAuthorisationField() {
        final TextView companyLPAuthorisation = (TextView) getView().findViewById(R.id.lpauthorisation);
        final String myLPAuthorisation = company.getLPAuthorisation();

        // Hide the TextView
        companyLPAuthorisation.setVisibility(View.GONE);

        // Show the text view only if the string is not empty
        if (!myLPAuthorisation.equals("")) {
            companyLPAuthorisation.setText(myLPAuthorisation);
            companyLPAuthorisation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each name becomes a line of the form "effective date - name" using DATE_FORMAT, with the
     * separator only between lines. A null or empty list hides both the label and the field.
     */
    private void updatePreviousNamesField() {
        final List<PreviousName> previousNames = company.getPreviousNames();
        final StringBuilder builder = new StringBuilder();
        final TextView label = (TextView) getView().findViewById(R.id.previous_names_label);
        final TextView field = (TextView) getView().findViewById(R.id.previous_names);
        if (previousNames == null || previousNames.isEmpty()) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            // make sure label and field are visible, as this view may have been hidden for a previous company
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);

            final Iterator<PreviousName> iterator = previousNames.iterator();
            while (iterator.hasNext()) {
                final PreviousName previousName = iterator.next();
                final String name = previousName.getName();
                final Date conDate = previousName.getEffectiveFrom();
                // Each previous name needs a non-null effective-from date, since it is formatted
                // directly.
                builder.append(Constants.DATE_FORMAT.format(conDate));
                builder.append(" - ");
                builder.append(name);
                if (iterator.hasNext()) {
                    builder.append(LINE_SEPARATOR);
                }
            }
        }
        final String output = builder.toString();
        field.setText(output);
    }

    /**
     * The text goes through Html.fromHtml, so markup in the resource strings is rendered. With
     * accounts but no last made-up date, the unknown-accounts string is shown in place of the
     * category and date.
     */
    private void updateLastAccountsField() {
        final TextView lastAccounts = (TextView) getView().findViewById(R.id.last_accounts);
        final Accounts accounts = company.getAccounts();
        final StringBuilder builder = new StringBuilder();
        if (accounts == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final String category = accounts.getCategory();
            final Date lastMadeUpDate = accounts.getLastMadeUpDate();
            if (lastMadeUpDate != null) {
                builder.append(getString(R.string.last_accounts_bold, category, Constants.LONG_DATE_FORMAT.format(lastMadeUpDate)));
            } else {
                builder.append(getString(R.string.unknown_accounts));
            }
        }
        lastAccounts.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * Besides the field, this also sets the due badge in next_accounts_text, but only when a next
     * due date exists. With accounts but no due date the text is empty and the field is hidden;
     * with no accounts at all it shows the unknown text.
     */
    private void updateNextAccountsField() {
        final TextView nextAccounts = (TextView) getView().findViewById(R.id.next_accounts);
        final Accounts accounts = company.getAccounts();
        final StringBuilder builder = new StringBuilder();

        if (accounts == null) {
            builder.append(getString(R.string.unknown));
        } else {
            final Date nextDueDate = accounts.getNextDueDate();
            if (nextDueDate != null) {

                // The day count returned by DateUtilities decides the badge: hidden, due soon or
                // overdue.
                int daysBefore = DateUtilities.getDaysBetween(nextDueDate);
                displayDateText((TextView) getView().findViewById(R.id.next_accounts_text), daysBefore);

                builder.append(getString(R.string.next_accounts_bold, Constants.LONG_DATE_FORMAT.format(nextDueDate)));
            }
        }

        // Remove any empty views
        if (builder.toString().isEmpty()) {
            nextAccounts.setVisibility(View.GONE);
        }
        nextAccounts.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * For more than 14 days the badge is hidden. From 0 to 14 days it turns orange with "Due today
     * ", "Due in 1 day" or, for 5, "Due in 5 days". Below 0 it turns red with "Overdue", so the
     * final branch covers every remaining value.
     */
    private void displayDateText(final TextView textView, final int daysBetween) {
        if (daysBetween > 14) { // If more than 2 weeks away
            textView.setVisibility(View.GONE);
        } else if (daysBetween >= 0) {
            // Display time remaining until required
            textView.setVisibility(View.VISIBLE);

            StringBuilder build = new StringBuilder();
            build.append(DUE);

            //Display 'Today' rather than 0 days
            if (daysBetween == 0) {
                build.append(TODAY);
            } else { // Display number of days remaining
                build.append(IN).append(daysBetween);

                if (daysBetween == 1) { // Add correct singular/plural word
                    build.append(DAY);
                } else {
                    build.append(DAYS);
                }
            }

            textView.setText(build.toString());// Set the date text
            // Set the background of textview to orange
            textView.setBackgroundColor(getResources().getColor(R.color.orange));
        } else if (daysBetween < 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("Overdue");// Set the date text
            textView.setBackgroundColor(getResources().getColor(R.color.red));// Red Background
        }
    }

    /**
     * When testAndGetAnyReturns gives null, the returns text and its layout are hidden. Otherwise
     * the last, next due and next made-up parts are appended in that order and joined by HTML line
     * breaks.
     */
    private void updateAnnualReturnsField() {
        final TextView lastReturns = (TextView) getView().findViewById(R.id.last_returns);
        final RelativeLayout returnsLayout = (RelativeLayout) getView().findViewById(R.id.returns_layout);
        final Returns returns = testAndGetAnyReturns(company);
        final StringBuilder builder = new StringBuilder();
        if (returns == null) {
            lastReturns.setVisibility(View.GONE);
            returnsLayout.setVisibility(View.GONE);
        }
        else {
            updateLastReturnsField(returns, builder);
            updateNextReturnsField(returns, builder);
            updateNextReturnsMUDField(returns, builder);
        }
        lastReturns.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * Returns null when there are no returns, or their last made-up, next due and next made-up
     * dates are all null. That hides the returns section rather than showing an empty one.
     */
    public Returns testAndGetAnyReturns(final Company company) {
        // Since && binds tighter than || and the conditional operator binds loosest, the test is
        // either "no returns" or "all three dates null", and either one gives null.
        final Returns returns = company.getReturns();
        return (returns == null) || (returns.getLastMadeUpDate() == null)
                    && (returns.getNextDueDate() == null)
                    && (returns.getNextMadeUpDate() == null) ? null : company.getReturns();
    }

    private void updateLastReturnsField(final Returns returns, StringBuilder builder) {
        final Date lastReturnDate = returns.getLastMadeUpDate();
        if (lastReturnDate != null) {
            builder.append(getString(R.string.last_returns_bold, Constants.LONG_DATE_FORMAT.format(lastReturnDate)));
        }
    }

    /**
     * Also updates the returns due badge through displayDateText, which is the only place that
     * badge is set.
     */
    private void updateNextReturnsField(final Returns returns, StringBuilder builder) {
        final Date nextDueDate = returns.getNextDueDate();
        if (nextDueDate != null) {

            int daysBefore = DateUtilities.getDaysBetween(nextDueDate);
            displayDateText((TextView) getView().findViewById(R.id.next_returns_text), daysBefore);

            // A break is added only when earlier parts exist, so the text never starts with an
            // empty line.
            if (!builder.toString().isEmpty()) { // Don't add a line break if field is empty.
                builder.append("<br />");
            }
            builder.append(getString(R.string.next_return_bold, Constants.LONG_DATE_FORMAT.format(nextDueDate)));
        }
    }

    /**
     * Comes last in the returns text and adds a break only if a part already precedes it.
     */
    private void updateNextReturnsMUDField(final Returns returns, StringBuilder builder) {
        final Date nextReturnsMUDDate = returns.getNextMadeUpDate();
        if (nextReturnsMUDDate != null) {
            if (!builder.toString().isEmpty()) { // Don't add a line break if field is empty.
                builder.append("<br />");
            }
            builder.append(getString(R.string.next_return_made_up, Constants.LONG_DATE_FORMAT.format(nextReturnsMUDDate)));
        }
    }

    // Display Confirmation Statement information
    private void updateConfirmationStatementsField() {
        // The due badge is set from the next due date before anything else. With no confirmation
        // statement the text and its layout are hidden; otherwise the parts are joined in the
        // order next made-up date, next due date, last made-up date.
        final RelativeLayout confirmationStatementLayout = (RelativeLayout) getView().findViewById(
        R.id.confirmation_statements_layout);
        final TextView confirmationStatements = (TextView) getView().findViewById(R.id.last_confirmation_statement);
        ConfirmationStatement confirmationStatement = company.getConfirmationStatement();
        StringBuilder builder = new StringBuilder();

        Date nextDueDate = null;

        if (confirmationStatement != null) {
            nextDueDate = confirmationStatement.getNextDue() != null ? confirmationStatement.getNextDue() : null;
        }

        if (nextDueDate != null) {
            int daysBefore = DateUtilities.getDaysBetween(nextDueDate);
            displayDateText((TextView) getView().findViewById(R.id.confirmation_statement_text), daysBefore);
        }
        if (confirmationStatement == null) {
            confirmationStatements.setVisibility(View.GONE);
            confirmationStatementLayout.setVisibility(View.GONE);
        } else {
            updateConfirmationStatementsNextMUDField(confirmationStatement, builder);
            updateConfirmationStatementsNextDueField(confirmationStatement, builder);
            updateLastConfirmationStatementDateField(confirmationStatement, builder);
        }
        confirmationStatements.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * Comes first in the text, so it never needs a leading line break.
     */
    private void updateConfirmationStatementsNextMUDField(final ConfirmationStatement confirmationStatement, StringBuilder builder) {
        Date nextMadeUp = confirmationStatement.getNextMadeUpTo();
        if (nextMadeUp != null) {
            builder.append(getString(R.string.next_cs_made_up_date, Constants.LONG_DATE_FORMAT.format(nextMadeUp)));
        }
    }

    private void updateConfirmationStatementsNextDueField(final ConfirmationStatement confirmationStatement, StringBuilder builder) {
        Date nextDue = confirmationStatement.getNextDue();
        if (nextDue != null) {
            if (!builder.toString().isEmpty()) { // Don't add a line break if field is empty.
                builder.append("<br />");
            }
            builder.append(getString(R.string.next_cs_due_date_bold, Constants.LONG_DATE_FORMAT.format(nextDue)));
        }
    }

    private void updateLastConfirmationStatementDateField(final ConfirmationStatement confirmationStatement, StringBuilder builder) {
        Date lastStatementDate = confirmationStatement.getLastMadeUpTo();
        if (lastStatementDate != null) {
            if (!builder.toString().isEmpty()) { // Don't add a line break if field is empty.
                builder.append("<br />");
            }
            builder.append(getString(R.string.last_confirmation_statement, Constants.LONG_DATE_FORMAT.format(lastStatementDate)));
        }
    }

    /**
     * Each of the registered, outstanding, part-satisfied and satisfied counts adds one line, and
     * null or zero counts are skipped. For example charges 3 and outstanding 1 give two lines,
     * built from "3 charges are" and "1 charge is". A null list hides the label and field.
     */
    private void updateMortgagesField() {
        final MortgageChargeList mortgageChargeList = company.getMortgageChargeList();
        final StringBuilder builder = new StringBuilder();
        final TextView label = (TextView) getView().findViewById(R.id.mortgages_label);
        final TextView field = (TextView) getView().findViewById(R.id.mortgages);
        if (mortgageChargeList == null) {
            label.setVisibility(View.GONE);
            field.setVisibility(View.GONE);
        } else {
            // make sure label and field are visible, as this view may have been hidden for a previous company
            label.setVisibility(View.VISIBLE);
            field.setVisibility(View.VISIBLE);
            buildMortgageField(builder, mortgageChargeList.getCharges(), R.string.registered);
            buildMortgageField(builder, mortgageChargeList.getOutstanding(), R.string.outstanding);
            buildMortgageField(builder, mortgageChargeList.getPartSatisfied(), R.string.part_satisfied);
            buildMortgageField(builder, mortgageChargeList.getSatisfied(), R.string.satisfied);
        }
        final String output = builder.toString();
        field.setText(output);
    }

    /**
     * Only positive counts are formatted. The count and its "charge is" or "charges are" phrase
     * are inserted into the status resource string.
     */
    private void buildMortgageField(final StringBuilder builder, final Integer charge, final int chargeStringId) {
        String chargeString;
        if (charge != null && charge > 0) {
            chargeString = getString(chargeStringId, charge + " " + getChargesPrefix(charge));
            StringBuilderUtilities.appendValueWithLineBreakIfValid(builder, chargeString);
        }
    }

    /**
     * Unboxes the count, so only a non-null value may be passed; buildMortgageField checks this
     * first.
     */
    private String getChargesPrefix(final Integer chargeNumber) {
        return (chargeNumber == 1) ? CHARGE_IS : CHARGES_ARE;
    }

    /**
     * One SIC code per line, joined by the platform line separator. A null or empty list shows the
     * "none" string.
     */
    private void updateSicCodesField() {
        final TextView sicCodesField = (TextView) getView().findViewById(R.id.sic_codes);
        final List<String> sicCodes = company.getSicCodes();
        final StringBuilder builder = new StringBuilder();
        if (sicCodes == null || sicCodes.isEmpty()) {
            builder.append(getString(R.string.none));
        } else {
            final Iterator<String> iterator = sicCodes.iterator();
            while (iterator.hasNext()) {
                final String line = iterator.next();
                builder.append(line);
                if (iterator.hasNext()) {
                    builder.append(LINE_SEPARATOR);
                }
            }
        }
        final String output = builder.toString();
        sicCodesField.setText(output);
    }

    /**
     * Also sets the star buttons. The add entry is removed by string equality and the remove entry
     * inserted at the top only if absent, so repeated calls from the checker and the broadcast
     * leave one favourite entry. For example [email] becomes [remove, email].
     */
    private void updateDialogOptionsListForAFavouritedCompany() {
        addFavImageButton.setVisibility(View.GONE);
        removeFavImageButton.setVisibility(View.VISIBLE);
        // Remove any 'Add to Favourites' entry.
        dialogOptions.remove(getAddFavouriteString());
        // Put the option to remove the company at the top of the list.
        if (!dialogOptions.contains(getRemoveFavouriteString())) {
            dialogOptions.add(FAVOURITE_OPTIONS_INDEX, getRemoveFavouriteString());
        }
    }

    /**
     * Mirrors the favourited case: for example [remove, email] becomes [email] and then [add,
     * email], with the star buttons swapped to match.
     */
    private void updateDialogOptionsListForANonFavouritedCompany() {
        removeFavImageButton.setVisibility(View.GONE);
        addFavImageButton.setVisibility(View.VISIBLE);
        // Remove any 'Remove from Favourites' entry.
        dialogOptions.remove(getRemoveFavouriteString());
        // Put the option to add the company to favourites at the top of the list.
        if (!dialogOptions.contains(getAddFavouriteString())) {
            dialogOptions.add(FAVOURITE_OPTIONS_INDEX, getAddFavouriteString());
        }
    }

    // The user has selected to add the company to the favourites list.
    @Override
    public void onAddToFavourites() {
        final String companyName = company.getName();
        final String companyNumber = company.getNumber();
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, FavouriteService.class);
        intent.setAction(FavouriteService.ACTION_ADD);
        intent.putExtra(FavouriteService.INTENT_KEY_COMPANY_NAME, companyName);
        intent.putExtra(FavouriteService.INTENT_KEY_COMPANY_NUMBER, companyNumber);
        // If the required scheduling dates are not null, pass them in millis in intent.
        final Accounts accounts = company.getAccounts();
        if (accounts != null) {
            final Date accountsDue = accounts.getNextDueDate();
            if (accountsDue != null) {
                intent.putExtra(FavouriteService.INTENT_KEY_ACCOUNTS_DUE_MILLISECONDS, accountsDue.getTime());
            }
        }
        final Returns returns = company.getReturns();
        if (returns != null) {
            final Date returnsDue = returns.getNextDueDate();
            if (returnsDue != null) {
                intent.putExtra(FavouriteService.INTENT_KEY_RETURNS_DUE_MILLISECONDS, returnsDue.getTime());
            }
        }

        final ConfirmationStatement statement = company.getConfirmationStatement();
        if (statement != null) {
            final Date statementDue = statement.getNextDue();
            if (statementDue != null) {
                intent.putExtra(FavouriteService.INTENT_KEY_CONFIRMATION_STATEMENT_DUE_MILLISECONDS, statementDue.getTime());
            }
        }
        activity.startService(intent);
    }

    // The user has selected to remove the company from the favourites list.
    @Override
    public void onRemoveFromFavourites() {
        final String companyNumber = company.getNumber();
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, FavouriteService.class);
        intent.setAction(FavouriteService.ACTION_REMOVE);
        intent.putExtra(FavouriteService.INTENT_KEY_COMPANY_NUMBER, companyNumber);
        activity.startService(intent);
    }

    @Override
    public void onEmailCompanyDetails() {
        final Resources resources = getResources();
        final CompanyDetailFormatter formatter = new CompanyDetailFormatter(resources);
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        final String subject = company.getName();
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, formatter.format(company));
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.choose_an_email_client)));
    }

    @Override
    public void onReceiveResult(final int resultCode, final Bundle resultData) {
        hideProgressDialog();
        switch (resultCode) {
            case CompanyService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.network_unavailable), retryListener);
                break;
            case CompanyService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.timeout_message), retryListener);
                break;
            case CompanyService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), retryListener);
                break;
            case CompanyService.RESULT_CODE_SUCCESS:
                company = (Company) resultData.getSerializable(CompanyService.COMPANY_BUNDLE_KEY);
                updateUI();
                break;
            case CompanyService.RESULT_CODE_MAPPING_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), retryListener);
                break;
            default:
                break;
        }

    }

    /**
     * Clearing the task lets the next resume start a fresh check. The flag, the star buttons and
     * the dialog options are all updated together.
     */
    @Override
    public void companyIsFavourite() {
        favouriteCheckerTask = null;
        companyIsCurrentFavourite = true;
        resolveFavouriteButtons();
        updateDialogOptionsListForAFavouritedCompany();
    }

    /**
     * Same as companyIsFavourite but for the non-favourite state, leaving the add entry at the top
     * of the options.
     */
    @Override
    public void companyIsNotFavourite() {
        favouriteCheckerTask = null;
        companyIsCurrentFavourite = false;
        resolveFavouriteButtons();
        updateDialogOptionsListForANonFavouritedCompany();
    }

}
