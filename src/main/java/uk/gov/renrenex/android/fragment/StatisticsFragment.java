/*
 * Shows company incorporation and dissolution totals for a date range and lets the user change
 * that range, either with four preset toggle buttons or with start and end date picker dialogs,
 * then hands a graph configuration to the host activity. The `range` field is the shared state:
 * each change to it calls `loadData`, which starts `AggregateDataService` with the range's dates
 * and a result receiver. `onReceiveResult` stores the first total of each type and `updateUI`
 * redraws the fields from `range` and those totals. `onCreateView` must build the date listeners
 * before reclaiming recreated pickers and create the receiver before any load. Across pause and
 * resume, the range and totals travel in a bundle saved under `TAG`, and the receiver is detached
 * and reattached.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.graph.AggregateRangeAdjuster;
import uk.gov.renrenex.android.activity.graph.AggregateSelector;
import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.activity.graph.ConfigurationBuilder;
import uk.gov.renrenex.android.activity.graph.CustomRange;
import uk.gov.renrenex.android.activity.graph.PresetRange;
import uk.gov.renrenex.android.domain.AggregateData;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.fragment.dialog.DatePickerFragment;
import uk.gov.renrenex.android.listener.AbstractDateSetListener;
import uk.gov.renrenex.android.service.AggregateDataService;
import uk.gov.renrenex.android.service.AggregateDataService.AggregateDataType;
import uk.gov.renrenex.android.validator.After1901DateValidator;
import uk.gov.renrenex.android.validator.ConfigurationValidator;
import uk.gov.renrenex.android.validator.NotInFutureDateValidator;

/**
 * Represents a statistics fragment that displays top-level company statistics like number of company
 * incorporations and dissolutions.
 */
public class StatisticsFragment extends CHFragment implements CHResultReceiver.Receiver {
    
    /**
     * Declares the string identifier for this fragment.
     */
    public static final String TAG = "Statistics";
    
    /**
     * Declares the fragment URL tag.
     */
    public static final String TAG_URL = "statistics";
    
    /**
     * Declares the interface that the hosting activity must implement to handle fragment events.
     */
    public interface StatisticsFragmentHost {
        
        /**
         * Invoked when the user wishes to display the graph fragment.
         * 
         * @param configuration the configuration.
         */
        void displayGraphFragment(Configuration configuration);
    }
    
    /**
     * Key for the current range in the state bundle; `storeStateBundle` always writes it and
     * `restoreRange` reads it back.
     */
    private static final String BUNDLE_KEY_RANGE = "range";
    
    /**
     * Key for the incorporation total; it is written only when that total is non-null, so its
     * absence after restore triggers a fresh load in `onResume`.
     */
    private static final String BUNDLE_KEY_INCORPORATION_DATA = "incorporationData";
    
    /**
     * Key for the dissolution total, written only when that total is non-null.
     */
    private static final String BUNDLE_KEY_DISSOLUTION_DATA = "dissolutionData";
    
    /**
     * Tag the start picker is shown under; `reclaimDatePickerDialog` looks the recreated dialog up
     * by the same string, so the two uses must match.
     */
    private static final String START_DATE_PICKER_TAG = "startDatePicker";
    
    /**
     * Tag the end picker is shown under, matched in the same way by `reclaimDatePickerDialog`.
     */
    private static final String END_DATE_PICKER_TAG = "endDatePicker";
    
    /**
     * Set in `onAttach`; the graph button calls it once a configuration passes validation.
     */
    private StatisticsFragmentHost host;
    
    /**
     * Created in `onCreateView` and sent to the service inside each load intent; its receiver is
     * cleared in `onPause` and set back to this fragment in `onResume`.
     */
    private CHResultReceiver resultReceiver;
    
    /**
     * Current date range, read by the date fields, the preset buttons, `loadData` and the graph
     * configuration; it is replaced by a preset click, an accepted custom date or a restored
     * bundle.
     */
    private Configuration.Range range;
    
