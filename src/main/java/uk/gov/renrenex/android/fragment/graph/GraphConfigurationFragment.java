/*
 * Lets the user edit a graph configuration (data set, date range, aggregate and graph type) and
 * hands the result to the hosting activity when Save is pressed. An immutable-looking
 * Configuration is held in one field and replaced through ConfigurationBuilder on every widget
 * change. The static mapper classes translate between spinner positions or radio ids and
 * configuration values. In onResume the configuration is loaded from arguments or saved state
 * (whichever is newer), pushed into the widgets, and only then are listeners and date-picker
 * callbacks attached. onPause writes the current configuration back into saved fragment state.
 */
package uk.gov.renrenex.android.fragment.graph;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.graph.AggregateRangeAdjuster;
import uk.gov.renrenex.android.activity.graph.Configuration;
import uk.gov.renrenex.android.activity.graph.Configuration.Aggregate;
import uk.gov.renrenex.android.activity.graph.Configuration.GraphType;
import uk.gov.renrenex.android.activity.graph.Configuration.Range;
import uk.gov.renrenex.android.activity.graph.Configuration.RangeType;
import uk.gov.renrenex.android.activity.graph.ConfigurationBuilder;
import uk.gov.renrenex.android.activity.graph.CustomRange;
import uk.gov.renrenex.android.activity.graph.PresetRange;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.fragment.CHFragment;
import uk.gov.renrenex.android.fragment.dialog.DatePickerFragment;
import uk.gov.renrenex.android.fragment.dialog.DatePickerFragment.OnDateSetListener;
import uk.gov.renrenex.android.listener.AbstractDateSetListener;
import uk.gov.renrenex.android.service.AggregateDataService.AggregateDataType;
import uk.gov.renrenex.android.validator.After1901DateValidator;
import uk.gov.renrenex.android.validator.ConfigurationValidator;
import uk.gov.renrenex.android.validator.NotInFutureDateValidator;

public class GraphConfigurationFragment extends CHFragment {

	public static final int REQUEST_CODE_CONFIGURE_GRAPH = 0;
	/**
	 * Key used both for the configuration passed in the fragment arguments and for the one stored
	 * in this fragment's saved state bundle.
	 */
	public static final String BUNDLE_KEY_CONFIGURATION = "configuration";
	/**
	 * Tags under which the date picker dialogs are shown, so reclaimDatePickerDialog can find a
	 * picker that outlived an earlier pause and reconnect it.
	 */
	private static final String START_DATE_PICKER_TAG = "startDatePicker";
	private static final String END_DATE_PICKER_TAG = "endDatePicker";
	/**
	 * Preset shown in the preset spinner whenever the current range is custom, so that spinner
	 * always has a valid selection to display.
	 */
	private static final PresetRange DEFAULT_PRESET_RANGE = PresetRange.WEEK;
	
	public static final String TAG = "Graph Configuration";
	public static final String TAG_URL = "statistics/graph-configuration";
	/**
	 * The single source of truth for the screen; each listener replaces it with a rebuilt copy
	 * rather than editing widgets' state separately. Null until the first onResume.
	 */
	private Configuration configuration;
	private Spinner dataSetSpinner;
	private RadioGroup rangeTypeGroup;
	private Spinner presetRangeSpinner;
	private LinearLayout customRangeLayout;
	private EditText startDateField;
	private EditText endDateField;
	private Spinner aggregateSpinner;
	private Spinner graphTypeSpinner;
	private Button saveButton;
	private OnDateSetListener startDateSetListener;
	private OnDateSetListener endDateSetListener;
	/**
	 * Used only on Save, to reshape the range so it suits the chosen aggregate before validation.
	 */
	private AggregateRangeAdjuster rangeAdjuster = new AggregateRangeAdjuster();
	/**
	 * Set in onAttach; receives the configuration when Save succeeds validation.
	 */
	private GraphConfigurationFragmentHost host;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		// The adapters filled below fix the item order that the mapper classes rely on; the
		// selections themselves are applied later in onResume once a configuration exists.
		View view = inflater.inflate(R.layout.configure_graph_fragment, container, false);
		bindLayoutComponents(view);
		populateDataSetSpinner();
		populatePresetRangeSpinner();
		populateAggregateSpinner();
		populateGraphTypeSpinner();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time with a message naming the required interface, instead of later
		// when Save is pressed.
		try {
			host = (GraphConfigurationFragmentHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + GraphConfigurationFragmentHost.class.getName());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
        sendAnalytics(TAG, GraphConfigurationFragment.TAG_URL);
		// Order matters: the configuration must exist before updateUI reads it, and
		// registerListeners builds the date listeners that reclaimAnyDatePickerDialogs then hands
		// to any surviving pickers.
		initialiseConfiguration();
		updateUI();
		// Listeners are attached after updateUI has set every widget from the configuration, so
		// the widgets already show the loaded values when user changes start arriving.
		registerListeners();
		// Must follow registerListeners, because the start and end listener fields are only
		// assigned there and would otherwise be passed as null.
		reclaimAnyDatePickerDialogs();
	}

