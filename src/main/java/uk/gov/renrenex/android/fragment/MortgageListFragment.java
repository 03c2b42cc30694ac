/*
 * Shows a company's mortgage charges by asking MortgageChargeService for them and listing the
 * result. onCreateView reads the company number from the arguments, hides the layout and builds a
 * CHResultReceiver bound to this fragment. onResume attaches that receiver, restores the company
 * number saved under TAG when the arguments gave none, and starts a load behind a progress dialog.
 * onReceiveResult unwraps the returned MortgageChargeList, fills the label and the ListView and
 * shows the list layout. A tapped row passes only that charge's self link to the host activity set
 * in onAttach, and onPause detaches the receiver, hides the dialog and saves the company number.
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
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.domain.MortgageChargeListItem;
import uk.gov.renrenex.android.service.MortgageChargeService;

/**
 * A {@link CHFragment} subclass that displays the list of mortgage charges for a company.
 *
 */
public class MortgageListFragment extends CHFragment 
	implements CHResultReceiver.Receiver {
	
	/** The tag used to identify this fragment. */
	public static final String TAG = "Mortgage List";
	
	/** The url used to identify this fragment. */
	public static final String TAG_URL = "mortgage-list";
	
	/** The name of the company number key of the intent extras. */
	public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";
	
	/**
	 * Company whose charges are requested; set from the arguments, or from state saved under TAG
	 * when the arguments left it null.
	 */
	private String companyNumber;
	/**
	 * Activity captured in onAttach; row clicks send it the chosen charge's self link.
	 */
	private MortgageListFragmentHost host;
	/**
	 * Passed to the service in every request; it points back to this fragment only between
	 * onResume and onPause.
	 */
	private CHResultReceiver resultReceiver;
	/**
	 * The items of the last successful result; the adapter reads this same list.
	 */
	private List<MortgageChargeListItem> mortgages;
	/**
	 * Found once in onCreateView and given a new adapter after each successful load.
	 */
	private ListView mortgageListView;

	/**
	 * The click listener for the retry dialog popup.
	 */
	private final DialogInterface.OnClickListener retryListener =
			new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, 
				final int which) {
			// Runs from the retry dialog's button and sends the same request again.
			loadMortgageList();
		}
	};
	
    @Override
    public View onCreateView(final LayoutInflater inflater, 
    		final ViewGroup container, final Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	final View view = inflater.inflate(R.layout.mortgage_list_fragment, container, false);
    	this.mortgageListView = (ListView) view.findViewById(R.id.mortgage_list_scroll_view);
    	// Stays hidden until updateUI makes the mortgage_list_layout view visible.
    	view.setVisibility(View.INVISIBLE);
    	extractParametersFromArguments();
    	// The receiver has to exist before onResume attaches it and loadMortgageList puts it in
    	// the intent.
    	createResultReceiver();
    	return view;
    }
    
    private void extractParametersFromArguments() {
    	// Bundle.getString gives null when the key is absent, and onResume then falls back to
    	// saved state.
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
     * Builds an explicit intent for MortgageChargeService with the charge-list action, the company
     * number and the receiver, shows the progress dialog and starts the service; the answer
     * arrives later in onReceiveResult.
     */
    private void loadMortgageList() {
    	final Activity activity = getActivity();
    	final Intent intent = new Intent(activity, MortgageChargeService.class);
    	intent.setAction(MortgageChargeService.ACTION_GET_CHARGES);
    	intent.putExtra(MortgageChargeService.INTENT_KEY_COMPANY_NUMBER, this.companyNumber);
    	intent.putExtra(MortgageChargeService.INTENT_KEY_RESULT_RECEIVER, this.resultReceiver);
    	showProgressDialog();
    	activity.startService(intent);
    }
    
    @Override
    public void onAttach(final Activity activity) {
    	super.onAttach(activity);
        // Row clicks call host directly, so an activity without the host interface is rejected
        // here with a ClassCastException.
        if (activity instanceof MortgageListFragmentHost) {
            this.host = (MortgageListFragmentHost) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement MortgageListFragmentHost");
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Clears the receiver's target so a result for a request still running is not handled
    	// while paused; onResume sets it again and reloads.
    	this.resultReceiver.setReceiver(null);
    	hideProgressDialog();
		saveFragmentState(TAG, storeStateBundle());
    }
    
    @Override
	public Bundle storeStateBundle() {
		final Bundle bundle = new Bundle();
		// Stored with putSerializable and read back with getString under the same key by
		// restoreCompanyNumber.
		bundle.putSerializable(MortgageChargeService.COMPANY_BUNDLE_KEY, this.companyNumber);
		return bundle;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		// Reattached before the load below so its answer reaches onReceiveResult.
		this.resultReceiver.setReceiver(this);
		if (this.companyNumber == null) {
			restoreCompanyNumber();
		}
		// The list is fetched again on every resume, not only the first.
		loadMortgageList();
	}
    
    private void restoreCompanyNumber() {
		// With no saved state the bundle is null and the company number stays null for the
		// request.
		final Bundle bundle = getFragmentState(TAG);
		if (bundle != null) {
			this.companyNumber = bundle.getString(MortgageChargeService.COMPANY_BUNDLE_KEY);
		}
	}
    
    /**
     * Runs only after a successful result; five items, for example, give the label "5 Mortgage
     * Charges".
     */
    private void updateUI() {
    	((TextView) getView().findViewById(R.id.mortgage_list_label))
    		.setText(String.format("%d Mortgage Charges", this.mortgages.size()));
    	addMortgageListEntries();
    	getView().findViewById(R.id.mortgage_list_layout).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onReceiveResult(final int resultCode, 
    		final Bundle resultData) {
    	hideProgressDialog();
		// Success carries a MortgageChargeList wrapper. Failure codes open a
		// retry dialog that calls loadMortgageList again. Other codes only hide the progress
		// dialog.
		switch (resultCode) {
			case MortgageChargeService.RESULT_CODE_SUCCESS:
				final MortgageChargeList mortgages = (MortgageChargeList) 
					resultData.getSerializable(MortgageChargeService.SEARCH_RESULT_BUNDLE_KEY);
				// The service wraps the items in a MortgageChargeList; only its item list is kept
				// and displayed.
				this.mortgages = mortgages.getItems();
				updateUI();
				break;
			case MortgageChargeService.RESULT_CODE_NETWORK_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error), 
						getString(R.string.network_unavailable), retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_WEBSERVICE_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
						getString(R.string.there_was_a_problem_loading_the_data),
						retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_TIMEOUT_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
				getString(R.string.timeout_message),
				this.retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_MAPPING_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
					getString(R.string.there_was_a_problem_loading_the_data),
					retryListener);
				break;
		} 
	}
    
	private void createResultReceiver() {
	    final Handler handler = new Handler();
	    this.resultReceiver = new CHResultReceiver(handler, this);
	}
	
	/**
	 * A new adapter over the current mortgages list is built on each successful load.
	 */
	private void addMortgageListEntries() {
    	final MortgageListAdapter adapter = new MortgageListAdapter(getView()
    			.getContext(), R.layout.mortgage_list_item, this.mortgages);
    	this.mortgageListView.setAdapter(adapter);
    	registerItemClickListener(this.mortgageListView, adapter);
    }
	
	/**
	 * Only the item's self link reaches the host, not the whole MortgageChargeListItem.
	 */
	private void registerItemClickListener(final ListView listView, 
			final MortgageListAdapter adapter) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
			final MortgageChargeListItem mortgage = adapter.getItem(position);
			host.onSelectMortgage(mortgage.getSelfLink());
		  }
	    });
	}
	
	/** 
	 * The Adapter used for holding and displaying the list of mortgage charges.
	 *
	 */
	public class MortgageListAdapter extends ArrayAdapter<MortgageChargeListItem> {
		/**
		 * The same list handed to the superclass; getView reads entries from it by position.
		 */
		private List<MortgageChargeListItem> entries;

		/**
		 * Constructs a new {@link MortgageListAdapter}.
		 * @param context The context to use.
		 * @param textViewResourceId A resource identifier of a layout file containing a
		 *    TextView to use when instantiating views.
		 * @param entries Each element is a MortgageChargeListItem.
		 */
		public MortgageListAdapter(final Context context, 
				final int textViewResourceId, 
				final List<MortgageChargeListItem> entries) {
			super(context, textViewResourceId, entries);
			this.entries = entries;
		}
		
		/**
		 * Reuses convertView when the ListView offers a recycled row and inflates
		 * mortgage_list_item only for new rows; both text fields are rewritten each time, so a
		 * recycled row shows the entry at position.
		 */
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final LayoutInflater vi = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.mortgage_list_item, null);
			}
			
			final MortgageChargeListItem entry = this.entries.get(position);
			final TextView descriptionText = (TextView) view.findViewById(R.id.mortgage_list_number_text);
			descriptionText.setText(entry.getClassificationDescription());
			
			// A satisfied date appends " on " and that date in Constants.LONG_DATE_FORMAT to the
			// status; without one the status is shown alone.
			String statusText = entry.getStatus();
			if (entry.getSatisfiedOnDate() != null) {
				statusText += " on " + Constants.LONG_DATE_FORMAT.format(entry.getSatisfiedOnDate());
			}
			final TextView codeText = (TextView) view.findViewById(R.id.mortgage_list_code_text);
			codeText.setText(statusText);
			
			return view;
		}
	}
	
	/**
	 * The *Host interface that {@link MortgageListFragment} expects to communicate with.
	 *
	 */
	public interface MortgageListFragmentHost {
		
		/**
		 * Event handler for when a mortgage is selected.
		 * @param selfLink The self link of the mortgage charge selected.
		 */
		public void onSelectMortgage(final String selfLink);
	}
}
