/*
 * Lists a company's appointments, filtered to show active, resigned or all of them, and passes a
 * tapped appointment to the host activity. onResume restores any saved result map and filter
 * choice from the fragment state. It then either starts AppointmentService with a
 * CHResultReceiver, or redraws from the cached data. onReceiveResult stores the returned map on
 * success, or offers a retry dialog on failure. onPause detaches the receiver and saves the map
 * and filter, which the next onResume reads back. The three toggle buttons sit in a RadioGroup,
 * and every click rebuilds the list adapter from resultMap.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Appointment;
import uk.gov.renrenex.android.service.AppointmentService;
import uk.gov.renrenex.android.utilities.FieldUtilities;

/**
 * Displays a list of company's officers
 */

public class AppointmentsFragment extends CHFragment implements CHResultReceiver.Receiver {

    /**
     * Key used for the appointments map in the service result and in the saved state bundle.
     */
    public static final String BUNDLE_KEY_APPOINTMENTS = "appointments";
    public static final String BUNDLE_KEY_FILTER_STATE = "filterState";
    /**
     * The same key reads the company number from the arguments and passes it to the service as an
     * intent extra.
     */
    public static final String BUNDLE_KEY_COMPANY_NUMBER = "companyNumber";
    public static final String TAG = "Appointments";
    public static final String TAG_URL = "company-details/appointments";
    /**
     * The three filter values below are stored as strings in the state bundle and compared with
     * equals wherever the filter is applied.
     */
    private static final String ACTIVE_APPS = "Active";
    private static final String RESIGNED_APPS = "Resigned";
    private static final String ALL_APPS = "All";
    /**
     * Suffix added to a list row's appointment type when that appointment has a resignation date.
     */
    private static final String RESIGNED = " - RESIGNED";

    /*
     * UI elements
     */
    private ListView listView;
    /**
     * Shown only when the unfiltered list for the company has more than 34 entries.
     */
    private TextView maxAppointentsMsg;
    private RadioGroup appTypeRadioGroup;

    /*
     * Variables
     */
    private AppointmentsFragmentHost host;
    private CHResultReceiver resultReceiver;
    /**
     * Maps a company number to its appointments, and only the first key is ever read. It starts
     * empty, so dataLoadRequired treats a fresh fragment with a company number as needing a load.
     */
    private Map<String, List<Appointment>> resultMap = new HashMap<>();
    /**
     * Holds ACTIVE_APPS, RESIGNED_APPS or ALL_APPS. It must be set before the button listeners are
     * registered, because they call equals on it.
     */
    private String filterState;