    /**
     * Built in `registerStartDateListeners` and reused for every new start picker and for a start
     * picker the framework recreated.
     */
    private DatePickerFragment.OnDateSetListener startDateSetListener;
    
    /**
     * Built in `registerEndDateListeners` and reused in the same way for end pickers.
     */
    private DatePickerFragment.OnDateSetListener endDateSetListener;
    
    private EditText startDateField;
    
    private EditText endDateField;
    
    private TextView incorporationField;
    
    private TextView dissolutionsField;
    
    private ToggleButton dayButton;
    
    private ToggleButton weekButton;
    
    private ToggleButton monthButton;
    
    private ToggleButton yearButton;
    
    private Button graphButton;
    
    /**
     * Used only when building a graph configuration, to fit the range to the chosen aggregate; the
     * fragment's own range is not changed by it.
     */
    private AggregateRangeAdjuster rangeAdjuster = new AggregateRangeAdjuster();
    
    /**
     * Last incorporation total received; null until a successful load or a restore, and a null
     * value here makes `onResume` start a load.
     */
    private AggregateData incorporationData;
    
    /**
     * Last dissolution total received; null until a successful load or a restore.
     */
    private AggregateData dissolutionData;
    
    /**
     * Shared by every failure dialog in `onReceiveResult`; a retry reloads with whatever range is
     * current when the button is pressed.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            loadData();
        }
    };

    /**
     * The setup order matters: the range exists before `updateUI` reads it, and the listener
     * fields exist before `reclaimAnyDatePickerDialogs` passes them on. The totals are still null
     * at this point, so their fields keep their layout text.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is not attached here because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.statistics_fragment, container, false);

        // `updateUI` and the touch listeners read `range`, so it must be set first.
        initialiseRange();
        bindLayoutComponents(view);
        registerStartDateListeners();
        registerEndDateListeners();
        registerPresetRangeButtonListeners();
        registerGraphButtonListener();
        // Runs after both `register...DateListeners` calls; earlier, the listener fields would
        // still be null and a recreated picker would be given no listener.
        reclaimAnyDatePickerDialogs();
        // Must exist before `onResume`, which calls `setReceiver` on it and may start a load.
        createResultReceiver();
        updateUI();

        return view;
    }
    
    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    /**
     * The cast fails for an activity without the host interface; the rethrown exception names both
     * the activity and the required interface.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            this.host = (StatisticsFragmentHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + StatisticsFragmentHost.class.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the fragment first means a result arriving while paused is not passed to this
        // instance.
        this.resultReceiver.setReceiver(null);
        // The bundle saved here under `TAG` is what `restoreState` reads back in `onResume`.
        saveFragmentState(TAG, storeStateBundle());
    }

	/**
	 * The range is always stored, while each total is stored only when present; a missing key
	 * later restores as null.
	 */
	@Override
	public Bundle storeStateBundle() {
		Bundle stateBundle = new Bundle();
		stateBundle.putSerializable(BUNDLE_KEY_RANGE, this.range);
		if (incorporationData != null) {
			stateBundle.putSerializable(BUNDLE_KEY_INCORPORATION_DATA,
				this.incorporationData);
		}
		if (dissolutionData != null) {
			stateBundle.putSerializable(BUNDLE_KEY_DISSOLUTION_DATA,
				this.dissolutionData);
		}
		return stateBundle;
	};

    /**
     * The receiver is attached before any load so the result reaches this fragment. Only the
     * incorporation total decides whether to reload; a restored bundle holding it but not the
     * dissolution total just redraws.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	sendAnalytics(TAG, TAG_URL);
        this.resultReceiver.setReceiver(this);
        restoreState();
        // Pools of data will have been saved during onPause(): if there is no data restored then
        // initiate a new data search, else update the UI.
        if (this.incorporationData == null) {
            loadData();
        } else {
            updateUI();
        }
    }

    /**
     * With no saved bundle the fields keep their current values; on a first resume that leaves the
     * DAY preset and null totals, so a load follows.
     */
    private void restoreState() {
        Bundle stateBundle = getFragmentState(TAG);
        if (stateBundle != null) {
            restoreRange(stateBundle);
            restoreIncorporationData(stateBundle);
            restoreDissolutionData(stateBundle);
        }
    }

