/*
 * Shows the details of one mortgage charge, fetched from MortgageChargeService using a charge path
 * taken from the fragment arguments. onCreateView reads the path, hides the layout and builds a
 * CHResultReceiver bound to this fragment. onResume attaches that receiver, restores the path
 * saved under TAG when the arguments gave none, and starts a load behind a progress dialog.
 * onReceiveResult stores the returned MortgageChargeDetail and updateUI writes it into the layout,
 * showing optional rows only when their data is present and splitting the transactions so the
 * first gives the filing type and the rest are listed as additional ones. onPause detaches the
 * receiver, hides the dialog and saves the path.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.MortgageChargeDetail;
import uk.gov.renrenex.android.domain.MortgageChargeTransaction;
import uk.gov.renrenex.android.service.MortgageChargeService;

/**
 * A {@link CHFragment} subclass that displays details of an individual mortgage charge.
 *
 */
public class MortgageChargeFragment extends CHFragment
	implements CHResultReceiver.Receiver {
		
	/** The tag used to identify this fragment. */
	public static final String TAG = "Mortgage Charge";
	
	/** The url used to identify this fragment. */
	public static final String TAG_URL = "mortgage-detail";

	/** The name of the mortgage charge path key of the intent extras. */
	public static final String INTENT_MORTGAGE_CHARGE_PATH = "mortgageChargePath";
	
	/**
	 * Sent as the charge path extra of each request; comes from the arguments, or from saved state
	 * when that left it null.
	 */
	private String mortgageChargePath;
	/**
	 * Passed to the service in every request; it points back to this fragment only between
	 * onResume and onPause.
	 */
	private CHResultReceiver resultReceiver;
	/**
	 * The last successful result; every field filled by updateUI and its helpers is read from it.
	 */
	private MortgageChargeDetail mortgageChargeDetail;
	
	/**
	 * The click listener for the retry dialog popup.
	 */
	private final DialogInterface.OnClickListener retryListener =
			new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, 
				final int which) {
			// Runs from the retry dialog's button and repeats the request with the current path
			// and receiver.
			loadMortgageChargeDetail();
		}
	};
	
    @Override
    public View onCreateView(final LayoutInflater inflater, 
    		final ViewGroup container, final Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	final View view = inflater.inflate(R.layout.mortgage_detail_fragment, container, false);
    	// Stays hidden until updateUI makes the mortgage_detail_fragment view visible after a
    	// successful result.
    	view.setVisibility(View.INVISIBLE);
    	extractParametersFromArguments();
    	// The receiver has to exist before onResume calls setReceiver on it and
    	// loadMortgageChargeDetail puts it in the intent.
    	createResultReceiver();
    	return view;
    }
    
    private void createResultReceiver() {
	    // new Handler() binds to the UI thread's looper, since onCreateView runs there; it goes to
	    // the receiver together with this fragment.
	    final Handler handler = new Handler();
	    this.resultReceiver = new CHResultReceiver(handler, this);
	}
    
    private void extractParametersFromArguments() {
    	// Bundle.getString gives null when the key is absent, and onResume then falls back to
    	// saved state.
    	this.mortgageChargePath = getArguments().getString(INTENT_MORTGAGE_CHARGE_PATH);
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
     * Builds an explicit intent for MortgageChargeService with the detail action, the charge path
     * and the receiver, shows the progress dialog and starts the service; the answer arrives later
     * in onReceiveResult.
     */
    private void loadMortgageChargeDetail() {
    	final Activity activity = getActivity();
    	final Intent intent = new Intent(activity, MortgageChargeService.class);
    	intent.setAction(MortgageChargeService.ACTION_GET_DETAIL);
    	// INTENT_MORTGAGE_CHARGE_PATH names only the argument key, not this extra.
    	intent.putExtra(MortgageChargeService.INTENT_KEY_CHARGE_PATH, mortgageChargePath);
    	intent.putExtra(MortgageChargeService.INTENT_KEY_RESULT_RECEIVER, this.resultReceiver);
    	showProgressDialog();
    	activity.startService(intent);
    }
    
    @Override
    public void onReceiveResult(final int resultCode, 
    		final Bundle resultData) {
    	hideProgressDialog();
		// Success carries a single MortgageChargeDetail. Each failure code opens a retry dialog
		// that calls loadMortgageChargeDetail again. Any other code only hides the progress dialog.
		switch (resultCode) {
			case MortgageChargeService.RESULT_CODE_SUCCESS:
				this.mortgageChargeDetail = (MortgageChargeDetail) 
					resultData.getSerializable(MortgageChargeService.SEARCH_RESULT_BUNDLE_KEY);
				updateUI();
				break;
			case MortgageChargeService.RESULT_CODE_NETWORK_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error), 
						getString(R.string.network_unavailable), this.retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_WEBSERVICE_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
						getString(R.string.there_was_a_problem_loading_the_data),
						this.retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_TIMEOUT_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
				getString(R.string.timeout_message),
				this.retryListener);
				break;
			case MortgageChargeService.RESULT_CODE_MAPPING_FAILURE:
				displayRetryAlertDialog(getString(R.string.network_error),
					getString(R.string.there_was_a_problem_loading_the_data),
					this.retryListener);
				break;
		} 
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	hideProgressDialog();
		// A load still running reports to no one; onResume attaches the receiver and loads again.
		this.resultReceiver.setReceiver(null);
		saveFragmentState(TAG, storeStateBundle());
    }
        
    @Override
	public Bundle storeStateBundle() {
		final Bundle bundle = new Bundle();
		// Stored with putSerializable and read back with getString under the same key by
		// restoreMortgageChargePath.
		bundle.putSerializable(MortgageChargeService.MORTGAGE_CHARGE_BUNDLE_KEY, this.mortgageChargePath);
		return bundle;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		// Reattached before the load below so its answer reaches onReceiveResult.
		this.resultReceiver.setReceiver(this);
		if (this.mortgageChargePath == null) {
			restoreMortgageChargePath();
		}
		// The charge is fetched again on every resume, which is why the helpers clear their rows
		// before adding new ones.
		loadMortgageChargeDetail();
	}
    
    private void restoreMortgageChargePath() {
		// With no saved state the bundle is null and the path stays null for the request that
		// follows.
		final Bundle bundle = getFragmentState(TAG);
		if (bundle != null) {
			this.mortgageChargePath = bundle.getString(MortgageChargeService.MORTGAGE_CHARGE_BUNDLE_KEY);
		}
	}
    
	/**
	 * Runs only after a successful result, once the view exists; each optional date row is filled
	 * and shown when its date is non-null and set to GONE otherwise, so no empty row appears.
	 */
	private void updateUI() {
		
		TextView field = (TextView) getView().findViewById(
				R.id.mortgage_detail_classification_desc_text);
    	field.setText(mortgageChargeDetail.getClassificationDescription());
    	
    	field = (TextView) getView().findViewById(
				R.id.mortgage_detail_created_date_text);
    	View layout = getView().findViewById(
				R.id.mortgage_detail_created_date_layout);
    	if (mortgageChargeDetail.getCreatedOnDate() != null) {
			field.setText(Constants.LONG_DATE_FORMAT.format(mortgageChargeDetail.getCreatedOnDate()));
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
    	
    	field = (TextView) getView().findViewById(
				R.id.mortgage_detail_delivered_date_text);
    	layout = getView().findViewById(
				R.id.mortgage_detail_delivered_date_layout);
    	if (mortgageChargeDetail.getDeliveredOnDate() != null) {
			field.setText(Constants.LONG_DATE_FORMAT.format(mortgageChargeDetail.getDeliveredOnDate()));
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
    	
    	field = (TextView) getView().findViewById(
				R.id.mortgage_detail_status_text);
		final TextView statusLabel = (TextView) getView().findViewById(
    			R.id.mortgage_detail_status_on_text);
		final TextView statusDate = (TextView) getView().findViewById(
    			R.id.mortgage_detail_status_date_text);	
		// The satisfied date is filled in only when the status equals the status_satisfied string
		// resource exactly; any other status hides both the "on" label and the date.
		final String status = mortgageChargeDetail.getStatus();
		field.setText(mortgageChargeDetail.getStatus());
		if (getActivity().getString(R.string.status_satisfied).equals(status)) {
			statusDate.setText(Constants.LONG_DATE_FORMAT
					.format(mortgageChargeDetail.getSatisfiedOnDate()));
		} else {
			statusLabel.setVisibility(View.GONE);
			statusDate.setVisibility(View.GONE);
		}
		
		addPersonsEntitledEntries();
		
		field = (TextView) getView().findViewById(
    			R.id.mortgage_detail_filing_type_text);
		// The filing type comes from the first transaction only; a null or empty transaction list
		// hides the field instead.
		if (mortgageChargeDetail.getTransactions() != null 
				&& mortgageChargeDetail.getTransactions().size() > 0) { 
			field.setText(mortgageChargeDetail.getTransactions().get(0).getFilingType());
		} else {
			field.setVisibility(View.GONE);
		}
    	
    	field = (TextView) getView().findViewById(
    			R.id.mortgage_detail_amount_secured_text);
    	field.setText(mortgageChargeDetail.getAmountSecuredDescription());
    	
    	field = (TextView) getView().findViewById(R.id.mortgage_detail_short_particulars_text);
    	field.setText(mortgageChargeDetail.getShortParticularsDescription());
    	
        // Transactions after the first are listed separately, since the first already gave the
        // filing type above.
        addAdditionalTransactionEntries();
		
		getView().findViewById(R.id.mortgage_detail_fragment).setVisibility(View.VISIBLE);
	}
	
	private void addPersonsEntitledEntries() {
		final List<String> personsEntitled = mortgageChargeDetail.getPersonsEntitledNames();
		final LinearLayout layout = (LinearLayout) getView()
				.findViewById(R.id.mortgage_detail_persons_entitled_linear_layout);
		// Each name gets its own inflated simple_list_item row. The rows replace those shown
		// before, since every resume loads the charge again.
		layout.removeAllViews();
		for (String entry : personsEntitled) {
			// Rows are inflated with a null parent, so the row layout's own root layout parameters
			// are dropped and the LinearLayout applies its defaults when addView is called.
			final LayoutInflater vi = (LayoutInflater)getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = vi.inflate(R.layout.simple_list_item, null);
			final TextView text = (TextView) view.findViewById(R.id.simple_list_item_text);
			text.setText(entry);
			layout.addView(view);
		}
    }
	
	/**
	 * Needs at least two transactions because the first is shown as the filing type; with four,
	 * for example, indices 1 to 3 are listed by filing type, and with fewer only the label is
	 * hidden.
	 */
	private void addAdditionalTransactionEntries() {
		final TextView label = (TextView) getView()
				.findViewById(R.id.mortgage_detail_additional_txns_label);
		final List<MortgageChargeTransaction> transactions = mortgageChargeDetail.getTransactions();
		if (transactions != null && transactions.size() >= 2) {
			final List<MortgageChargeTransaction> additionalTransactions =
					transactions.subList(1, transactions.size());
			final LinearLayout layout = (LinearLayout) getView()
					.findViewById(R.id.mortgage_detail_additional_txns_linear_layout);
			// Removes rows left by an earlier load before adding this load's rows.
			layout.removeAllViews();
			for (MortgageChargeTransaction entry : additionalTransactions) {
				final LayoutInflater vi = (LayoutInflater)getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = vi.inflate(R.layout.simple_list_item, null);
				final TextView text = (TextView) view.findViewById(R.id.simple_list_item_text);
				text.setText(entry.getFilingType());
				layout.addView(view);
			}
		} else {
			label.setVisibility(View.GONE);
		}
	}
}
