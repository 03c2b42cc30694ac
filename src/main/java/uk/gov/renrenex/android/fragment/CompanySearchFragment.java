/*
 * Runs a company search screen. Typing in the search box starts a delayed search through
 * CompanySearchService, and the results come back through a result receiver into a list that three
 * toggle buttons filter by company status. While the box is empty, a recent companies list loaded
 * from the content provider by a cursor loader is shown in place of the results and the filter
 * bar. Choosing a company records it as the current one, saves it as a recent if it came from the
 * search results, and tells the hosting activity, which must implement CompanySearchFragmentHost.
 * The text, results, filter and selected number are saved on pause and restored on resume.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.domain.CompanyStatus;
import uk.gov.renrenex.android.domain.CompanySummary;
import uk.gov.renrenex.android.service.CompanySearchService;

/**
 * Search for companies
 */
public class CompanySearchFragment extends CHFragment implements CHResultReceiver.Receiver, LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG_URL = "company-search";
	/**
	 * TAG is also the key under which storeStateBundle saves the state and reloadDetails reads it
	 * back, and it is sent with TAG_URL to sendAnalytics.
	 */
	public static final String TAG = "Company Search";

	/**
	 * These are keys inside the saved state bundle; the results themselves are stored under the
	 * service's SEARCH_RESULT_BUNDLE_KEY.
	 */
	public static final String EDIT_TEXT_BUNDLE_KEY = "editText";
	public static final String CURRENT_COMPANY_NUMBER_BUNDLE_KEY = "currentCompanyNumber";
	public static final String CURRENT_FILTER_STATE_BUNDLE_KEY = "currentFilterState";

	/**
	 * Holds the unfiltered results of the latest search, while the adapter shows a filtered copy.
	 * storeStateBundle casts it to ArrayList, which holds for the initial value and for lists read
	 * by getParcelableArrayList.
	 */
	private List<CompanySummary> summaries = new ArrayList<>();

	private CompanySearchFragmentHost host;
	private EditText searchText;
	/**
	 * Holds the number of the last chosen company; setCurrentCompanyNumber compares against it to
	 * decide whether saved fragment states are cleared.
	 */
	private String currentCompanyNumber;

	private ArrayAdapter<CompanySummary> adapter;
	private CursorAdapter recentCompanyAdapter;
	private FilterState filterState = FilterState.ALL;

	private ToggleButton allButton;
	private ToggleButton activeButton;
	private ToggleButton dissolvedButton;
	/**
	 * A single instance is both the text watcher and the holder of the last searched text, so
	 * adding and removing the listener must use this same object.
	 */
	private AutoSearch autoSearch = new AutoSearch();
	private ImageView clearRecentsButton;
	private CHResultReceiver companySearchResultReceiver;

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	@Override
	protected String getFragmentTagUrl() {
		return TAG_URL;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.company_search_fragment, container, false);

		// This must run first, because the register steps and setButtonStates that follow use the
		// button and field references it fills in.
		bindLayoutComponents(view);
		registerResetImageListener(view);
		registerItemClickListener(view);
		registerFilterListeners(view);
		registerRecentCompanyAdapter(view);
		registerClearRecents(view);

		// The receiver exists before onResume, which attaches this fragment to it.
		createResultReceiver();

		setButtonStates();

		return view;
	}

	/*
	 * Initialise the screen programmatically
	 */
	private void bindLayoutComponents(View view) {

		searchText = (EditText) view.findViewById(R.id.search_text);
		allButton = (ToggleButton) view.findViewById(R.id.button_all_companies);
		activeButton = (ToggleButton) view.findViewById(R.id.button_active_companies);
		dissolvedButton = (ToggleButton) view.findViewById(R.id.button_dissolved_companies);
		clearRecentsButton = (ImageView) view.findViewById(R.id.recent_image_reset);
	}

	private void registerRecentCompanyAdapter(View view) {
		ListView list = (ListView) view.findViewById(R.id.recent_company_list);

		// Loader id 0 is the only loader; onCreateLoader builds the recent companies query and its
		// results arrive in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);

		// The adapter starts without a cursor; onLoadFinished supplies one.
		recentCompanyAdapter = new RecentCompanyListAdapter(getActivity(), R.layout.company_summary_item, null);
		list.setAdapter(recentCompanyAdapter);
	}

	/**
	 * Create an instance of result receiver that will be passed to the search service.
	 */
	private void createResultReceiver() {
		// new Handler() binds to the looper of the calling thread, here the one running
		// onCreateView, and the receiver is given it for delivering results.
		Handler handler = new Handler();
		companySearchResultReceiver = new CHResultReceiver(handler, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaching the watcher and the receiver keeps either from calling into the fragment while
		// paused; the state saved afterwards is what reloadDetails restores.
		unregisterSearchTextListener();
		companySearchResultReceiver.setReceiver(null);
		hideProgressDialog();
		saveFragmentState(TAG, storeStateBundle());
	}

	@Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		// The watcher is added before reloadDetails restores the text, so the restored text goes
		// through afterTextChanged and sets the list visibility.
		registerSearchTextListener();
		companySearchResultReceiver.setReceiver(this);
		reloadDetails();
	}

	/*
	 * Get references to the FragmentHosts that this fragment assigns listeners to
	 */
	@Override
	public void onAttach(Activity host) {
		super.onAttach(host);
		try {
			// The cast fails as soon as the fragment attaches if the activity lacks the interface,
			// and the rethrown message names that activity.
			this.host = (CompanySearchFragmentHost) host;
		} catch (ClassCastException e) {
			throw new ClassCastException(host.toString() + " must implement CompanySearchFragmentHost");
		}
	}

	/**
	 * A search still waiting for its delay is dropped, since it would start with no activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		autoSearch.cancelTimer();
	}

	public void refreshAdapter() {
		// There is no view before onCreateView or after it is torn down; results arriving then
		// only update summaries.
		if (getView() != null) {
			ListView list = (ListView) getView().findViewById(R.id.company_list);
			List<CompanySummary> filteredSummaries = getFilteredSummaries();
			// Each call builds a new adapter over a fresh filtered list, so the click listener,
			// which reads the adapter field, always indexes the list currently shown.
			adapter = new SummaryListAdapter(getActivity(), R.layout.company_summary_item, filteredSummaries);
			list.setAdapter(adapter);
		}
	}

	private void setButtonStates() {
		// Each button is checked only when it matches filterState.
		allButton.setChecked(FilterState.ALL.equals(filterState));
		activeButton.setChecked(FilterState.ACTIVE.equals(filterState));
		dissolvedButton.setChecked(FilterState.DISSOLVED.equals(filterState));
	}

	private List<CompanySummary> getFilteredSummaries() {
		List<CompanySummary> filtered = new ArrayList<CompanySummary>();

		for (CompanySummary summary : summaries) {
			String statusString = summary.getStatus();
			try {
				// ALL short-circuits before the status is parsed, so it keeps every summary,
				// including one whose status does not parse. For ACTIVE or DISSOLVED, a status
				// that makes parseValue throw IllegalArgumentException drops that summary, so ALL
				// can show rows that neither other filter shows.
				if (filterState.equals(FilterState.ALL) || filterState.contains(CompanyStatus.parseValue(statusString))) {
					filtered.add(summary);
				}
			} catch (IllegalArgumentException e) {
				// ignore
			}
		}

		return filtered;
	}

	private void registerResetImageListener(View view) {

		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.search_fragment);
		ImageView reset = (ImageView) layout.findViewById(R.id.image_reset);

		// Clear the search when the reset image is tapped
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCompanySearch();
			}

		});

	}

	private void reloadDetails() {
		Bundle bundle = getFragmentState(TAG);
		// State is restored only when both the results and the text were saved; storeStateBundle
		// writes them together whenever summaries is not null.
		if (bundle != null && bundle.containsKey(CompanySearchService.SEARCH_RESULT_BUNDLE_KEY) && bundle.containsKey(EDIT_TEXT_BUNDLE_KEY)) {
			String storedEditText = bundle.getString(EDIT_TEXT_BUNDLE_KEY);
			// previousValue is set before the text, so the delayed search triggered by the
			// restored text sees it as already searched and skips it.
			autoSearch.setPreviousValue(storedEditText);
			setSearchText(storedEditText);
			currentCompanyNumber = bundle.getString(CURRENT_COMPANY_NUMBER_BUNDLE_KEY);
			filterState = (FilterState) bundle.getSerializable(CURRENT_FILTER_STATE_BUNDLE_KEY);
			setButtonStates();
			List<CompanySummary> currentSummaries = bundle.getParcelableArrayList(CompanySearchService.SEARCH_RESULT_BUNDLE_KEY);
			setCompanyList(currentSummaries);
		}
	}

	private void performSearch(String searchString) {
		Activity activity = getActivity();

		// The receiver travels in the intent so that the service can report back to
		// onReceiveResult.
		Intent intent = new Intent(activity, CompanySearchService.class);
		intent.setAction(CompanySearchService.SEARCH_ACTION);
		intent.putExtra(CompanySearchService.INTENT_KEY_SEARCH_STRING, searchString);
		intent.putExtra(CompanySearchService.INTENT_KEY_RESULT_RECEIVER, companySearchResultReceiver);
		activity.startService(intent);

	}

	private void performClearRecents() {
		Activity activity = getActivity();

		Intent intent = new Intent(activity, CompanySearchService.class);
		intent.setAction(CompanySearchService.DELETE_RECENTS_ACTION);
		// No local list is cleared here; the recent list changes only when the loader delivers a
		// new cursor.
		intent.putExtra(CompanySearchService.INTENT_KEY_RESULT_RECEIVER, companySearchResultReceiver);
		activity.startService(intent);
	}

	/**
	 * Maps true to VISIBLE and false to GONE, so hidden views take up no space.
	 */
	private int getVisibility(boolean isVisibile) {
		if (isVisibile) {
			return View.VISIBLE;
		}
		return View.GONE;
	}

	private void setViewVisibility(View view, int visible) {
		// Null views are skipped, so callers can pass lookups that found nothing.
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	/**
	 * Renders each result as its name above a line holding its number and status.
	 */
	public class SummaryListAdapter extends ArrayAdapter<CompanySummary> {

		private List<CompanySummary> summaries;

		public SummaryListAdapter(Context context, int textViewResourceId, List<CompanySummary> summaries) {
			super(context, textViewResourceId, summaries);
			this.summaries = summaries;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused, and a new row is inflated only when there is no
			// convertView.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.company_summary_item, null);
			}

			// Indexes the list passed to the constructor, which is the filtered list built by
			// refreshAdapter.
			CompanySummary summary = summaries.get(position);

			TextView tt = (TextView) v.findViewById(R.id.company_summary_name);
			tt.setText(summary.getName());

			// For number 123 and status Active this gives "123 - Active".
			String nameType = summary.getNumber() + " - " + summary.getStatus();

			tt = (TextView) v.findViewById(R.id.company_summary_number_status);
			tt.setText(nameType);

			return v;
		}

	}

	private void resetCompanySearch() {
		// This triggers afterTextChanged, which switches back to the recent list. No search runs
		// for empty text, and the same text typed again is searched again.
		autoSearch.setPreviousValue(null);
		setSearchText("");
		summaries.clear();
		refreshAdapter();
	}

	private void setSearchText(String text) {
		// Looks up the field through getView rather than using the searchText field, so the view
		// must exist.
		EditText searchText = (EditText) getView().findViewById(R.id.search_text);
		if (searchText != null) {
			searchText.setText(text);
		}
	}

	private void registerItemClickListener(View view) {
		ListView list = (ListView) view.findViewById(R.id.company_list);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is the one last set by refreshAdapter, so position indexes the filtered
				// list on screen.
				CompanySummary summary = (CompanySummary) adapter.getItem(position);
				String companyNumber = summary.getNumber();
				setCurrentCompanyNumber(companyNumber);
				// Only picks from the search results are saved as recents; picks from the recent
				// list skip this step.
				addToRecentCompanies(summary);
				host.onCompanySelected(companyNumber);
			}

			private void addToRecentCompanies(CompanySummary summary) {
				Activity activity = getActivity();

				Intent intent = new Intent(activity, CompanySearchService.class);
				intent.setAction(CompanySearchService.SAVE_RECENT_ACTION);
				// No result receiver is put in this intent, so the save sends nothing back to
				// onReceiveResult.
				intent.putExtra(CompanySearchService.INTENT_KEY_RECENT_COMPANY, summary);
				activity.startService(intent);
			}

		});

	}

	private void setCurrentCompanyNumber(String companyNumber) {
		// A different number clears the saved fragment states, while choosing the same company
		// again keeps them.
		if (!companyNumber.equals(currentCompanyNumber)) {
			currentCompanyNumber = companyNumber;
			clearFragmentStates();
		}
	}

	private void registerSearchTextListener() {
		// Paired with the removal in onPause, so the watcher is attached only while the fragment
		// is resumed.
		searchText.addTextChangedListener(autoSearch);
	}

	private void unregisterSearchTextListener() {
		searchText.removeTextChangedListener(autoSearch);
	}

	private void registerClearRecents(View view) {
		clearRecentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performClearRecents();
			}
		});
	}

	private void registerFilterListeners(View view) {
		registerAllButtonListener(view);
		registerActiveButtonListener(view);
		registerDissolvedButtonListener(view);
	}

	private void registerAllButtonListener(View view) {

		// All starts checked, matching the initial ALL value of filterState.
		allButton.setChecked(true);

		allButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes the touch, so the ToggleButton does not flip itself and
				// setButtonStates sets the checks instead. Every touch event, not only a completed
				// tap, runs this handler.
				filterState = FilterState.ALL;
				refreshAdapter();
				setButtonStates();
				return true;
			}

		});
	}

	private void registerActiveButtonListener(View view) {

		activeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Follows the same pattern as the All button, narrowing the list to summaries
				// whose status parses as ACTIVE.
				filterState = FilterState.ACTIVE;
				refreshAdapter();
				setButtonStates();
				return true;
			}

		});
	}

	private void registerDissolvedButtonListener(View view) {

		dissolvedButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Follows the same pattern, narrowing the list to summaries whose status parses as
				// DISSOLVED.
				filterState = FilterState.DISSOLVED;
				refreshAdapter();
				setButtonStates();
				return true;
			}

		});
	}

	/*
	 * Populate list
	 */
	public void setCompanyList(List<CompanySummary> summaries) {
		// A null list, as when a result carries no results key, leaves the current results and
		// adapter untouched.
		if (summaries != null) {
			setSummaries(summaries);
			refreshAdapter();
		}
	}

	/*
	 * Show either the recent company list or the search results with their filters
	 */
	private void changeListVisibility(boolean showRecentCompanyList) {
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.recent_list_layout);
		if (layout != null) {

			// Visibility changes only when the recent list differs from the wanted state, so
			// repeated calls while typing do nothing. Showing the recent list hides the results
			// list and the filter bar, and hiding it shows them.
			if (layout.getVisibility() != getVisibility(showRecentCompanyList)) {

				setViewVisibility(layout, getVisibility(showRecentCompanyList));

				RelativeLayout listLayout = (RelativeLayout) getView().findViewById(R.id.list_layout);
				setViewVisibility(listLayout, getVisibility(!showRecentCompanyList));

				LinearLayout filterLayout = (LinearLayout) getView().findViewById(R.id.filter_layout);
				setViewVisibility(filterLayout, getVisibility(!showRecentCompanyList));
			}

		}
	}

	public void setSummaries(List<CompanySummary> summaries) {
		this.summaries = summaries;
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		hideProgressDialog();

		// Success carries results. Failure codes show a retry dialog, and any other code is ignored.
		// The progress dialog is hidden in every case.
		switch (resultCode) {

		case CompanySearchService.RESULT_CODE_SUCCESS:
			// The new results replace summaries wholesale, and the current filter is applied when
			// the adapter is rebuilt.
			List<CompanySummary> currentSummaries = resultData.getParcelableArrayList(CompanySearchService.SEARCH_RESULT_BUNDLE_KEY);
			setCompanyList(currentSummaries);
			break;

		case CompanySearchService.RESULT_CODE_NETWORK_FAILURE:
			displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.network_unavailable), retryListener);
			break;

		case CompanySearchService.RESULT_CODE_WEBSERVICE_FAILURE:
			displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), retryListener);
			break;

		case CompanySearchService.RESULT_CODE_TIMEOUT_FAILURE:
			displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.timeout_message), retryListener);
			break;

		case CompanySearchService.RESULT_CODE_MAPPING_FAILURE:
			displayRetryAlertDialog(getString(R.string.network_error), getString(R.string.there_was_a_problem_loading_the_data), retryListener);
			break;

		default:
			break;
		}

	}

	/**
	 * Retry searches the current text directly, skipping the viability check, so it repeats the
	 * search even when the text equals previousValue.
	 */
	private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {

			String searchString = getSearchString();
			performSearch(searchString);

		}

	};

	@Override
	protected Bundle storeStateBundle() {
		Bundle bundle = new Bundle();

		// When summaries is null the bundle stays empty and reloadDetails restores nothing.
		if (summaries != null) {
			bundle.putParcelableArrayList(CompanySearchService.SEARCH_RESULT_BUNDLE_KEY, (ArrayList<? extends Parcelable>) summaries);
			bundle.putString(EDIT_TEXT_BUNDLE_KEY, getSearchString());
			bundle.putString(CURRENT_COMPANY_NUMBER_BUNDLE_KEY, currentCompanyNumber);
			bundle.putSerializable(CURRENT_FILTER_STATE_BUNDLE_KEY, filterState);
		}

		return bundle;
	}

	private String getSearchString() {
		Editable editable = searchText.getText();
		String searchString = editable.toString();
		return searchString;
	}

	/**
	 * Clear recents button should only be displayed if the recent list has data.
	 */
	private void manageClearRecentButtonVisibility(int rowCount) {

		// Zero rows hides the recent_list_message layout, and one or more rows shows it.
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.recent_list_message);
		if (layout != null) {
			setViewVisibility(layout, getVisibility(rowCount > 0));
		}
	}

	/**
	 * Loader for the recent companies, newest first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

		// The projection includes _id, which cursor adapters require, and the sort order puts the
		// newest timestamp first.
		String[] projection = new String[] { "_id", "company_name", "company_number", "trading_status" };
		String sortOrder = " timestamp desc";
		return new CursorLoader(getActivity(), CHContentProvider.RECENT_CONTENT_URI, projection, null, null, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

		// swapCursor hands over the new cursor without closing the old one, which the loader
		// manages.
		recentCompanyAdapter.swapCursor(cursor);
		manageClearRecentButtonVisibility(cursor.getCount());

	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Dropping the cursor on reset stops the adapter from reading one that the loader is
		// releasing.
		recentCompanyAdapter.swapCursor(null);
	}

	/**
	 * Adapter for recent company list
	 */
	private class RecentCompanyListAdapter extends ResourceCursorAdapter {

		public RecentCompanyListAdapter(Context context, int layout, Cursor c) {
			// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter register a content observer on its
			// cursor.
			super(context, layout, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.company_summary_item, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Extract properties from cursor
			final String companyName = getCompanyName(cursor);
			final String companyNumber = getCompanyNumber(cursor);

			// Populate fields with extracted properties
			setCompany(view, companyName, companyNumber);

			// Each bind sets a fresh listener, so a recycled row reports the company number of the
			// record now bound to it.
			registerItemClickListener(view, companyNumber);

		}

		private String getCompanyName(Cursor cursor) {
			// Columns are found by name, so they must appear in the projection built in
			// onCreateLoader.
			int position = cursor.getColumnIndex("company_name");
			return cursor.getString(position);
		}

		private String getCompanyNumber(Cursor cursor) {
			int position = cursor.getColumnIndex("company_number");
			return cursor.getString(position);
		}

		private void setCompany(View view, String companyName, String companyNumber) {
			TextView tt = (TextView) view.findViewById(R.id.company_summary_name);
			tt.setText(companyName);

			tt = (TextView) view.findViewById(R.id.company_summary_number_status);
			tt.setText(companyNumber);
		}

		private void registerItemClickListener(View view, final String companyNumber) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Recent picks update the current number and notify the host, but they are not
					// saved again as recents.
					setCurrentCompanyNumber(companyNumber);
					host.onCompanySelected(companyNumber);
				}
			});
		}

	}

	/**
	 * Listens for changes in the search text field and triggers a new search once a suitable delay has elapsed
	 */
	private class AutoSearch implements TextWatcher {

		/**
		 * The delay is in milliseconds after the last edit. The length check is strict, so a
		 * search needs at least two characters.
		 */
		private static final int TIMER_DELAY = 1000;
		private static final int THRESHOLD_LENGTH = 1;
		private Timer timer;

		/**
		 * Holds the last text searched or restored, and equal text is not searched again; null
		 * means nothing has been searched yet.
		 */
		private String previousValue;

		public void setPreviousValue(String previousValue) {
			this.previousValue = previousValue;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Empty text shows the recent list and any text shows the results and filters, before
			// the delayed search runs.
			changeListVisibility(editable.length() == 0);

			// Each edit restarts the delay: typing "ab" quickly cancels the timer started by "a",
			// and only "ab" is checked one second after the last key.
			if (timer == null) {
				startTimer();
			} else {
				resetTimer();
			}
		}

		private void startTimer() {
			timer = new Timer();
			// The task runs on the Timer's own thread, which reads the text and starts the
			// service, and each startTimer creates a new Timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					String searchString = getSearchString();
					if (searchStringViable(searchString)) {
						// previousValue is updated before the service starts, so a later timer
						// firing on the same text does nothing.
						setPreviousValue(searchString);
						performSearch(searchString);
					}
				}
			}, TIMER_DELAY);
		}

		/**
		 * If the text is changed by the user, the timer should start again.
		 */
		private void resetTimer() {
			cancelTimer();
			startTimer();
		}

		private void cancelTimer() {
			// timer stays non-null after it is cancelled, so the next edit goes through
			// resetTimer, which starts a new Timer.
			if (timer != null) {
				timer.cancel();
			}
		}

		private boolean searchStringViable(String searchString) {
			// For "a" the length 1 is not greater than 1, so no search runs; "ab" runs unless it
			// equals previousValue.
			return !searchString.isEmpty() && !searchString.equals(previousValue) && searchString.length() > THRESHOLD_LENGTH;
		}

	}

	private enum FilterState implements Serializable {

		/**
		 * ALL lists both statuses, but getFilteredSummaries checks for ALL by equality and never
		 * reads its members.
		 */
		ALL(CompanyStatus.ACTIVE, CompanyStatus.DISSOLVED),
		ACTIVE(CompanyStatus.ACTIVE),
		DISSOLVED(CompanyStatus.DISSOLVED);

		private Set<CompanyStatus> members = new HashSet<CompanyStatus>();

		private FilterState(CompanyStatus... members) {
			Collections.addAll(this.members, members);

		}

		/**
		 * This is reached only for the ACTIVE and DISSOLVED filters.
		 */
		public boolean contains(CompanyStatus status) {
			return members.contains(status);
		}

	}

	/*
	 * FragmentHost for this fragment. Container Activities must implement this interface.
	 */
	public interface CompanySearchFragmentHost {
		/**
		 * Called with the chosen company number from both the results list and the recent list.
		 */
		void onCompanySelected(String companyNumber);
	}

}
