package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.CHFragmentActivity;
import uk.gov.renrenex.android.application.CHApplication;
import uk.gov.renrenex.android.service.ParameterService;

public class InfoFragment extends CHFragment {
	/**
	 * Implemented by the attached activity, which onAttach enforces; called when the feedback
	 * button is tapped.
	 */
	public interface OnFeedbackSelectedListener {
		void onFeedbackSelectedSelected();
	}

	public static final String TAG = "Info";
	public static final String TAG_URL = "info";
	
	private OnFeedbackSelectedListener onFeedbackSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.info_fragment, container, false);

		registerAnalyticsButtonListener(view);
		registerFeedbackButtonListener(view);
		setScrollBarsForTermsAndConditions(view);

		displayTermsAndConditionsText(view);
		
		return view;
	}

	private void displayTermsAndConditionsText(View view) {
		// Format the Terms & Conditions text with the analytics feedback text, and display it.
		TextView termsTextView = (TextView) view.findViewById(R.id.terms_and_conditions_text);
		// The terms string is a format string whose argument is the analytics feedback text.
		termsTextView.setText(getString(R.string.terms_and_conditions_text, getString(R.string.feedback_analytics_text)));
		
		// Format the Copyright text and version of this application, and display it.
		TextView copyrightTextView = (TextView) view.findViewById(R.id.copyright);
		String version = "";
		try {
			// For example, a versionName of "2.1" gives "v2.1".
			version = "v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// do nothing
		}
		copyrightTextView.setText(getString(R.string.copyright, version));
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.onFeedbackSelectedListener = (OnFeedbackSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFeedbackSelectedListener");
		}
	}

	private void setScrollBarsForTermsAndConditions(View view) {
		TextView textView = (TextView) view.findViewById(R.id.terms_and_conditions_text);
		// LinkMovementMethod makes links in the terms text clickable and lets the text scroll
		// inside its view.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);		
	}

	@Override
	protected Bundle storeStateBundle() {
		// No state is stored for this fragment.
		return null;
	}

	private void registerAnalyticsButtonListener(View view) {
		final ToggleButton showAnalytics = (ToggleButton) view.findViewById(R.id.button_display_analytics);
		showAnalytics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked is read after the click has toggled the button, so it is the newly
				// chosen value.
				updateParameter(showAnalytics.isChecked());
			}
		});
	}

	private void registerFeedbackButtonListener(View view) {
		final Button feedback = (Button) view.findViewById(R.id.button_enter_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFeedbackSelectedListener.onFeedbackSelectedSelected();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only a CHFragmentActivity host has its toggle synced; analytics are sent either way.
		if ((getActivity() != null) && (getActivity() instanceof CHFragmentActivity)) {
			CHApplication app = (CHApplication) getActivity().getApplication();
			Boolean sendAnalytics = app.isSendAnalytics();
			// A null flag means no value was ever stored, so it is stored as enabled before the
			// toggle is set.
			if (null == sendAnalytics) {
				// Parameter value is not present. Ensure that it
				// is present and enabled.
				sendAnalytics = true;
				updateParameter(true);
			}
			setAnalyticsButtonToggleValue(sendAnalytics);
		}
		sendAnalytics(TAG, TAG_URL);
	}

	private void setAnalyticsButtonToggleValue(Boolean sendAnalytics) {
		// getView can be null, so the toggle is set only when the view and button both exist.
		View v = getView();
		if (v != null) {
			final ToggleButton showAnalytics = (ToggleButton) v.findViewById(R.id.button_display_analytics);
			if (showAnalytics != null) {
				showAnalytics.setChecked(sendAnalytics);
			}
		}
	}

	private void updateParameter(boolean checked) {
		// The application flag changes at once; the service update follows.
		updateUsingAnalytics(checked);
		final Activity activity = getActivity();
		final Intent intent = new Intent(activity, ParameterService.class);
		intent.setAction(ParameterService.UPDATE_PARAMETERS);
		intent.putExtra(ParameterService.INTENT_KEY_PARAMETER_NAME, ParameterService.SHOW_ANALYTICS);
		// Sent as the text "true" or "false".
		intent.putExtra(ParameterService.INTENT_KEY_PARAMETER_VALUE, Boolean.toString(checked));
		activity.startService(intent);
	}
	
	private void updateUsingAnalytics(boolean aFlag) {
		CHApplication app = (CHApplication) getActivity().getApplication();
		app.setSendAnalytics(aFlag);
	}

}