    // Reloads the appointments when the user chooses to retry after an error
    private final DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The number is read again from the arguments, so a retry asks for the same company as
            // the first load.
            String companyNumber = getCompanyNumberFromArguments();
            loadAppointments(companyNumber);
        }
    };

    /**
     * Container Activity must implement this interface so we can respond to a user selecting an appointment.
     */
    public interface AppointmentsFragmentHost {
        public void onSelectAppointment(Appointment appointment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Casting here makes a host without the interface fail when the fragment attaches, not
            // later on the first item tap.
            host = (AppointmentsFragmentHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AppointmentsFragmentHost");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.appointments_fragment, container, false);
        // restoreFilterState must come before registerButtonListeners, which call
        // filterState.equals. registerRadioGroupListener also assigns appTypeRadioGroup, which the
        // click handlers use.
        restoreFilterState();
        bindLayoutComponents(rootView);
        registerRadioGroupListener(rootView);
        registerButtonListeners(rootView);
        // The receiver is created here because onResume calls setReceiver on it, and that would
        // fail if it were still null.
        createResultReceiver();
        return rootView;
    }

    private void bindLayoutComponents(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.scroll_view_appointments);
        maxAppointentsMsg = (TextView) rootView.findViewById(R.id.max_appointments_msg);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    public void registerButtonListeners(View rootView) {
        registerActiveButtonListener(rootView);
        registerResignedButtonListener(rootView);
        registerAllButtonListener(rootView);
    }

    private void registerActiveButtonListener(View rootView) {
        final ToggleButton active = (ToggleButton) rootView.findViewById(R.id.button_active_apps);
        // Only the button that matches the restored filter is checked here, and the others keep
        // their checked state from the layout.
        if (filterState.equals(ACTIVE_APPS)) {
            active.setChecked(true);
        }
        active.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forcing the state to checked keeps the button on even if the click toggled it
                // off. Checking its id in the group then makes the group listener clear the other
                // toggles.
                active.setChecked(true);
                appTypeRadioGroup.check(v.getId());

                //Call method to update list view under the new toggle button selection
                filterState = ACTIVE_APPS;
                updateUI();
            }
        });
    }

    private void registerResignedButtonListener(View rootView) {
        final ToggleButton resigned = (ToggleButton) rootView.findViewById(R.id.button_resigned_apps);
        if (filterState.equals(RESIGNED_APPS)) {
            resigned.setChecked(true);
        }
        resigned.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resigned.setChecked(true);
                appTypeRadioGroup.check(v.getId());

                //Call method to update list view under the new toggle button selection
                filterState = RESIGNED_APPS;
                updateUI();
            }
        });
    }

    private void registerAllButtonListener(View rootView) {
        final ToggleButton all = (ToggleButton) rootView.findViewById(R.id.button_all_apps);
        if (filterState.equals(ALL_APPS)) {
            all.setChecked(true);
        }
        all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                all.setChecked(true);
                appTypeRadioGroup.check(v.getId());

                //Call method to update list view under the new toggle button selection
                filterState = ALL_APPS;
                updateUI();
            }
        });
    }

    public void registerRadioGroupListener(View rootView) {
        appTypeRadioGroup = (RadioGroup) rootView.findViewById(R.id.toggleGroup);
        appTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each child's checked state is set to whether its id is the one just checked, so
                // the toggles behave as exclusive. Every child is cast to ToggleButton.
                for (int j = 0; j < appTypeRadioGroup.getChildCount(); j++) {
                    ToggleButton view = (ToggleButton) appTypeRadioGroup.getChildAt(j);
                    view.setChecked(view.getId() == checkedId);
                }
            }
        });
    }

    /**
     * For example, given [A with no resignation date, B with one], Active yields [A], Resigned
     * yields [B], and All returns the very same list instance that was passed in.
     */
    private List<Appointment> getFilteredAppointments(List<Appointment> completeAppointmentList) {
        List<Appointment> filteredAppointmentList;

        // If "All" is selected then just return the original list
        if (filterState.equals(ALL_APPS)) {
            filteredAppointmentList = completeAppointmentList;
        } else {
            // Create a list of Appointments based on which filter button is selected
            filteredAppointmentList = new ArrayList<>();
            for (Appointment appointment : completeAppointmentList) {
                Date resignationDate = appointment.getResignationDate();
                if ((resignationDate == null && filterState.equals(ACTIVE_APPS)) ||
                        (resignationDate != null && filterState.equals(RESIGNED_APPS))) {
                    filteredAppointmentList.add(appointment);
                }
            }
        }

        return filteredAppointmentList;
    }

    /*
     * Private members
     */

    private void createResultReceiver() {
        // A Handler built with no arguments is bound to the current thread's Looper, which here is
        // the thread running onCreateView.
        Handler handler = new Handler();
        resultReceiver = new CHResultReceiver(handler, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        // The receiver is attached again because onPause sets it to null.
        resultReceiver.setReceiver(this);
        // The saved map replaces resultMap only when one exists. The filter is then restored again
        // from the same fragment state.
        restoreAnySavedAppointments();
        restoreFilterState();
        if (dataLoadRequired()) {
            String companyNumber = getCompanyNumberFromArguments();
            loadAppointments(companyNumber);
        } else {
            updateUI();
        }
    }

    private void restoreFilterState() {
        Bundle filterState = getFragmentState(TAG);
        if (filterState != null && filterState.containsKey(BUNDLE_KEY_FILTER_STATE)) {
            this.filterState = filterState.getString(BUNDLE_KEY_FILTER_STATE);
        } else {
            this.filterState = ACTIVE_APPS;
        }
    }

    private void restoreAnySavedAppointments() {
        Map<String, List<Appointment>> appointments = getSavedAppointments();
        if (appointments != null) {
            resultMap = appointments;
        }
    }

    private boolean dataLoadRequired() {
        // If the fields are null, or don't match the fragment arguments
        // (could happen with onResume) then we need to load data.
        String suppliedCompanyNumber = getCompanyNumberFromArguments();
        String resultCompanyNumber = getCompanyNumberFromResults();
        // Because && binds tighter than ||, this loads data when the arguments carry a number and
        // nothing is cached, or when cached data belongs to another company. For example,
        // arguments "X" with the map {"Y": ...} give true. Null arguments with an empty map give
        // false, so updateUI runs with nothing to show. resultCompanyNumber is only dereferenced
        // when the map is non-empty.
        return (null != suppliedCompanyNumber) && resultMap.isEmpty()
                || !resultMap.isEmpty() && !resultCompanyNumber.equals(suppliedCompanyNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is hidden and the receiver detached before the state is saved under TAG,
        // which is where getFragmentState(TAG) reads it back.
        hideProgressDialog();
        resultReceiver.setReceiver(null);
        saveFragmentState(TAG, storeStateBundle());
    }

    private String getCompanyNumberFromArguments() {
        return getArguments().getString(AppointmentsFragment.BUNDLE_KEY_COMPANY_NUMBER);
    }

    private String getCompanyNumberFromResults() {
        String companyNumber = null;
        if (!resultMap.isEmpty()) {
            Set<String> appsKeys = resultMap.keySet();
            Iterator<String> iter = appsKeys.iterator();
            // This takes the first key from a HashMap, whose order is unspecified, so it is
            // meaningful only while the map holds a single company.
            companyNumber = iter.next();
        }
        return companyNumber;
    }

    private Map<String, List<Appointment>> getSavedAppointments() {
        Map<String, List<Appointment>> savedAppointments = null;
        Bundle bundle = getFragmentState(TAG);
        if (bundle != null) {
            // This is an unchecked cast of whatever was stored under BUNDLE_KEY_APPOINTMENTS.
            savedAppointments = (Map<String, List<Appointment>>) bundle.getSerializable(BUNDLE_KEY_APPOINTMENTS);
        }
        return savedAppointments;
    }

    private void loadAppointments(String companyNumber) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, AppointmentService.class);
        intent.putExtra(BUNDLE_KEY_COMPANY_NUMBER, companyNumber);
        // The receiver travels in the intent so that the service can report its result code back
        // to onReceiveResult.
        intent.putExtra(AppointmentService.INTENT_KEY_RESULT_RECEIVER, resultReceiver);

        // The progress dialog is shown before the service starts, and it is hidden in
        // onReceiveResult or in onPause.
        showProgressDialog();
        activity.startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The dialog is hidden for every result code, including unknown codes, which otherwise do
        // nothing.
        hideProgressDialog();
        switch (resultCode) {
            case AppointmentService.RESULT_CODE_SUCCESS:
                // On success the whole map is replaced by the one in the result, then the list is
                // redrawn under the current filter.
                extractAppointmentsFromResult(resultData);
                updateUI();
                break;
            // All four failure codes offer the same retry listener. Web service and mapping
            // failures share a message, while network and timeout failures each have their own.
            case AppointmentService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error),
                        getString(R.string.network_unavailable),
                        retryListener);
                break;
            case AppointmentService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error),
                        getString(R.string.there_was_a_problem_loading_the_data),
                        retryListener);
                break;
            case AppointmentService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error),
                        getString(R.string.timeout_message),
                        retryListener);
                break;
            case AppointmentService.RESULT_CODE_MAPPING_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error),
                        getString(R.string.there_was_a_problem_loading_the_data),
                        retryListener);
                break;
            default:
                break;
        }
    }

    private void extractAppointmentsFromResult(Bundle resultData) {
        resultMap = (Map<String, List<Appointment>>) resultData.getSerializable(BUNDLE_KEY_APPOINTMENTS);
    }

    private void updateUI() {
        addAppointments();
    }

    private void addAppointments() {
        Activity activity = getActivity();
        String companyNumber = getCompanyNumberFromResults();
        // The list is looked up under the first result key. When nothing is found, the previous
        // adapter stays in place.
        List<Appointment> appointmentsSublist = resultMap.get(companyNumber);
        if (appointmentsSublist != null) {

            List<Appointment> filteredAppointmentsList = getFilteredAppointments(appointmentsSublist);
            // A new adapter is built on each update from the filtered list, replacing the one set
            // before.
            AppointmentListAdapter appointmentListAdapter = new AppointmentListAdapter(activity,
                    R.layout.appointment_item,
                    filteredAppointmentsList);
            listView.setAdapter(appointmentListAdapter);
            registerItemClickListener(listView, appointmentListAdapter);
        }

        // If more than 34 appointments were returned then display msg
        if ((appointmentsSublist != null) && (appointmentsSublist.size() > 34)) {
            maxAppointentsMsg.setVisibility(View.VISIBLE);
        } else {
            maxAppointentsMsg.setVisibility(View.GONE);
        }
    }

    private void registerItemClickListener(ListView listView, final AppointmentListAdapter adapter) {
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View list, int position, long id) {
                        // The position is an index into the adapter's filtered list, so the host
                        // receives the appointment in the row that was tapped.
                        Appointment appointment = adapter.getItem(position);
                        host.onSelectAppointment(appointment);
                    }
                }
        );
    }

    protected Bundle storeStateBundle() {
        // store all necessary state information
        Bundle bundle = new Bundle();

        if (resultMap != null) {
            // Bundle needs a Serializable, and the map is expected to be a HashMap, as the cast
            // here requires.
            bundle.putSerializable(BUNDLE_KEY_APPOINTMENTS, (HashMap<String, List<Appointment>>) resultMap);
        }
        // The filter is saved so that restoreFilterState brings back the same button selection.
        bundle.putString(BUNDLE_KEY_FILTER_STATE, filterState);
        return bundle;
    }

    /**
     * ListView Adapter which is used to display an appointment's data
     */
    public class AppointmentListAdapter extends ArrayAdapter<Appointment> {

        // Datasource mapped to listview
        private final List<Appointment> appointments;
        /**
         * Prefix placed before the formatted date of birth in each row.
         */
        private static final String DOB = "Born ";

        public AppointmentListAdapter(Context context, int textViewResourceId, List<Appointment> appointments) {
            super(context, textViewResourceId, appointments);
            // This keeps the same list that is given to the ArrayAdapter, so getView indexes what
            // getItem returns.
            this.appointments = appointments;
        }

        @Override
        public View getView(int position, View listItem, ViewGroup parent) {

            // A recycled row view is reused, and a new row is inflated only when none is passed
            // in.
            if (listItem == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                listItem = inflater.inflate(R.layout.appointment_item, null);
            }

            // Retrieve the corresponding Appointment for this list_item
            Appointment appointment = appointments.get(position);

            // Appointment name
            TextView appointmentNameEntry = (TextView) listItem.findViewById(R.id.appointment_name_entry);
            appointmentNameEntry.setText(appointment.getFullName());

            // Appointment type
            String appointmentEntry = appointment.getAppointmentType();
            // For example, a type "Secretary" with a resignation date is shown as "Secretary -
            // RESIGNED".
            if (appointment.getResignationDate() != null) {
                appointmentEntry = appointmentEntry + RESIGNED;
            }
            TextView appointmentType = (TextView) listItem.findViewById(R.id.appointment_entry);
            appointmentType.setText(appointmentEntry);

            // Appointment dob entry
            setDateOfBirth(listItem, appointment.getDateOfBirth());

            return listItem;
        }

        private void setDateOfBirth(View listItem, Date dob) {

            // Apply the format to an Appointment's DOB
            TextView dobField = (TextView) listItem.findViewById(R.id.appointment_dob_entry);

            // Visibility is set in both branches because a recycled row may have been hidden by an
            // earlier appointment with no date of birth.
            if (dob != null) {
                String DOBString = FieldUtilities.getFormattedDate(dob, true);
                dobField.setText(DOB + DOBString);
                dobField.setVisibility(View.VISIBLE);
            } else {
                // Hide the field
                dobField.setVisibility(View.GONE);
            }
        }

    }

}
