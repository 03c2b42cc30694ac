/*
 * Shows a company's filing history as a list filtered by a type spinner, and opens a tapped
 * filing's PDF. Each onResume attaches fresh callbacks to both result receivers and calls
 * loadFilingHistory. That method reuses the history saved in fragment state by onPause, or starts
 * FilingHistoryService with the company number and the filing-history receiver. Success on either
 * path goes through setFilingHistoryDetails, which builds the spinner first and then the list of
 * entries matching filterType. A tapped entry's document URI and filename go to the host, and
 * results on the document-image receiver either download the PDF or show the no-document message.
 * Failures show a retry dialog that repeats the matching request.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.DocumentDetails;
import uk.gov.renrenex.android.domain.FilingHistory;
import uk.gov.renrenex.android.domain.FilingHistoryEntry;
import uk.gov.renrenex.android.service.DocumentImageService;
import uk.gov.renrenex.android.service.FilingHistoryService;
import uk.gov.renrenex.android.utilities.PDFDownloader;

public class FilingHistoryFragment extends CHFragment {
	/**
	 * Implemented by the attached activity, which onAttach enforces; it is called with the
	 * document metadata URI as its first argument and the PDF filename as its second.
	 */
	public interface FilingHistoryFragmentHost {
		void onViewFilingHistoryImageSelected(String date, String documentId);
	}

	public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";

	public static final String TAG_URL = "company-details/filing-history";

	public static final String TAG = "Filing History";

	/**
	 * Filter value meaning no filtering; a freshly built filter list gets it at index 0 when the
	 * history's filter entries lack it.
	 */
	private static final String ALL_TYPES = "All";

	/**
	 * Keys in the saved fragment state, written by storeStateBundle and read back by
	 * setFilingHistoryDetails and restoreFilterType.
	 */
	public static final String BUNDLE_KEY_FILTER_LIST = "filterList";
	public static final String BUNDLE_KEY_FILTER_TYPE = "filterType";

	private FilingHistoryFragmentHost host;
	private CHResultReceiver filingHistoryCHResultReceiver;
	private ListView listView;

	private String companyNumber;
	private FilingHistory filingHistory;
	/**
	 * Null until the first history arrives, then reused so the spinner keeps the same choices
	 * after a pause.
	 */
	private ArrayList<String> filterList;
	/**
	 * Always set by restoreFilterType before the spinner or list is built; getFilteredHistory
	 * compares it exactly against each entry's type.
	 */
	private String filterType;

	private CHResultReceiver documentImageCHResultReceiver;
	/**
	 * The last tapped filing's request, kept so documentRetryListener can send the same one again.
	 */
	private String documentMetadataURI;
	private String documentFilename;

	/**
	 * Reruns loadFilingHistory, which reuses saved state if any exists and otherwise starts the
	 * service again.
	 */
	private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadFilingHistory();
		}
	};

	/**
	 * Retry after a failed document request asks for the tapped filing's document again.
	 */
	private DialogInterface.OnClickListener documentRetryListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			host.onViewFilingHistoryImageSelected(documentMetadataURI, documentFilename);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Runs before any data arrives, so filterType is never null when updateFilterSpinner and
		// getFilteredHistory read it.
		restoreFilterType();
		View view = inflater.inflate(R.layout.filing_history_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.filing_history_scroll_view);

		// Both receivers are built once per view; onPause clears their callbacks and onResume
		// installs new ones.
		filingHistoryCHResultReceiver = new CHResultReceiver(new Handler(), createFilingHistoryResultReceiver());
		documentImageCHResultReceiver = new CHResultReceiver(new Handler(), createDocumentImageResultReceiver());
		registerItemClickListener();

		extractParametersFromArguments();

		return view;
	}

	private CHResultReceiver.Receiver createFilingHistoryResultReceiver() {
		return new CHResultReceiver.Receiver() {
			@Override
			public void onReceiveResult(final int resultCode, final Bundle resultData) {
				// Hides the dialog that loadFilingHistory showed before starting the service,
				// whatever the result code.
				hideProgressDialog();
				switch (resultCode) {
				// Success carries the filing history. Every other code goes to
				// handleServiceResponseCode.
				case FilingHistoryService.RESULT_CODE_SUCCESS:
					setFilingHistoryDetails(resultData);
					break;
				default:
					handleServiceResponseCode(resultCode, retryListener);
					break;
				}
			}
		};
	}

	/**
	 * A PDF is downloaded and opened; a document without a PDF URI gets the no-document message.
	 */
	private CHResultReceiver.Receiver createDocumentImageResultReceiver() {
		return new CHResultReceiver.Receiver() {
			@Override
			public void onReceiveResult(final int resultCode, final Bundle resultData) {
				// Failures reuse the filing-history error handling, but with the document retry
				// listener so retry repeats the document request.
				if (resultCode != DocumentImageService.RESULT_CODE_SUCCESS) {
					handleServiceResponseCode(resultCode, documentRetryListener);
					return;
				}
				DocumentDetails details = resultData.getParcelable(DocumentImageService.DOCUMENT_DETAILS_BUNDLE_KEY);
				if (details.hasPDFUri()) {
					new PDFDownloader(getActivity()).downloadPDF(details.getPdfUri(), details.getFilename());
				} else {
					showNoDocumentMessage();
				}
			}
		};
	}

	/**
	 * A filing with a document asks for it, saved under a name unique to the document.
	 */
	private void registerItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilingHistoryEntry entry = (FilingHistoryEntry) parent.getItemAtPosition(position);
				// An entry with no metadata URI has no document to fetch.
				if (entry.getDocumentMetadataURI() == null) {
					showNoDocumentMessage();
				} else {
					documentMetadataURI = entry.getDocumentMetadataURI();
					// The filename is the document UID plus ".pdf"; for example UID "X1" gives
					// "X1.pdf".
					documentFilename = entry.getDocumentUID() + ".pdf";
					host.onViewFilingHistoryImageSelected(documentMetadataURI, documentFilename);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			host = (FilingHistoryFragmentHost) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FilingHistoryFragmentHost");
		}
	}

	private void restoreFilterType() {
		// Falls back to "All" when no state was saved or the saved bundle lacks the key, which
		// happens when the fragment paused before any history loaded.
		Bundle bundle = getFragmentState(TAG);
		if (bundle != null && bundle.containsKey(BUNDLE_KEY_FILTER_TYPE)) {
			filterType = bundle.getString(BUNDLE_KEY_FILTER_TYPE);
		} else {
			filterType = ALL_TYPES;
		}
	}

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	@Override
	protected String getFragmentTagUrl() {
		return TAG_URL;
	}

	private void extractParametersFromArguments() {
		final Bundle arguments = getArguments();
		companyNumber = arguments.getString(INTENT_KEY_COMPANY_NUMBER);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideProgressDialog();
		// Clears the callbacks on both receivers while paused; onResume sets new ones.
		filingHistoryCHResultReceiver.setReceiver(null);
		documentImageCHResultReceiver.setReceiver(null);
		// The bundle saved here is what restoreFilterType and loadFilingHistory read on the next
		// resume.
		saveFragmentState(TAG, storeStateBundle());
	}

	@Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		filingHistoryCHResultReceiver.setReceiver(createFilingHistoryResultReceiver());
		documentImageCHResultReceiver.setReceiver(createDocumentImageResultReceiver());
		// Runs on every resume; saved state from onPause makes later resumes skip the service
		// call.
		loadFilingHistory();
	}

	@Override
	public Bundle storeStateBundle() {
		final Bundle bundle = new Bundle();
		// All three values are stored only once a history exists; otherwise the bundle is empty,
		// so the next load calls the service and the filter returns to "All".
		if (filingHistory != null) {
			bundle.putParcelable(FilingHistoryService.FILING_HISTORY_BUNDLE_KEY, filingHistory);
			bundle.putString(BUNDLE_KEY_FILTER_TYPE, filterType);
			bundle.putStringArrayList(BUNDLE_KEY_FILTER_LIST, filterList);
		}
		return bundle;
	}

	private void loadFilingHistory() {
		Bundle bundle = getFragmentState(TAG);
		if (bundle != null && bundle.containsKey(FilingHistoryService.FILING_HISTORY_BUNDLE_KEY)) {
			setFilingHistoryDetails(bundle);
		} else {
			final Activity activity = getActivity();
			final Intent intent = new Intent(activity, FilingHistoryService.class);
			intent.putExtra(INTENT_KEY_COMPANY_NUMBER, companyNumber);
			intent.putExtra(FilingHistoryService.INTENT_KEY_RESULT_RECEIVER, filingHistoryCHResultReceiver);
			// Hidden again by the filing-history receiver or by onPause.
			showProgressDialog();
			activity.startService(intent);
		}
	}

	public void setFilingHistoryDetails(Bundle bundle) {
		filingHistory = (FilingHistory) bundle.getParcelable(FilingHistoryService.FILING_HISTORY_BUNDLE_KEY);
		// A bundle without a filter list keeps the current one; if that is still null,
		// updateFilterSpinner builds it from the history.
		if (bundle.containsKey(BUNDLE_KEY_FILTER_LIST)) {
			this.filterList = bundle.getStringArrayList(BUNDLE_KEY_FILTER_LIST);
		}
		// The spinner is set up before the list, and its selection listener rebuilds the list on
		// each choice.
		updateFilterSpinner();
		updateUI();
	}

	private void updateUI() {
		addFilingHistoryEntries();
	}

	private void updateFilterSpinner() {
		Spinner spinner = (Spinner) getView().findViewById(R.id.history_filter_spinner);

		// on initial run filter list data must be extracted from filing history
		// thereafter we use stored filter list
		if (filterList == null) {
			// For example, filter entries ["AA", "CS01"] become ["All", "AA", "CS01"].
			filterList = new ArrayList<String>(filingHistory.getFilterEntries());
			if (!filterList.contains(ALL_TYPES)) {
				filterList.add(0, ALL_TYPES);
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filterList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setSelection(filterList.indexOf(filterType));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the chosen type so it is saved on pause, then rebuilds the list with it.
				String type = parent.getItemAtPosition(position).toString();
				filterType = type;
				updateUI();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
	}

	private void addFilingHistoryEntries() {
		// filter history entries according to selected type
		List<FilingHistoryEntry> entries = getFilteredHistory(filingHistory.getEntries());

		// A new adapter is built for each filter change rather than refiltering the old one.
		FilingHistoryListAdapter adapter = new FilingHistoryListAdapter(getView().getContext(), R.layout.filing_history_item, entries);
		listView.setAdapter(adapter);
	}

	private List<FilingHistoryEntry> getFilteredHistory(List<FilingHistoryEntry> entries) {
		// With "All" the original list is returned as is; otherwise entries with a null type are
		// dropped. For example, filter "AA" over types ["AA", null, "CS01"] keeps one entry.
		if (!filterType.equals(ALL_TYPES)) {
			List<FilingHistoryEntry> filtered = new ArrayList<FilingHistoryEntry>();
			for (FilingHistoryEntry entry: entries) {
				String entryType = entry.getType();
				if (entryType != null && entryType.equals(filterType)) {
					filtered.add(entry);
				}
			}
			entries = filtered;
		}
		return entries;
	}

	private void showNoDocumentMessage() {
		displayAlertDialog(getActivity().getString(R.string.no_document));
	}
	
	/**
	 * Web service and mapping failures show the same message, and all four failures offer retry.
	 * Any other code shows nothing and leaves the list as it was.
	 */
	private void handleServiceResponseCode(int code, DialogInterface.OnClickListener retryListener) {
		switch (code) {
		case FilingHistoryService.RESULT_CODE_NETWORK_FAILURE:
			displayRetryAlertDialog(this.getString(R.string.network_error), this.getString(R.string.network_unavailable), retryListener);
			break;
		case FilingHistoryService.RESULT_CODE_WEBSERVICE_FAILURE:
			displayRetryAlertDialog(this.getString(R.string.network_error), this.getString(R.string.there_was_a_problem_loading_the_data), retryListener);
			break;
		case FilingHistoryService.RESULT_CODE_TIMEOUT_FAILURE:
			displayRetryAlertDialog(this.getString(R.string.network_error), this.getString(R.string.timeout_message), retryListener);
			break;
		case FilingHistoryService.RESULT_CODE_MAPPING_FAILURE:
			displayRetryAlertDialog(this.getString(R.string.network_error), this.getString(R.string.there_was_a_problem_loading_the_data), retryListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Each row shows the date in Constants.DATE_FORMAT, " - " and the type, with the description
	 * below rendered as HTML.
	 */
	public class FilingHistoryListAdapter extends ArrayAdapter<FilingHistoryEntry> {
		private List<FilingHistoryEntry> entries;

		public FilingHistoryListAdapter(Context context, int textViewResourceId, List<FilingHistoryEntry> objects) {
			super(context, textViewResourceId, objects);
			this.entries = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused and only a missing one is inflated, so every field must be
			// set below.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.filing_history_item, null);
			}

			FilingHistoryEntry entry = entries.get(position);

			String dateType = Constants.DATE_FORMAT.format(entry.getDate()) + " - " + entry.getType();

			TextView dateTypeView = (TextView) view.findViewById(R.id.filing_history_date_type);
			dateTypeView.setText(dateType);
			// An empty description clears the text so a recycled row does not show an earlier
			// entry's description.
			if (TextUtils.isEmpty(entry.getDescription())) {
				((TextView) view.findViewById(R.id.filing_history_desc)).setText("");
			} else {
				((TextView) view.findViewById(R.id.filing_history_desc)).setText(Html.fromHtml(entry.getDescription()));
			}

			return view;
		}
	}

	/**
	 * Gives callers the receiver whose successful results download the document's PDF.
	 */
	public CHResultReceiver getDocumentImageCHResultReceiver() {
		return documentImageCHResultReceiver;
	}

}
