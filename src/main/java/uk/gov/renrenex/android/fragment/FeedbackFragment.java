/*
 * Collects feedback text, name, email and a feedback type, then sends them to EmailFeedbackService
 * and reports the outcome. The type is chosen with three toggle buttons inside a radio group: a
 * button click checks it in the group, and the group listener unchecks the others. Sending shows a
 * progress dialog and passes a result receiver. onReceiveResult hides the dialog, clears the
 * fields with a toast on success, and otherwise shows an error or offers a retry that sends again.
 * The receiver is attached in onResume and detached in onPause, which also saves the type and text
 * fields under TAG. They are restored in onCreateView (type) and onResume (text).
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import uk.gov.renrenex.android.CHResultReceiver;
import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.domain.Feedback;
import uk.gov.renrenex.android.service.EmailFeedbackService;

/**
 * Fragment to allow user to enter and submit feedback about the app.
 */
public class FeedbackFragment extends CHFragment implements CHResultReceiver.Receiver {

    /**
     * Also the key under which the fragment state is saved and restored.
     */
    public static final String TAG = "Feedback";

    /**
     * URL for the feedback 'screen'
     */
    public static final String TAG_URL = "info/feedback";

    /**
     * Keys shared by storeStateBundle and the restore methods, so a change to one must be matched
     * in the other.
     */
    public static final String FEEDBACK_NAME_BUNDLE_KEY = "feedbackName";
    public static final String FEEDBACK_TYPE_BUNDLE_KEY = "feedbackType";
    public static final String FEEDBACK_EMAIL_BUNDLE_KEY = "feedbackEmailTwitter";
    public static final String FEEDBACK_TEXT_BUNDLE_KEY = "feedbackText";

    /**
     * Type values sent inside Feedback; ISSUE is the default when no saved type exists.
     */
    private final static String IDEA = "Idea";
    private final static String ISSUE = "Issue";
    private final static String PRAISE = "Praise";

    /**
     * Sent as the app version when the package lookup fails.
     */
    public static final String UNKNOWN = "Unknown";

    private static final String FEEDBACK_BLANK = "No feedback has been entered";
    private static final String FEEDBACK_SENDING = "Sending feedback...";
    private static final String EMAIL_SENT = "Feedback sent successfully";
    private static final String EMAIL_FAILED = "Feedback sending failed";

    private Button sendButton;

    private EditText feedbackEmail;

    private EditText feedbackText;

    private EditText feedbackName;

    /**
     * Holds the type that will be sent; it changes only on a toggle button click or a restore.
     */
    private String feedbackType;

    private ToggleButton ideaButton;

    private ToggleButton issueButton;

    private ToggleButton praiseButton;

    private RadioGroup feedbackTypeRadioGroup;

    /**
     * Recreated with each view; onResume attaches this fragment to it and onPause detaches it.
     */
    private CHResultReceiver emailFeedbackResultReceiver;

    /**
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     *      android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get root view from layout
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);

        // Must run before onResume, which calls setReceiver on this object.
        createResultReceiver();

        // Must run before registerButtonListeners, which sets each button's initial checked state
        // from feedbackType.
        restoreFeedbackType();

        bindLayoutFields(view);

        // Assigns feedbackTypeRadioGroup, which the toggle button click handlers use.
        registerRadioGroupListener(view);

        registerButtonListeners(view);

        return view;
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#getFragmentTag()
     */
    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#getFragmentTagUrl()
     */
    @Override
    protected String getFragmentTagUrl() {
        return TAG_URL;
    }

    private void createResultReceiver() {
        Handler handler = new Handler();
        // The Handler is tied to the thread running onCreateView, so results are delivered on that
        // thread.
        emailFeedbackResultReceiver = new CHResultReceiver(handler, this);
    }

    private void restoreFeedbackType() {
        // Default feedbackText type
        Bundle bundle = getFragmentState(TAG);
        // A bundle without the type key, or no bundle, falls back to ISSUE.
        if (bundle != null && bundle.containsKey(FEEDBACK_TYPE_BUNDLE_KEY)) {
            feedbackType = bundle.getString(FEEDBACK_TYPE_BUNDLE_KEY);
        } else {
            this.feedbackType = ISSUE;
        }
    }