    private void restoreRange(Bundle stateBundle) {
        this.range = (Configuration.Range) stateBundle
                .getSerializable(BUNDLE_KEY_RANGE);
    }

    /**
     * A missing key gives null from `getSerializable`, which replaces any in-memory total and so
     * forces a reload in `onResume`.
     */
    private void restoreIncorporationData(Bundle stateBundle) {
        AggregateData data = (AggregateData) stateBundle
                .getSerializable(BUNDLE_KEY_INCORPORATION_DATA);
        this.incorporationData = data;
    }

    /**
     * As with incorporations, a missing key clears the in-memory dissolution total.
     */
    private void restoreDissolutionData(Bundle stateBundle) {
        AggregateData data = (AggregateData) stateBundle
                .getSerializable(BUNDLE_KEY_DISSOLUTION_DATA);
        this.dissolutionData = data;
    }

    private void initialiseRange() {
        // Start with a simple preset of DAY.
        this.range = PresetRange.DAY;
    }

    /**
     * Each cast must match the view type declared for that id in the layout.
     */
    private void bindLayoutComponents(final View view) {
        this.startDateField = (EditText) view.findViewById(R.id.start_date);
        this.endDateField = (EditText) view.findViewById(R.id.end_date);
        this.incorporationField = (TextView) view.findViewById(R.id.incorporations_total);
        this.dissolutionsField = (TextView) view.findViewById(R.id.dissolutions_total);
        this.dayButton = (ToggleButton) view.findViewById(R.id.button_day);
        this.weekButton = (ToggleButton) view.findViewById(R.id.button_week);
        this.monthButton = (ToggleButton) view.findViewById(R.id.button_month);
        this.yearButton = (ToggleButton) view.findViewById(R.id.button_year);
        this.graphButton = (Button) view.findViewById(R.id.button_graph);
    }

    private void reclaimAnyDatePickerDialogs() {
        // Obtain any existing date picker dialog fragments: when the device performs
        // automatic orientation changes, fragments are re-instantiated by the framework.
        reclaimDatePickerDialog(START_DATE_PICKER_TAG, this.startDateSetListener);
        reclaimDatePickerDialog(END_DATE_PICKER_TAG, this.endDateSetListener);
    }

    /**
     * A picker recreated by the framework keeps its arguments but its listener is set again here,
     * so its callback reaches this new fragment instance; if no picker with the tag is showing,
     * nothing happens.
     */
    private void reclaimDatePickerDialog(
                                         final String tag,
                                         final DatePickerFragment.OnDateSetListener listener) {
        FragmentManager fragmentManager = getFragmentManager();
        DatePickerFragment datePicker = (DatePickerFragment) fragmentManager.findFragmentByTag(tag);
        if (datePicker != null) {
            datePicker.setListener(listener);
        }
    }

    /**
     * The date goes into the fragment arguments as milliseconds, which the framework keeps when it
     * recreates the dialog; the listener is not kept that way, hence `reclaimDatePickerDialog`.
     */
    private DatePickerFragment createDatePickerDialog(final DatePickerFragment.OnDateSetListener listener,
                                                      final Date date) {
        DatePickerFragment picker = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("dateMilliseconds", Long.valueOf(date.getTime()));
        picker.setArguments(bundle);
        picker.setListener(listener);
        return picker;
    }

