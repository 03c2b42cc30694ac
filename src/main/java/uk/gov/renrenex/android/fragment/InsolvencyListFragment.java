/*
 * Shows a company's insolvency cases by asking InsolvencyCaseService for them and listing what it
 * returns. onCreateView reads the company number from the arguments, keeps the layout hidden and
 * builds a CHResultReceiver bound to this fragment. onResume attaches that receiver, falls back to
 * the company number saved under TAG when the arguments gave none, and starts a load behind a
 * progress dialog. The service answers through onReceiveResult, which on success stores the list,
 * fills the label and the ListView and shows the list layout. onPause detaches the receiver, hides
 * the dialog and saves the company number, and a tapped row hands its case to the host activity
 * set in onAttach.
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
import android.widget.TextView;

import java.util.List;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.service.InsolvencyCaseService;

/**
 * A {@link CHFragment} subclass that displays the list of insolvency cases for a company.
 *
 */
public class InsolvencyListFragment extends CHFragment 
	implements CHResultReceiver.Receiver {
	
	/** The tag used to identify this fragment. */
	public static final String TAG = "Insolvency List";
	
	/** The url used to identify this fragment. */
	public static final String TAG_URL = "insolvency-list";
	
	/** The name of the company number key of the intent extras. */
	public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";
	
	/**
	 * Company whose cases are requested; set from the arguments in onCreateView, or from state
	 * saved under TAG when the arguments left it null.
	 */
	private String companyNumber;
	/**
	 * Passed to the service in every request; it points back to this fragment only between
	 * onResume and onPause.
	 */
	private CHResultReceiver companyDetailsResultReceiver;
	/**
	 * Replaced by each successful result; the adapter built in addInsolvencyListEntries reads this
	 * same list.
	 */
	private List<InsolvencyCase> insolvencyCases;
	/**
	 * Activity captured in onAttach; row clicks report the chosen case to it.
	 */
	private InsolvencyListFragmentHost host;
	/**
	 * Found once in onCreateView and given a new adapter after each successful load.
	 */
	private ListView insolvencyListView;

	/**
	 * The click listener for the retry dialog popup.
	 */
	private final DialogInterface.OnClickListener retryListener =
			new DialogInterface.OnClickListener() {
		// Runs from the retry dialog's button and sends the same request again with the current
		// company number and receiver.
		public void onClick(final DialogInterface dialog, 
				final int which) {
			loadInsolvencyList();
		}
	};
	
    @Override
    public View onCreateView(final LayoutInflater inflater, 
    		final ViewGroup container, final Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	final View view = inflater.inflate(R.layout.insolvency_list_fragment, container, false);
    	insolvencyListView = (ListView) view.findViewById(R.id.insolvency_list_scroll_view);
    	// Stays hidden until a successful result, when updateUI makes the insolvency_list_layout
    	// view visible.
    	view.setVisibility(View.INVISIBLE);
    	extractParametersFromArguments();
    	// The receiver must exist before onResume calls setReceiver on it and before
    	// loadInsolvencyList puts it in the intent.
    	createResultReceiver();
    	return view;
    }

    private void extractParametersFromArguments() {
    	// Bundle.getString gives null when the key is absent, and onResume then looks for a saved
    	// company number instead.
    	this.companyNumber = getArguments().getString(INTENT_KEY_COMPANY_NUMBER);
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
     * Builds an explicit intent for InsolvencyCaseService carrying the get-case action, the
     * company number and the result receiver, shows the progress dialog, then starts the service;
     * the answer arrives later in onReceiveResult.
     */
    private void loadInsolvencyList() {
    	final Activity activity = getActivity();
    	final Intent intent = new Intent(activity, InsolvencyCaseService.class);
    	intent.setAction(InsolvencyCaseService.ACTION_GET_INSOLVENCY_CASE);
    	intent.putExtra(InsolvencyCaseService.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
    	intent.putExtra(InsolvencyCaseService.INTENT_KEY_RESULT_RECEIVER, this.companyDetailsResultReceiver);
    	showProgressDialog();
    	activity.startService(intent);
    }
    
    @Override
    public void onAttach(final Activity activity) {
    	super.onAttach(activity);
        // Row clicks call host directly, so an activity without the host interface is rejected
        // here with a ClassCastException rather than failing on the first tap.
        if (activity instanceof InsolvencyListFragmentHost) {
            this.host = (InsolvencyListFragmentHost) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement InsolvencyListFragmentHost");
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Clears the receiver's target so a result for a request still running is not handled by
    	// this paused fragment; onResume sets it again and reloads.
    	companyDetailsResultReceiver.setReceiver(null);
    	hideProgressDialog();
		// Only the company number is saved, under TAG, which is where restoreCompanyNumber looks
		// for it.
		saveFragmentState(TAG, storeStateBundle());
    }
    
    @Override
	public Bundle storeStateBundle() {
		final Bundle bundle = new Bundle();
		// Stored with putSerializable but read back with getString under the same key in
		// restoreCompanyNumber.
		bundle.putSerializable(InsolvencyCaseService.INSOLVENCY_COMPANY_BUNDLE_KEY, this.companyNumber);
		return bundle;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		// Reattached before the load below so that the answer to that request reaches
		// onReceiveResult.
		companyDetailsResultReceiver.setReceiver(this);
		if (this.companyNumber == null) {
			restoreCompanyNumber();
		}
		// The list is fetched again on every resume, not only the first, so returning to this
		// screen always shows fresh data.
		loadInsolvencyList();
	}
    
    private void restoreCompanyNumber() {
		// With no saved state the bundle is null, companyNumber stays null and the request below
		// is sent with a null company number.
		final Bundle bundle = getFragmentState(TAG);
		if (bundle != null) {
			this.companyNumber = bundle.getString(InsolvencyCaseService.INSOLVENCY_COMPANY_BUNDLE_KEY);
		}
	}
    
    /**
     * Runs only after a successful result, once the view exists; three cases, for example, give
     * the label "3 Insolvency Cases".
     */
    private void updateUI() {
    	((TextView) getView().findViewById(R.id.insolvency_list_label))
    		.setText(String.format("%d Insolvency Cases", this.insolvencyCases.size()));
    	addInsolvencyListEntries();
    	getView().findViewById(R.id.insolvency_list_layout).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onReceiveResult(final int resultCode, 
    		final Bundle resultData) {
    	hideProgressDialog();
		// Success carries the case list. Each failure code opens a retry dialog whose button
		// calls loadInsolvencyList again. Any other code is ignored: the
		// progress dialog is hidden and the view stays invisible.
		switch (resultCode) {
			case InsolvencyCaseService.RESULT_CODE_SUCCESS:
				// The service stores the list as a Serializable, so the element type cannot be
				// checked and the cast is unchecked.
				@SuppressWarnings("unchecked")
				final List<InsolvencyCase> cases = (List<InsolvencyCase>) 
					resultData.getSerializable(InsolvencyCaseService.SEARCH_RESULT_BUNDLE_KEY);
				this.insolvencyCases = cases;
				updateUI();
				break;
			case InsolvencyCaseService.RESULT_CODE_NETWORK_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error), 
						getString(R.string.network_unavailable), retryListener);
				break;
			case InsolvencyCaseService.RESULT_CODE_WEBSERVICE_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
						getString(R.string.there_was_a_problem_loading_the_data),
						retryListener);
				break;
			case InsolvencyCaseService.RESULT_CODE_TIMEOUT_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
				getString(R.string.timeout_message),
				retryListener);
				break;
			case InsolvencyCaseService.RESULT_CODE_MAPPING_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
					getString(R.string.there_was_a_problem_loading_the_data),
					retryListener);
				break;
		} 
	}
    
	/**
	 * new Handler() binds to the looper of the calling thread, the UI thread here since
	 * onCreateView runs on it; it goes to the receiver together with this fragment.
	 */
	private void createResultReceiver() {
	    final Handler handler = new Handler();
	    this.companyDetailsResultReceiver = new CHResultReceiver(handler, this);
	}
	
	/**
	 * A new adapter is built on each successful load; the insolvency_date_item id only reaches the
	 * base ArrayAdapter, since getView inflates insolvency_list_item itself.
	 */
	private void addInsolvencyListEntries() {
    	final InsolvencyListAdapter adapter = new InsolvencyListAdapter(getView()
    			.getContext(), R.layout.insolvency_date_item, this.insolvencyCases);
    	this.insolvencyListView.setAdapter(adapter);
    	registerItemClickListener(this.insolvencyListView, adapter);
    }
	
	/**
	 * The tapped position is looked up through the adapter and the whole InsolvencyCase, not just
	 * its number, is passed to the host.
	 */
	private void registerItemClickListener(final ListView listView, 
			final InsolvencyListAdapter adapter) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
			final InsolvencyCase insolvencyCase = adapter.getItem(position);
			host.onSelectInsolvency(insolvencyCase);
	    }
	  });
	}
	
	/** 
	 * The Adapter used for holding and displaying the list of insolvency cases.
	 *
	 */
	public class InsolvencyListAdapter extends ArrayAdapter<InsolvencyCase> {
		/**
		 * The same list handed to the superclass; getView reads entries from it by position.
		 */
		private List<InsolvencyCase> entries;

		/**
		 * Constructs a new {@link InsolvencyListAdapter}.
		 * @param context The context to use.
		 * @param textViewResourceId A resource identifier of a layout file containing a
		 *    TextView to use when instantiating views.
		 * @param entries Each element is an InsolvencyCase.
		 */
		public InsolvencyListAdapter(final Context context, 
				final int textViewResourceId, 
				final List<InsolvencyCase> entries) {
			super(context, textViewResourceId, entries);
			this.entries = entries;
		}
		
		/**
		 * Reuses convertView when the ListView offers a recycled row and inflates
		 * insolvency_list_item only for new rows; both text fields are then rewritten, so a
		 * recycled row shows the entry at position, for example number 42 becomes "Case number
		 * 42".
		 */
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final LayoutInflater vi = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.insolvency_list_item, null);
			}
			
			final InsolvencyCase entry = entries.get(position);
			final TextView numberText = (TextView) view.findViewById(R.id.insolvency_list_number_text);
			numberText.setText(String.format("Case number %d", entry.getNumber()));
			
			final TextView typeText = (TextView) view.findViewById(R.id.insolvency_list_type_text);
			typeText.setText(String.format(entry.getType()));
			
				
			return view;
		}
	}
	
	/**
	 * The *Host interface that {@link InsolvencyListFragment} expects to communicate with.
	 *
	 */
	public interface InsolvencyListFragmentHost {
		
		/**
		 * Event handler for when an insolvency case is selected.
		 * @param caseNumber The insolvency case selected.
		 */
		public void onSelectInsolvency(final InsolvencyCase caseNumber);
	}
}