    private void bindLayoutFields(View view) {
        this.feedbackText = (EditText) view.findViewById(R.id.your_feedback);
        this.feedbackName = (EditText) view.findViewById(R.id.feedback_name);
        this.feedbackEmail = (EditText) view.findViewById(R.id.feedback_email);
        this.issueButton = (ToggleButton) view.findViewById(R.id.button_issue_feedback);
        this.ideaButton = (ToggleButton) view.findViewById(R.id.button_idea_feedback);
        this.praiseButton = (ToggleButton) view.findViewById(R.id.button_praise_feedback);
        this.sendButton = (Button) view.findViewById(R.id.button_send_feedback);
    }

    public void registerButtonListeners(View view) {
        registerIssueButtonListener(view);
        registerIdeaButtonListener(view);
        registerPraiseButtonListener(view);
        registerSendButtonListener(view);
    }

    private void registerSendButtonListener(View view) {
        this.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * Used by both the send button and the retry dialog, so a retry is validated again.
     */
    private void sendFeedback() {
        if (isInputValid()) {
            callEmailService();
        }
    }

    /**
     * Runs only after a confirmed OK response, so a failed send keeps the user's text.
     */
    private void resetFields() {
        feedbackText.setText(null);
        feedbackName.setText(null);
        feedbackEmail.setText(null);
    }

    private void callEmailService() {
        // Dismissed in onReceiveResult, whatever result code arrives.
        showProgressDialog(FEEDBACK_SENDING);
        Activity activity = this.getActivity();
        Intent intent = new Intent(activity, EmailFeedbackService.class);
        // Field values are read at the moment of sending, so a retry picks up any edits made
        // since.
        Feedback feedback = new Feedback(feedbackType, getString(feedbackText), getString(feedbackEmail),
                getString(feedbackName), getVersion());
        intent.setAction(EmailFeedbackService.SEND_FEEDBACK);
        intent.putExtra(EmailFeedbackService.INTENT_KEY_FEEDBACK, feedback);
        intent.putExtra(EmailFeedbackService.INTENT_KEY_RESULT_RECEIVER, emailFeedbackResultReceiver);
        activity.startService(intent);
    }

    private String getString(EditText editText) {
        return editText.getText().toString();
    }

    private String getVersion() {
        String version;
        try {
            // versionName of the app's own package; a NameNotFoundException falls back to UNKNOWN.
            version = this.getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = UNKNOWN;
        }
        return version;
    }

    private boolean isInputValid() {
        boolean returnValue = true;
        // Only the feedback text is required; name and email may be empty.
        if (TextUtils.isEmpty(feedbackText.getText().toString())) {
            returnValue = false;
            showErrorDialog(FEEDBACK_BLANK);
        }
        return returnValue;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Feedback Error");
        // Not cancelable, so the user must press OK; the OK handler does nothing beyond closing
        // the dialog.
        alertDialogBuilder.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void registerIssueButtonListener(View view) {
        registerButtonListener(view, issueButton, ISSUE);
    }

    private void registerIdeaButtonListener(View view) {
        registerButtonListener(view, ideaButton, IDEA);
    }

    private void registerPraiseButtonListener(View view) {
        registerButtonListener(view, praiseButton, PRAISE);
    }

    /**
     * Each button starts checked only if its type equals feedbackType. For example, Issue is
     * checked on first use, and a click on Idea checks Idea, checks Idea in the group (whose
     * listener unchecks Issue), and sets feedbackType to Idea.
     */
    private void registerButtonListener(View view, final ToggleButton button, final String feedbackTypeString) {
        button.setChecked(feedbackTypeString.equals(feedbackType));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A ToggleButton flips itself on click; forcing true stops a second tap from
                // leaving no type selected.
                button.setChecked(true);
                feedbackTypeRadioGroup.check(v.getId());
                feedbackType = feedbackTypeString;
            }
        });
    }

    /**
     * Register whenever a radio button is checked.
     */
    public void registerRadioGroupListener(View view) {
        this.feedbackTypeRadioGroup = (RadioGroup) view.findViewById(R.id.feedback_toggle_group);
        this.feedbackTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Assumes every child of the group is a ToggleButton; any other child would fail
                // the cast.
                for (int j = 0; j < feedbackTypeRadioGroup.getChildCount(); j++) {
                    ToggleButton view = (ToggleButton) feedbackTypeRadioGroup.getChildAt(j);
                    view.setChecked(view.getId() == checkedId);
                }
            }
        });
    }

    /**
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops this fragment receiving results while paused; onResume attaches it again.
        emailFeedbackResultReceiver.setReceiver(null);
        // Saves the type and text fields so a rebuilt fragment can restore them.
        saveFragmentState(FeedbackFragment.TAG, storeStateBundle());
    }

    /**
     * @see uk.gov.renrenex.android.fragment.CHFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        sendAnalytics(TAG, TAG_URL);
        emailFeedbackResultReceiver.setReceiver(this);
        // Overwrites the fields with any saved values each time the fragment resumes.
        restoreFragmentState();
    }

    /**
     * Something is in the state bundle if, for example, the fragment was
     * replayed when showing feedbackText and then the phone was turned. Contents are put
     * in fields on the screen.
     */
    private void restoreFragmentState() {
        Bundle bundle = getFragmentState(FeedbackFragment.TAG);
        if (bundle != null) {
            setEditText(feedbackText, bundle, FEEDBACK_TEXT_BUNDLE_KEY);
            setEditText(feedbackName, bundle, FEEDBACK_NAME_BUNDLE_KEY);
            setEditText(feedbackEmail, bundle, FEEDBACK_EMAIL_BUNDLE_KEY);
        }
    }

    private void setEditText(EditText editText, Bundle bundle, String key) {
        String feedbackString = bundle.getString(key);
        // Missing keys are skipped, leaving the field's current text as it is.
        if (feedbackString != null) {
            editText.setText(feedbackString);
        }

    }

    /**
     * The content is backed up such that it can be restored when fragments are
     * replayed.
     *
     * @see uk.gov.renrenex.android.fragment.CHFragment#storeStateBundle()
     */
    @Override
    protected Bundle storeStateBundle() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(feedbackType)) {
            // Stored as a Serializable but read back with getString, which works because the value
            // is a String.
            bundle.putSerializable(FEEDBACK_TYPE_BUNDLE_KEY, feedbackType);
        }
        addStringToBundle(feedbackText, FEEDBACK_TEXT_BUNDLE_KEY, bundle);
        addStringToBundle(feedbackName, FEEDBACK_NAME_BUNDLE_KEY, bundle);
        addStringToBundle(feedbackEmail, FEEDBACK_EMAIL_BUNDLE_KEY, bundle);
        return bundle;
    }

    private void addStringToBundle(EditText editText, String bundleKey, Bundle bundle) {
        // Skips fields that have not been bound yet.
        if (editText != null && editText.getText() != null) {
            String value = editText.getText().toString();
            bundle.putString(bundleKey, value);
        }
    }

    private void showResponse(Bundle resultData) {
        // A success code without a result entry is treated as a failed send.
        if (resultData != null && resultData.containsKey(EmailFeedbackService.INTENT_KEY_RESULT)) {
            if (EmailFeedbackService.OK.equals(resultData.getString(EmailFeedbackService.INTENT_KEY_RESULT))) {
                resetFields();
                showToastMessage(EMAIL_SENT);
            } else {
                showErrorDialog(EMAIL_FAILED);
            }
        } else {
            // No response received
            showErrorDialog(EMAIL_FAILED);
        }
    }

    private void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Hidden for every result code; codes not listed below show nothing else.
        hideProgressDialog();
        // Success carries the service response; the failures are network errors that offer a retry.
        switch (resultCode) {
            case EmailFeedbackService.RESULT_CODE_SUCCESS: {
                showResponse(resultData);
                break;
            }
            case EmailFeedbackService.RESULT_CODE_NETWORK_FAILURE: {
                String network = getString(R.string.network_error);
                String message = getString(R.string.network_unavailable);
                // Network, web service and timeout failures all offer the same retry, which sends
                // the current fields again.
                displayRetryAlertDialog(network, message, retryListener);
                break;
            }
            case EmailFeedbackService.RESULT_CODE_WEBSERVICE_FAILURE: {
                String network = getString(R.string.network_error);
                String message = getString(R.string.there_was_a_problem_loading_the_data);
                displayRetryAlertDialog(network, message, retryListener);
                break;
            }
            case EmailFeedbackService.RESULT_CODE_TIMEOUT_FAILURE: {
                String network = getString(R.string.network_error);
                String message = getString(R.string.timeout_message);
                displayRetryAlertDialog(network, message, retryListener);
                break;
            }
        }
    }

    /**
     * Reruns validation and sending using whatever is in the fields when the user retries.
     */
    private DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            sendFeedback();
        }
    };
}