    /**
     * Only `ACTION_DOWN` opens a picker seeded with the current start date. Returning true then
     * consumes the touch so the `EditText` does not handle it itself; other actions return false
     * and pass through.
     */
    private void registerStartDateListeners() {
        this.startDateSetListener = buildStartDateListener();
        this.startDateField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Date startDate = StatisticsFragment.this.range.getStartDate();
                    DatePickerFragment picker = createDatePickerDialog(startDateSetListener, startDate);
                    FragmentManager fragmentManager = getFragmentManager();
                    picker.show(fragmentManager, START_DATE_PICKER_TAG);
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Adds an after-1901 validator and a not-in-future validator to the listener before it is
     * stored.
     */
    private DatePickerFragment.OnDateSetListener buildStartDateListener() {
        StartDateSetListener listener = new StartDateSetListener();
        listener.addValidator(new After1901DateValidator());
        listener.addValidator(new NotInFutureDateValidator());
        return listener;
    }

    /**
     * Mirrors the start field: `ACTION_DOWN` opens a picker seeded with the current end date under
     * the end tag and consumes the touch.
     */
    private void registerEndDateListeners() {
        this.endDateSetListener = buildEndDateListener();
        this.endDateField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Date endDate = StatisticsFragment.this.range.getEndDate();
                    DatePickerFragment picker = createDatePickerDialog(endDateSetListener, endDate);
                    FragmentManager fragmentManager = getFragmentManager();
                    picker.show(fragmentManager, END_DATE_PICKER_TAG);
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Gives the end listener the same two validators as the start listener.
     */
    private DatePickerFragment.OnDateSetListener buildEndDateListener() {
        EndDateSetListener listener = new EndDateSetListener();
        listener.addValidator(new After1901DateValidator());
        listener.addValidator(new NotInFutureDateValidator());
        return listener;
    }

    /**
     * Each preset button sets `range` to its preset, resyncs all four toggles and reloads. The
     * date fields change only when the load succeeds and `updateUI` runs.
     */
    private void registerPresetRangeButtonListeners() {
        registerDayButtonListener();
        registerWeekButtonListener();
        registerMonthButtonListener();
        registerYearButtonListener();
    }

    private void registerDayButtonListener() {
        this.dayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // A `ToggleButton` flips its own checked state on click, so the states are reset
                // from `range`; clicking an already checked DAY would otherwise leave it
                // unchecked.
                StatisticsFragment.this.range = PresetRange.DAY;
                updatePresetButtonStates();
                loadData();
            }
        });
    }

    private void registerWeekButtonListener() {
        this.weekButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatisticsFragment.this.range = PresetRange.WEEK;
                updatePresetButtonStates();
                loadData();
            }
        });
    }

    private void registerMonthButtonListener() {
        this.monthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatisticsFragment.this.range = PresetRange.ONE_MONTH;
                updatePresetButtonStates();
                loadData();
            }
        });
    }

    private void registerYearButtonListener() {
        this.yearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                StatisticsFragment.this.range = PresetRange.ONE_YEAR;
                updatePresetButtonStates();
                loadData();
            }
        });
    }

    /**
     * Builds a configuration from the current range, then either shows the graph or lists the
     * validation messages in a dialog.
     */
    private void registerGraphButtonListener() {
        this.graphButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Configuration configuration = buildConfiguration();
                // If the configuration is valid, ask the activity to display the new graph,
                // else, display an alert dialog showing the validation messages.
                if (configurationIsValid(configuration)) {
                    // When the adjuster changed the range for the aggregate, a toast says so and
                    // the graph is still shown with the adjusted range.
                    if (rangeHasBeenAdjusted(configuration)) {
                        displayRangeAdjustmentMessage();
                    }
                    StatisticsFragment.this.host.displayGraphFragment(configuration);
                } else {
                    displayValidationMessageDialog(configuration);
                }
            }

            // Compares with `equals`, so any difference between the fragment's range and the
            // configuration's range counts as adjusted.
            private boolean rangeHasBeenAdjusted(final Configuration configuration) {
                Range configurationRange = configuration.getRange();
                return !StatisticsFragment.this.range.equals(configurationRange);
            }

            // The order is: default configuration, aggregate chosen from the fragment's range,
            // then the range adjusted for that aggregate. Each step rebuilds the configuration
            // from the one before.
            private Configuration buildConfiguration() {
                Configuration configuration = ConfigurationBuilder.buildDefaultConfiguration();
                // Rebuild the configuration with an aggregate selected for the range and the range adjusted to it.
                Aggregate aggregate = AggregateSelector.selectAggregate(StatisticsFragment.this.range);
                configuration = ConfigurationBuilder.rebuildConfigurationWithAggregate(configuration, aggregate);
                Range adjustedRange = getAggregateAdjustedRange(aggregate);
                return ConfigurationBuilder.rebuildConfigurationWithRange(configuration, adjustedRange);
            }

            // The adjusted range is used only inside the configuration; `range` on the fragment
            // stays as the user chose it.
            private Configuration.Range getAggregateAdjustedRange(final Aggregate aggregate) {
                Range adjustedRange = StatisticsFragment.this.rangeAdjuster.adjust(
                    StatisticsFragment.this.range, aggregate);
                return adjustedRange;
            }

            private boolean configurationIsValid(final Configuration configuration) {
                boolean isValid = ConfigurationValidator.configurationIsValid(configuration);
                return isValid;
            }

            // The message is produced by `ConfigurationValidator` from the same configuration that
            // failed, using the activity as context.
            private void displayValidationMessageDialog(final Configuration configuration) {
                String title = getString(R.string.invalid_configuration);
                Context activity = getActivity();
                String message = ConfigurationValidator.getInvalidConfigurationMessage(configuration,
                    activity);
                displayAlertDialog(title, message);
            }

            private void displayRangeAdjustmentMessage() {
                Activity activity = getActivity();
                String message = getString(R.string.range_adjusted_for_aggregate);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * `new Handler()` binds to the looper of the thread calling it, which is the main thread
     * during `onCreateView`.
     */
    private void createResultReceiver() {
        Handler handler = new Handler();
        this.resultReceiver = new CHResultReceiver(handler, this);
    }

    /**
     * Redraws everything from `range` and the stored totals; the total fields are skipped while
     * their data is null, so they keep their previous text.
     */
    private void updateUI() {
        updateStartDateField();
        updateEndDateField();
        updatePresetButtonStates();
        updateIncorporationTotalField();
        updateDissolutionTotalField();
    }

    private void updateStartDateField() {
        Date startDate = this.range.getStartDate();
        String startDateString = Constants.DATE_FORMAT.format(startDate);
        this.startDateField.setText(startDateString);
    }

    private void updateEndDateField() {
        Date endDate = this.range.getEndDate();
        String endDateString = Constants.DATE_FORMAT.format(endDate);
        this.endDateField.setText(endDateString);
    }

    /**
     * Only a button whose preset equals `range` is checked; a custom range equal to none of the
     * four leaves all four unchecked.
     */
    private void updatePresetButtonStates() {
        this.dayButton.setChecked(PresetRange.DAY.equals(this.range));
        this.weekButton.setChecked(PresetRange.WEEK.equals(this.range));
        this.monthButton.setChecked(PresetRange.ONE_MONTH.equals(this.range));
        this.yearButton.setChecked(PresetRange.ONE_YEAR.equals(this.range));
    }

    /**
     * Does nothing while no incorporation total has been received or restored.
     */
    private void updateIncorporationTotalField() {
        if (this.incorporationData != null) {
            Long value = this.incorporationData.getValue();
            String valueString = value.toString();
            this.incorporationField.setText(valueString);
        }
    }

    private void updateDissolutionTotalField() {
        if (this.dissolutionData != null) {
            Long value = this.dissolutionData.getValue();
            String valueString = value.toString();
            this.dissolutionsField.setText(valueString);
        }
    }

    /**
     * Requests both totals for the current range, passing the dates as epoch milliseconds and the
     * receiver for the reply. The progress dialog shown here is hidden first thing in
     * `onReceiveResult`.
     */
    private void loadData() {
        Activity activity = getActivity();
        Intent loadIntent = new Intent(activity, AggregateDataService.class);
        loadIntent.setAction(AggregateDataService.ACTION_GET);
        
        // We want company incorporations and dissolutions.
        TreeSet<AggregateDataType> dataTypes = new TreeSet<AggregateDataType>();
        dataTypes.addAll(EnumSet.of(AggregateDataType.INCORPORATIONS, AggregateDataType.DISSOLUTIONS));
        // The set is a serializable extra holding both data types.
        loadIntent.putExtra(AggregateDataService.INTENT_KEY_DATA_TYPES, dataTypes);
        
        // Put the start and end dates for the range into the intent.
        loadIntent.putExtra(AggregateDataService.INTENT_KEY_START_DATE_MILLISECONDS, this.range.getStartDate().getTime());
        loadIntent.putExtra(AggregateDataService.INTENT_KEY_END_DATE_MILLISECONDS, this.range.getEndDate().getTime());

        // Specify the result receiver and start the service.
        loadIntent.putExtra(AggregateDataService.INTENT_KEY_RESULT_RECEIVER, this.resultReceiver);
        showProgressDialog();
        activity.startService(loadIntent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceiveResult(final int resultCode, final Bundle resultData) {
        // The dialog is hidden for every code; a code matching no case then does nothing more.
        hideProgressDialog();
        switch (resultCode) {
            // Success carries the data map. The failures each offer a retry that
            // reloads using whatever range is current at that time.
            case AggregateDataService.RESULT_CODE_SUCCESS:
                @SuppressWarnings("unchecked")
                Map<AggregateDataType, List<AggregateData>> aggregateDataMap = (Map<AggregateDataType, List<AggregateData>>)
                    resultData.getSerializable(AggregateDataService.BUNDLE_KEY_DATA);
                // A type missing from the map, or with an empty list, leaves the previous total in
                // place.
                extractIncorporationDataFromResult(aggregateDataMap);
                extractDissolutionDataFromResult(aggregateDataMap);
                updateUI();
                break;
            case AggregateDataService.RESULT_CODE_NETWORK_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.network_unavailable), this.retryListener);
                break;
            case AggregateDataService.RESULT_CODE_WEBSERVICE_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), this.retryListener);
                break;
            case AggregateDataService.RESULT_CODE_TIMEOUT_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.timeout_message), this.retryListener);
                break;
            case AggregateDataService.RESULT_CODE_MAPPING_FAILURE:
                displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), this.retryListener);
                break;
        }
    }

    /**
     * Takes only element 0. For example, a result with no INCORPORATIONS entry keeps the earlier
     * total, and the field shows that older value after `updateUI`.
     */
    private void extractIncorporationDataFromResult(
                                                    final
                                                    Map<AggregateDataType, List<AggregateData>> resultMap) {
        List<AggregateData> incorporationDataList = resultMap.get(AggregateDataType.INCORPORATIONS);
        if (incorporationDataList != null && !incorporationDataList.isEmpty()) {
            // There should be just one total for a given range: get the first from the list.
            this.incorporationData = incorporationDataList.get(0);
        }
    }

    /**
     * Same rule as for incorporations: only the first entry is used, and an absent or empty list
     * keeps the previous dissolution total.
     */
    private void extractDissolutionDataFromResult(
                                                  final
                                                  Map<AggregateDataType, List<AggregateData>> resultMap) {
        List<AggregateData> dissolutionDataList = resultMap.get(AggregateDataType.DISSOLUTIONS);
        if (dissolutionDataList != null && !dissolutionDataList.isEmpty()) {
            // There should be just one total for a given range: get the first from the list.
            this.dissolutionData = dissolutionDataList.get(0);
        }
    }

    /**
     * Turns a picked day into a new start date. The new date is accepted only if it changed,
     * passes the listener's validity check and does not fall after the current end date.
     */
    private class StartDateSetListener extends AbstractDateSetListener {
        
        /**
         * Holds the class's serialisable version UID.
         */
        private static final long serialVersionUID = 738160107584627951L;
        
        @Override
        public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
            // `clear()` zeroes every field, including time of day, so the date is midnight in the
            // default time zone. The month is zero-based, so 5 March 2014 arrives as (2014, 2, 5).
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.clear();
            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, monthOfYear);
            startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date startDate = startCalendar.getTime();
            Date currentStartDate = StatisticsFragment.this.range.getStartDate();
            
            // Picking the same start date again does nothing: no reload and no dialog.
            if (!currentStartDate.equals(startDate)) {
                if (isValid(startDate)) {
                    Date endDate = StatisticsFragment.this.range.getEndDate();
                    // On success a `CustomRange` replaces any preset, a load starts, and
                    // `updateUI` shows the new dates at once, unchecking all presets when the new
                    // range matches none.
                    if (dateOrderCorrect(startDate, endDate)) {
                        
                        Range range = new CustomRange(startDate, endDate);
                        StatisticsFragment.this.range = range;
                        loadData();
                        updateUI();
                    } else {
                        // Display an alert dialog showing the validation message.
                        String validationMessage = getString(R.string.date_must_be_on_or_before, Constants.DATE_FORMAT.format(endDate));
                        // For example, picking 10 January while the end is 5 January lands here,
                        // and the message quotes the formatted end date.
                        displayAlertDialog(validationMessage);
                    }
                } else {
                    // Display an alert dialog showing the validation message.
                    Activity activity = getActivity();
                    String validationMessage = getValidationMessage(startDate, activity);
                    displayAlertDialog(validationMessage);
                }
            }
        }

        /**
         * Equal dates pass, so a one-day range is allowed.
         */
        private boolean dateOrderCorrect(final Date startDate, final Date endDate) {
            // Start date must be equal to or before end date: if the start date is after the end
            // date, then order is incorrect.
            return !startDate.after(endDate);
        }
    }

    /**
     * Mirrors the start listener for the end date, checking a changed end date against the current
     * start date before replacing the range.
     */
    private class EndDateSetListener extends AbstractDateSetListener {
        
        /**
         * Declares the class's serialisable version UID.
         */
        private static final long serialVersionUID = 1390683349110015832L;

        @Override
        public void onDateSet(final int year, final int monthOfYear, final int dayOfMonth) {
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.clear();
            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, monthOfYear);
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date endDate = endCalendar.getTime();
            Date currentEndDate = StatisticsFragment.this.range.getEndDate();
            
            if (!currentEndDate.equals(endDate)) {
                if (isValid(endDate)) {
                    Date startDate = StatisticsFragment.this.range.getStartDate();
                    if (dateOrderCorrect(startDate, endDate)) {
                        
                        Range range = new CustomRange(startDate, endDate);
                        StatisticsFragment.this.range = range;
                        loadData();
                        updateUI();
                    } else {
                        // Display an alert dialog showing the validation message.
                        String validationMessage = getString(R.string.date_must_be_on_or_after, Constants.DATE_FORMAT.format(startDate));
                        displayAlertDialog(validationMessage);
                    }
                } else {
                    // Display an alert dialog showing the validation message.
                    Activity activity = getActivity();
                    String validationMessage = getValidationMessage(endDate, activity);
                    displayAlertDialog(validationMessage);
                }
            }
        }

        /**
         * The same test as the start listener's, so a start equal to the end is accepted here too.
         */
        private boolean dateOrderCorrect(final Date startDate, final Date endDate) {
            // End date must be equal to or after start date: if the start date is after the end
            // date, then order is incorrect.
            return !startDate.after(endDate);
        }
    }
}
