/*
 * Shows one insolvency case taken from the fragment arguments: its number and type, a list of its
 * dates, a card per practitioner with address, and a button to the related charge. The view starts
 * invisible; each onResume runs updateUI, which fills every part, hides the button when there is
 * no charge link, and then makes insolvency_fragment visible. The host must implement
 * MortgageListFragment.MortgageListFragmentHost, and the button passes the case's charge link to
 * its onSelectMortgage. onPause saves the case to fragment state under the arguments key.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Constants;
import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.domain.InsolvencyDate;
import uk.gov.renrenex.android.domain.InsolvencyPractitioner;
import uk.gov.renrenex.android.domain.RegisteredAddress;

public class InsolvencyCaseFragment extends CHFragment {
	public static final String INTENT_KEY_INSOLVENCY_CASE = "insolvencyCase";

	public static final String TAG_URL = "insolvency-case";

	public static final String TAG = "Insolvency Case";

	/**
	 * The charge button calls this host's onSelectMortgage with the case's charge link.
	 */
	private MortgageListFragment.MortgageListFragmentHost host;
	private InsolvencyCase insolvencyCase;
	private Button showChargeButton;
	private ListView dateListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.insolvency_case_fragment, container, false);

		bindLayoutComponents(view);
		registerItemClickListener();
		// Bound here and reused by each updateUI, which replaces its adapter.
		dateListView = (ListView) view.findViewById(R.id.inslvncy_date_scroll_view);

		// Kept hidden until updateUI has filled the fields and shown insolvency_fragment.
		view.setVisibility(View.INVISIBLE);

		extractParametersFromArguments();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The instanceof check gives a message naming the activity instead of a bare cast failure.
		if (!(activity instanceof MortgageListFragment.MortgageListFragmentHost)) {
			throw new ClassCastException(activity.toString() + " must implement MortgageListFragmentHost");
		}

		host = (MortgageListFragment.MortgageListFragmentHost) activity;
	}

	private void extractParametersFromArguments() {
		final Bundle arguments = getArguments();
		// The arguments must hold the case under this key, since every part of updateUI reads it.
		insolvencyCase = (InsolvencyCase) arguments.getSerializable(INTENT_KEY_INSOLVENCY_CASE);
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
	public void onPause() {
		super.onPause();
		hideProgressDialog();
		saveFragmentState(TAG, storeStateBundle());
	}

	@Override
	public Bundle storeStateBundle() {
		Bundle bundle = new Bundle();
		// Stored under the same key the arguments use.
		bundle.putSerializable(INTENT_KEY_INSOLVENCY_CASE, insolvencyCase);
		return bundle;
	}

	@Override
	public void onResume() {
		super.onResume();
		sendAnalytics(TAG, TAG_URL);
		// The case comes from the arguments, which a recreated fragment keeps too.
		updateUI();
	}

	private void bindLayoutComponents(View view) {
		showChargeButton = (Button) view.findViewById(R.id.view_charge_button);
	}

	private void updateUI() {
		updateNumberField();
		addDateTypeEntries();
		addInsolvencyPractitionerEntries();
		View showChargeButton = getView().findViewById(R.id.view_charge_button);
		// The button is removed from layout only when the case has no charge link.
		if (insolvencyCase.getChargeLink() == null) {
			showChargeButton.setVisibility(View.GONE);
		}
		getView().findViewById(R.id.insolvency_fragment).setVisibility(View.VISIBLE);
	}

	private void updateNumberField() {
		TextView numberField = (TextView) getView().findViewById(R.id.inslvncy_number_text);
		TextView typeField = (TextView) getView().findViewById(R.id.inslvncy_type_text);
		// For example, case number 3 gives "Insolvency Case 3"; %d needs an integer type.
		numberField.setText(String.format("Insolvency Case %d", insolvencyCase.getNumber()));
		typeField.setText(insolvencyCase.getType());
	}

	private void addDateTypeEntries() {
		List<InsolvencyDate> dateTypes = insolvencyCase.getDates();
		InsolvencyDateListAdapter adapter = new InsolvencyDateListAdapter(getView().getContext(), R.layout.insolvency_date_item, dateTypes);
		dateListView.setAdapter(adapter);
	}

	private void addInsolvencyPractitionerEntries() {
		List<InsolvencyPractitioner> practitioners = insolvencyCase.getPractitioners();
		LinearLayout ipLayout = (LinearLayout) getView().findViewById(R.id.inslvncy_practitioner_layout);

		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The rows replace those of an earlier resume.
		ipLayout.removeAllViews();
		for (InsolvencyPractitioner entry : practitioners) {
			// Each practitioner gets a freshly inflated card, so no hidden field carries over from
			// an earlier card.
			View view = vi.inflate(R.layout.insolvency_practitioner_item, null);
			((TextView) view.findViewById(R.id.ip_name_text)).setText(entry.getName());
			((TextView) view.findViewById(R.id.ip_role_text)).setText(entry.getRole());
			Date appointedOnDate = entry.getAppointedOnDate();
			// A missing appointment or cessation date leaves that field as the layout defines it.
			if (appointedOnDate != null) {
				String appDate = Constants.LONG_DATE_FORMAT.format(appointedOnDate);
				((TextView) view.findViewById(R.id.ip_appt_date_text)).setText(appDate);
			}
			Date ceasedDate = entry.getCeasedToActOnDate();
			if (ceasedDate != null) {
				String ceaseDate = Constants.LONG_DATE_FORMAT.format(ceasedDate);
				((TextView) view.findViewById(R.id.ip_cease_date_text)).setText(ceaseDate);
			}
			RegisteredAddress address = entry.getAddress();
			// Each address line is hidden when null or empty, so a card shows only the lines
			// present.
			showOrHide(view, R.id.ip_addr1_text, address.getAddressLine1());
			showOrHide(view, R.id.ip_addr2_text, address.getAddressLine2());
			showOrHide(view, R.id.ip_locality_text, address.getLocality());
			showOrHide(view, R.id.ip_region_text, address.getRegion());
			showOrHide(view, R.id.ip_postcode_text, address.getPostcode());
			showOrHide(view, R.id.ip_country_text, address.getCountry());
			ipLayout.addView(view);
		}
	}

	private void showOrHide(View view, int id, String value) {
		TextView textView = ((TextView) view.findViewById(id));
		// Null and "" are both treated as no value; the view is hidden, never given empty text.
		if (value == null || value.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(value);
		}
	}

	private void registerItemClickListener() {
		showChargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				host.onSelectMortgage(insolvencyCase.getChargeLink());
			}
		});
	}

	/**
	 * One row per insolvency date: its type and its date in Constants.LONG_DATE_FORMAT.
	 */
	public class InsolvencyDateListAdapter extends ArrayAdapter<InsolvencyDate> {
		private List<InsolvencyDate> entries;

		public InsolvencyDateListAdapter(Context context, int textViewResourceId, List<InsolvencyDate> objects) {
			super(context, textViewResourceId, objects);
			this.entries = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused and only a missing one is inflated; both text fields are
			// set every time.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.insolvency_date_item, null);
			}

			InsolvencyDate entry = entries.get(position);

			((TextView) view.findViewById(R.id.insolvency_date_type_text)).setText(entry.getType());
			((TextView) view.findViewById(R.id.insolvency_date_date_text)).setText(Constants.LONG_DATE_FORMAT.format(entry.getDate()));
			return view;
		}
	}

}