	/**
	 * Initialise the internal configuration if necessary.
	 */
	private void initialiseConfiguration() {
		// Only loads on the first resume of this instance; a later resume keeps the in-memory
		// configuration, including edits not yet saved.
		if (configuration == null) {
			configuration = getLatestSuppliedConfiguration();
			if (configuration == null) {
				configuration = ConfigurationBuilder.buildDefaultConfiguration();
			}
		}
	}

	/**
	 * Get the most recently supplied configuration, if any.
	 * 
	 * @return the most recent configuration, or null if none.
	 */
	private Configuration getLatestSuppliedConfiguration() {
		// Candidates are collected from both sources, arguments first, then saved state; either
		// may be absent, giving a list of zero, one or two entries.
		List<Configuration> configurations = new ArrayList<Configuration>();
		Configuration configurationFromArguments = getConfigurationFromArguments();
		if (configurationFromArguments != null) {
			configurations.add(configurationFromArguments);
		}
		Configuration savedConfiguration = getSavedConfiguration();
		if (savedConfiguration != null) {
			configurations.add(savedConfiguration);
		}
		// With two candidates the saved one wins only if it reports itself newer than the argument
		// one; otherwise the argument configuration is kept.
		Configuration newest = getNewestConfiguration(configurations);
		return newest;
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
     * Extract a configuration from the fragment arguments, if any.
     * 
     * @return a configuration, or null if none.
     */
	private Configuration getConfigurationFromArguments() {
		// Assumes the fragment was created with an arguments bundle; an absent key yields null,
		// which the caller treats as "no configuration supplied".
		Configuration configuration = (Configuration) getArguments().get(BUNDLE_KEY_CONFIGURATION);
		return configuration;
	}

    /**
     * Extract the saved configuration from the saved fragment state, if any.
     * 
     * @return a configuration, or null if none.
     */
	private Configuration getSavedConfiguration() {
		// Reads the bundle that onPause stored under TAG via storeStateBundle.
		Bundle bundle = getFragmentState(TAG);
		Configuration configuration = null;
		if (bundle != null) {
			configuration = (Configuration) bundle.get(BUNDLE_KEY_CONFIGURATION);
		}
		return configuration;
	}

	/**
	 * Get the most recent configuration in a list.
	 * 
	 * @param configurations
	 *            the list of configurations to search.
	 * @return the most recently updated configuration, or null if the list is
	 *         empty.
	 */
	private Configuration getNewestConfiguration(List<Configuration> configurations) {
		Configuration newest = null;
		for (Configuration configuration : configurations) {
			// The first element is taken unconditionally and later ones replace it only when
			// strictly newer, so on a tie the earlier entry in the list is returned.
			if (newest == null || configuration.isNewerThan(newest)) {
				newest = configuration;
			}
		}
		return newest;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Persisted on every pause so a recreated fragment can restore the edit in progress
		// through getSavedConfiguration.
		saveFragmentState(TAG, storeStateBundle());
	}

	@Override
	protected Bundle storeStateBundle() {
		Bundle bundle = new Bundle();
		// Configuration must be Serializable for this to work; it is read back with the same key.
		bundle.putSerializable(BUNDLE_KEY_CONFIGURATION, configuration);
		return bundle;
	}

	/**
	 * Bind the UI components using IDs.
	 * 
	 * @param view
	 *            where the components can be found.
	 */
	private void bindLayoutComponents(View view) {
		dataSetSpinner = (Spinner) view.findViewById(R.id.spinner_dataset);
		rangeTypeGroup = (RadioGroup) view.findViewById(R.id.radio_group_range_type);
		presetRangeSpinner = (Spinner) view.findViewById(R.id.spinner_preset_range);
		customRangeLayout = (LinearLayout) view.findViewById(R.id.custom_range_layout);
		startDateField = (EditText) view.findViewById(R.id.start_date);
		endDateField = (EditText) view.findViewById(R.id.end_date);
		aggregateSpinner = (Spinner) view.findViewById(R.id.spinner_aggregate);
		graphTypeSpinner = (Spinner) view.findViewById(R.id.spinner_graph_type);
		saveButton = (Button) view.findViewById(R.id.button_save);
	}

	/**
	 * The order of these three items must match DataSetIndexValueMapper: position 0
	 * incorporations, 1 dissolutions, 2 both.
	 */
	private void populateDataSetSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.incorporations));
		list.add(getString(R.string.dissolutions));
		list.add(getString(R.string.both));
		Activity activity = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dataSetSpinner.setAdapter(dataAdapter);
	}

	/**
	 * Six items whose positions 0 to 5 must match PresetRangeIndexValueMapper, e.g. position 2 is
	 * one month.
	 */
	private void populatePresetRangeSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.day));
		list.add(getString(R.string.week));
		list.add(getString(R.string.one_month));
		list.add(getString(R.string.three_months));
		list.add(getString(R.string.one_year));
		list.add(getString(R.string.five_years));
		Activity activity = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetRangeSpinner.setAdapter(dataAdapter);
	}

	/**
	 * Positions 0, 1 and 2 must match AggregateIndexValueMapper (day, week, month).
	 */
	private void populateAggregateSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.day));
		list.add(getString(R.string.week));
		list.add(getString(R.string.month));
		Activity activity = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aggregateSpinner.setAdapter(dataAdapter);
	}

	/**
	 * Positions 0, 1 and 2 must match GraphTypeIndexValueMapper (bar, line, points).
	 */
	private void populateGraphTypeSpinner() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.bar));
		list.add(getString(R.string.line));
		list.add(getString(R.string.points));
		Activity activity = getActivity();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphTypeSpinner.setAdapter(dataAdapter);
	}
	
	/**
	 * Update the state of the UI based on the configuration's state.
	 */
	private void updateUI() {
		updateDataSetSpinner();
		updateRangeTypeGroup();
		updatePresetRangeSpinner();
		updateCustomRangeFields();
		updateRangeFieldVisibility();
		updateAggregateSpinner();
		updateGraphTypeSpinner();
	}

	/**
	 * Register UI listeners.
	 */
	private void registerListeners() {
		registerDataSetSpinnerListener();
		registerRangeTypeGroupListener();
		registerPresetRangeSpinnerListener();
		registerStartDateListener();
		registerEndDateListener();
		registerAggregateSpinnerListener();
		registerGraphTypeSpinnerListener();
		registerSaveButton();
	}

	/**
	 * The configuration's data type set must equal one of the three sets in
	 * DataSetIndexValueMapper; other combinations have no spinner position.
	 */
	private void updateDataSetSpinner() {
		TreeSet<AggregateDataType> dataTypes = configuration.getDataTypes();
		int index = DataSetIndexValueMapper.getIndexForValue(dataTypes);
		dataSetSpinner.setSelection(index);
	}

	private void updateRangeTypeGroup() {
		Range range = configuration.getRange();
		RangeType rangeType = range.getType();
		int componentId = RangeTypeComponentValueMapper.getComponentId(rangeType);
		rangeTypeGroup.check(componentId);
	}
	
	private void updatePresetRangeSpinner() {
		Range range = configuration.getRange();
		RangeType rangeType = range.getType();
		PresetRange presetRange;
		// For a custom range the spinner falls back to the default preset, so switching back to
		// preset later starts from WEEK (position 1).
		if (RangeType.PRESET == rangeType) {
			presetRange = (PresetRange) range;
		} else {
			presetRange = DEFAULT_PRESET_RANGE;
		}
		int index = PresetRangeIndexValueMapper.getIndexForValue(presetRange);
		presetRangeSpinner.setSelection(index);
	}
	
	private void updateCustomRangeFields() {
		Range range = configuration.getRange();
		Date startDate = range.getStartDate();
		// Both fields are filled from whatever range is current, preset or custom, so switching to
		// custom shows the dates the preset covered.
		String startDateString = Constants.DATE_FORMAT.format(startDate);
		startDateField.setText(startDateString);
		Date endDate = range.getEndDate();
		String endDateString = Constants.DATE_FORMAT.format(endDate);
		endDateField.setText(endDateString);
	}
	
	private void updateRangeFieldVisibility() {
		Range range = configuration.getRange();
		RangeType rangeType = range.getType();
		// Only one of the preset spinner and the custom date layout is visible at a time, chosen
		// by the range type.
		if (RangeType.PRESET.equals(rangeType)) {
			presetRangeSpinner.setVisibility(View.VISIBLE);
			customRangeLayout.setVisibility(View.GONE);
		} else {
			presetRangeSpinner.setVisibility(View.GONE);
			customRangeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateAggregateSpinner() {
		Aggregate aggregate = configuration.getAggregate();
		int index = AggregateIndexValueMapper.getIndexForValue(aggregate);
		aggregateSpinner.setSelection(index);
	}
	
	private void updateGraphTypeSpinner() {
		GraphType graphType = configuration.getGraphType();
		int index = GraphTypeIndexValueMapper.getIndexForValue(graphType);
		graphTypeSpinner.setSelection(index);
	}
	
	/**
	 * If there are date picker dialog fragments associated with this fragment
	 * then associate them with this fragment's listeners.
	 */
	private void reclaimAnyDatePickerDialogs() {
		reclaimDatePickerDialog(START_DATE_PICKER_TAG, startDateSetListener);
		reclaimDatePickerDialog(END_DATE_PICKER_TAG, endDateSetListener);
	}

	private void reclaimDatePickerDialog(String tag, OnDateSetListener listener) {
		FragmentManager fragmentManager = getFragmentManager();
		DatePickerFragment datePicker = (DatePickerFragment) fragmentManager.findFragmentByTag(tag);
		if (datePicker != null) {
			datePicker.setListener(listener);
		}
	}
	
	private void registerDataSetSpinnerListener() {
		dataSetSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> adapter, View view,
					int position, long id) {
				// The position is mapped back to the shared constant set and the configuration is
				// rebuilt around it.
				TreeSet<AggregateDataType> dataTypes = DataSetIndexValueMapper.getDataSet(position);
				configuration = ConfigurationBuilder.rebuildConfigurationWithDataTypes(configuration, dataTypes);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	private void registerRangeTypeGroupListener() {
		rangeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two range radio buttons are ignored.
				switch (checkedId) {
					case R.id.radio_button_preset:
						presetSelected();
						break;
					case R.id.radio_button_custom:
						customSelected();
						break;
				}
			}

			// Takes whatever preset the spinner currently shows, which is the default preset if
			// the range was custom, and makes it the range.
			private void presetSelected() {
				int index = presetRangeSpinner.getSelectedItemPosition();
				PresetRange selectedRange = PresetRangeIndexValueMapper.getPresetRange(index);
				configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, selectedRange);
				updateRangeTypeGroup();
				updateRangeFieldVisibility();
			}
			
			private void customSelected() {
				// Converts the current range into a custom one with the same start and end, so the
				// dates do not jump when the user switches to custom.
				Range currentRange = configuration.getRange();
				Date startDate = currentRange.getStartDate();
				Date endDate = currentRange.getEndDate();
				Range newRange = new CustomRange(startDate, endDate);
				configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, newRange);
				updateRangeTypeGroup();
				updateRangeFieldVisibility();
			}
			
		});
	}
	
	private void registerPresetRangeSpinnerListener() {
		presetRangeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> adapter, View view,
					int position, long id) {
				// Only fires for the visible preset spinner, so it always produces a preset range.
				PresetRange presetRange = PresetRangeIndexValueMapper.getPresetRange(position);
				configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, presetRange);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	private void registerStartDateListener() {
		startDateSetListener = buildStartDateListener();
		startDateField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Only the initial press opens a picker; returning true consumes that press, so
				// the field's own touch handling never gets it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerFragment	picker = new DatePickerFragment();
					Bundle bundle = new Bundle();
					Range range = configuration.getRange();
					Date startDate = range.getStartDate();
					// The picker is seeded with the current start date in milliseconds under the
					// key the picker reads.
					bundle.putLong("dateMilliseconds", startDate.getTime());
					picker.setArguments(bundle);
					picker.setListener(startDateSetListener);
					FragmentManager fragmentManager = getFragmentManager();
					picker.show(fragmentManager, START_DATE_PICKER_TAG);
					result = true;
				}
				return result;
			}
		});
	}
	
	/**
	 * The validators run in StartDateSetListener through isValid; their messages come from
	 * getValidationMessage.
	 */
	private OnDateSetListener buildStartDateListener() {
		StartDateSetListener listener = new StartDateSetListener();
		listener.addValidator(new After1901DateValidator());
		listener.addValidator(new NotInFutureDateValidator());
		return listener;
	}

	private void registerEndDateListener() {
		endDateSetListener = buildEndDateListener();
		endDateField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerFragment	picker = new DatePickerFragment();
					Bundle bundle = new Bundle();
					Range range = configuration.getRange();
					Date endDate = range.getEndDate();
					bundle.putLong("dateMilliseconds", endDate.getTime());
					picker.setArguments(bundle);
					picker.setListener(endDateSetListener);
					FragmentManager fragmentManager = getFragmentManager();
					picker.show(fragmentManager, END_DATE_PICKER_TAG);
					result = true;
				}
				return result;
			}
		});
	}
	
	/**
	 * Same validator set as the start date listener; the end listener adds its own ordering check
	 * in onDateSet.
	 */
	private OnDateSetListener buildEndDateListener() {
		EndDateSetListener listener = new EndDateSetListener();
		listener.addValidator(new After1901DateValidator());
		listener.addValidator(new NotInFutureDateValidator());
		return listener;
	}
	
	private void registerAggregateSpinnerListener() {
		aggregateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> adapter, View view,
					int position, long id) {
				Aggregate aggregate = AggregateIndexValueMapper.getAggregate(position);
				configuration = ConfigurationBuilder.rebuildConfigurationWithAggregate(configuration, aggregate);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	private void registerGraphTypeSpinnerListener() {
		graphTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> adapter, View view,
					int position, long id) {
				GraphType graphType = GraphTypeIndexValueMapper.getGraphType(position);
				configuration = ConfigurationBuilder.rebuildConfigurationWithGraphType(configuration, graphType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	private void registerSaveButton() {
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adjustment happens before validation, so the validator sees the range that will
				// actually be saved.
				adjustRangeIfNecessary();
				if (configurationIsValid()) {
				    host.onSave(configuration);
				} else {
				    displayInvalidConfigurationMessage();
				}
			}
			
			private void adjustRangeIfNecessary() {
				Range range = configuration.getRange();
				Aggregate aggregate = configuration.getAggregate();
				Range adjustedRange = rangeAdjuster.adjust(range, aggregate);
				// Only a range that the adjuster changed triggers a rebuild, widget refresh and
				// the toast; an unchanged range leaves everything as it was.
				if (!range.equals(adjustedRange)) {
				    configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, adjustedRange);
					updateRangeTypeGroup();
					updateRangeFieldVisibility();
					// Date fields are refreshed because the adjusted range may have new start or
					// end dates; the preset spinner selection is not re-synced here.
					updateCustomRangeFields();
					displayAdjustmentMessage();
				}
			}
			
			private boolean configurationIsValid() {
				return ConfigurationValidator.configurationIsValid(configuration);
			}
			
			private void displayInvalidConfigurationMessage() {
                Context activity = getActivity();
                String title = getString(R.string.invalid_configuration);
                String message = ConfigurationValidator.getInvalidConfigurationMessage(configuration, activity);
                displayAlertDialog(title, message);
			}
			
			private void displayAdjustmentMessage() {
				Activity activity = getActivity();
				String message = getString(R.string.range_adjusted_for_aggregate);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	private class StartDateSetListener extends AbstractDateSetListener {

		private static final long serialVersionUID = -3034212776251897276L;

		@Override
		public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes every field, including the time of day, before year, month and day
			// are set, so the resulting Date is midnight in the default time zone and compares
			// equal to a stored date picked the same way. monthOfYear is used as is, since
			// Calendar months are zero-based.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date startDate = calendar.getTime();
			Range range = configuration.getRange();
			Date currentStartDate = range.getStartDate();
			// Picking the date already stored does nothing, with no validation and no dialog.
			if (!currentStartDate.equals(startDate)) {
				if (isValid(startDate)) {
					Date endDate = range.getEndDate();
					// On success the range always becomes custom, keeping the existing end date;
					// on failure the alert names the end date the start must not pass.
					if (dateOrderCorrect(startDate, endDate)) {
						Range newRange = new CustomRange(startDate, endDate);
						configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, newRange);
						updateCustomRangeFields();
					} else {
						String validationMessage = getString(R.string.date_must_be_on_or_before, Constants.DATE_FORMAT.format(endDate));
						displayAlertDialog(validationMessage);
					}
				} else {
				    Activity activity = getActivity();
					String validationMessage = getValidationMessage(startDate, activity);
					displayAlertDialog(validationMessage);
				}
			}
		}
		
		/**
		 * Equal dates count as correctly ordered, so a one-day range with start equal to end is
		 * accepted.
		 */
		private boolean dateOrderCorrect(Date startDate, Date endDate) {
			return !startDate.after(endDate);
		}
	}

	private class EndDateSetListener extends AbstractDateSetListener {

		private static final long serialVersionUID = -6071883983044354950L;

		@Override
		public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// Built exactly as in StartDateSetListener, so dates from both pickers compare
			// consistently with the stored range.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			Date endDate = calendar.getTime();
			Range range = configuration.getRange();
			Date currentEndDate = range.getEndDate();
			if (!currentEndDate.equals(endDate)) {
				if (isValid(endDate)) {
					Date startDate = range.getStartDate();
					// Keeps the existing start date; if the new end falls before it the alert
					// names the start date instead.
					if (dateOrderCorrect(startDate, endDate)) {
						Range newRange = new CustomRange(startDate, endDate);
						configuration = ConfigurationBuilder.rebuildConfigurationWithRange(configuration, newRange);
						updateCustomRangeFields();
					} else {
						String validationMessage = getString(R.string.date_must_be_on_or_after, Constants.DATE_FORMAT.format(startDate));
						displayAlertDialog(validationMessage);
					}
				} else {
				    Activity activity = getActivity();
					String validationMessage = getValidationMessage(endDate, activity);
					displayAlertDialog(validationMessage);
				}
			}
		}
		
		/**
		 * Duplicate of the start listener's check; a start on the same day as the end passes.
		 */
		private boolean dateOrderCorrect(Date startDate, Date endDate) {
			return !startDate.after(endDate);
		}
	}
	
	/**
	 * Map from indices of the data set spinner values to data sets, and vice
	 * versa.
	 */
	@SuppressLint("UseSparseArrays")
	private static class DataSetIndexValueMapper {

	    /**
	     * Three fixed sets, one per spinner position; BOTH holds both data types.
	     */
	    private static final TreeSet<AggregateDataType> INCORPORATIONS = new TreeSet<AggregateDataType>(EnumSet.of(AggregateDataType.INCORPORATIONS));
	    private static final TreeSet<AggregateDataType> DISSOLUTIONS = new TreeSet<AggregateDataType>(EnumSet.of(AggregateDataType.DISSOLUTIONS));
	    private static final TreeSet<AggregateDataType> BOTH = new TreeSet<AggregateDataType>(EnumSet.of(AggregateDataType.INCORPORATIONS, AggregateDataType.DISSOLUTIONS));

	    /**
	     * HashMap keys are the sets themselves; set equality compares members, so a
	     * configuration's own set with the same members finds its index even though it is a
	     * different instance.
	     */
	    private static final Map<TreeSet<AggregateDataType>, Integer> indexMap = new HashMap<TreeSet<AggregateDataType>, Integer>();
		private static final Map<Integer, TreeSet<AggregateDataType>> valueMap;
		static {
		    indexMap.put(INCORPORATIONS, Integer.valueOf(0));
            indexMap.put(DISSOLUTIONS, Integer.valueOf(1));
            indexMap.put(BOTH, Integer.valueOf(2));
            valueMap = new HashMap<Integer, TreeSet<AggregateDataType>>();
			valueMap.put(Integer.valueOf(0), INCORPORATIONS);
            valueMap.put(Integer.valueOf(1), DISSOLUTIONS);
            valueMap.put(Integer.valueOf(2), BOTH);
		}

		/**
		 * Returns the shared constant set, so the configuration ends up holding it; it must not be
		 * modified or later lookups by value would stop matching.
		 */
		public static TreeSet<AggregateDataType> getDataSet(int index) {
			return valueMap.get(Integer.valueOf(index));
		}
		
		/**
		 * The argument must equal one of the three constant sets; anything else has no entry, and
		 * unboxing the missing value fails.
		 */
		public static int getIndexForValue(TreeSet<AggregateDataType> dataTypes) {
			return indexMap.get(dataTypes).intValue();
		}

	}

	/**
	 * Map from indices of the graph type spinner values to graph types, and vice
	 * versa.
	 */
	@SuppressLint("UseSparseArrays")
	private static class GraphTypeIndexValueMapper {

		/**
		 * Two maps kept in step by hand: indexMap for showing a value, valueMap for reading a
		 * selection; adding a graph type means updating both and the spinner list.
		 */
		private static final Map<GraphType, Integer> indexMap = new HashMap<GraphType, Integer>();
		private static final Map<Integer, GraphType> valueMap;
		static {
			indexMap.put(GraphType.BAR, Integer.valueOf(0));
			indexMap.put(GraphType.LINE, Integer.valueOf(1));
			indexMap.put(GraphType.POINTS, Integer.valueOf(2));
			valueMap = new HashMap<Integer, GraphType>();
			valueMap.put(Integer.valueOf(0), GraphType.BAR);
	        valueMap.put(Integer.valueOf(1), GraphType.LINE);
	        valueMap.put(Integer.valueOf(2), GraphType.POINTS);
		}

		public static GraphType getGraphType(int index) {
			return valueMap.get(Integer.valueOf(index));
		}
		
		public static int getIndexForValue(GraphType graphType) {
			return indexMap.get(graphType).intValue();
		}

	}

	/**
	 * Map from indices of the aggregate spinner values to aggregate types, and vice
	 * versa.
	 */
	@SuppressLint("UseSparseArrays")
	private static class AggregateIndexValueMapper {

		/**
		 * Indices must match populateAggregateSpinner; getAggregate returns null for a position
		 * outside 0 to 2.
		 */
		private static final Map<Aggregate, Integer> indexMap = new HashMap<Aggregate, Integer>();
		private static final Map<Integer, Aggregate> valueMap;
		static {
			indexMap.put(Aggregate.DAY, Integer.valueOf(0));
			indexMap.put(Aggregate.WEEK, Integer.valueOf(1));
			indexMap.put(Aggregate.MONTH, Integer.valueOf(2));
			valueMap = new HashMap<Integer, Aggregate>();
			valueMap.put(Integer.valueOf(0), Aggregate.DAY);
	        valueMap.put(Integer.valueOf(1), Aggregate.WEEK);
	        valueMap.put(Integer.valueOf(2), Aggregate.MONTH);
		}

		public static Aggregate getAggregate(int index) {
			return valueMap.get(Integer.valueOf(index));
		}
		
		public static int getIndexForValue(Aggregate aggregate) {
			return indexMap.get(aggregate).intValue();
		}

	}

	/**
	 * Map from indices of the range preset spinner values to preset ranges, and
	 * vice versa.
	 */
	@SuppressLint("UseSparseArrays")
	private static class PresetRangeIndexValueMapper {

		/**
		 * Positions 0 to 5 mirror the spinner list, e.g. index 4 gives one year and one year gives
		 * back 4.
		 */
		private static final Map<PresetRange, Integer> indexMap = new HashMap<PresetRange, Integer>();
		private static final Map<Integer, PresetRange> valueMap;
		static {
			indexMap.put(PresetRange.DAY, Integer.valueOf(0));
			indexMap.put(PresetRange.WEEK, Integer.valueOf(1));
			indexMap.put(PresetRange.ONE_MONTH, Integer.valueOf(2));
			indexMap.put(PresetRange.THREE_MONTHS, Integer.valueOf(3));
			indexMap.put(PresetRange.ONE_YEAR, Integer.valueOf(4));
			indexMap.put(PresetRange.FIVE_YEARS, Integer.valueOf(5));
			valueMap = new HashMap<Integer, PresetRange>();
			valueMap.put(Integer.valueOf(0), PresetRange.DAY);
	        valueMap.put(Integer.valueOf(1), PresetRange.WEEK);
	        valueMap.put(Integer.valueOf(2), PresetRange.ONE_MONTH);
	        valueMap.put(Integer.valueOf(3), PresetRange.THREE_MONTHS);
	        valueMap.put(Integer.valueOf(4), PresetRange.ONE_YEAR);
	        valueMap.put(Integer.valueOf(5), PresetRange.FIVE_YEARS);
		}

		public static PresetRange getPresetRange(int index) {
			return valueMap.get(Integer.valueOf(index));
		}
		
		public static int getIndexForValue(PresetRange presetRange) {
			return indexMap.get(presetRange).intValue();
		}

	}

	/**
	 * Map from range types to radio button view ids.
	 */
	@SuppressLint("UseSparseArrays")
	private static class RangeTypeComponentValueMapper {

		/**
		 * Keys here are view ids rather than positions, so the mapping depends on the ids in the
		 * layout, not on item order.
		 */
		private static final Map<RangeType, Integer> indexMap = new HashMap<RangeType, Integer>();
		private static final Map<Integer, RangeType> valueMap;
		static {
			indexMap.put(RangeType.PRESET, Integer.valueOf(R.id.radio_button_preset));
			indexMap.put(RangeType.CUSTOM, Integer.valueOf(R.id.radio_button_custom));
			valueMap = new HashMap<Integer, RangeType>();
			valueMap.put(Integer.valueOf(R.id.radio_button_preset), RangeType.PRESET);
			valueMap.put(Integer.valueOf(R.id.radio_button_custom), RangeType.CUSTOM);
		}

		/**
		 * Only PRESET and CUSTOM are mapped; the returned id is passed straight to
		 * RadioGroup.check.
		 */
		public static int getComponentId(RangeType rangeType) {
			return indexMap.get(rangeType).intValue();
		}

	}

	/**
	 * The hosting activity must implement this; onSave receives the adjusted configuration only
	 * after it passes validation.
	 */
	public interface GraphConfigurationFragmentHost {
	    void onSave(Configuration configuration);
	}

}
