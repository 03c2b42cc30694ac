/*
 * Base fragment that the app's screens extend, bundling analytics reporting, dialog helpers and
 * per-tag state storage handled by the host activity. sendAnalytics reads a cached flag from the
 * application object and falls back to the parameter content provider on first use. It starts the
 * analytics service with the subclass's tag and URL only when the flag is true and an identifier
 * can be derived. The single progressDialog field is shared by the show and hide methods. The
 * state helpers do nothing unless the host activity implements FragmentState.
 */
package uk.gov.renrenex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import uk.gov.renrenex.android.R;
import uk.gov.renrenex.android.activity.FragmentState;
import uk.gov.renrenex.android.application.CHApplication;
import uk.gov.renrenex.android.contentprovider.CHContentProvider;
import uk.gov.renrenex.android.fragment.dialog.AlertDialogFragment;
import uk.gov.renrenex.android.service.AnalyticsService;
import uk.gov.renrenex.android.service.ParameterService;

public abstract class CHFragment extends Fragment {

    /**
     * Default message for the no-argument showProgressDialog, which also makes that dialog
     * cancelable.
     */
    public static final String LOADING = "Loading...";

    private static final String ALERT_DIALOG_TAG = "alertDialogTag";

    private ProgressDialog progressDialog;

    /**
     * Tag and URL that subclasses report to analytics, typically passed straight to sendAnalytics
     * from onResume.
     */
    protected abstract String getFragmentTag();

    protected abstract String getFragmentTagUrl();

    protected abstract Bundle storeStateBundle();

    /**
     * Does nothing when the fragment is detached or the application is missing. The flag is cached
     * on CHApplication as a nullable Boolean, where null means not yet read. The first call reads
     * the database and stores the result; if that result is also null, the next call reads again.
     */
    protected void sendAnalytics(String fragmentTag, String fragmentTagUrl) {

        Activity activity = getActivity();

        if (activity != null && activity.getApplication() != null) {

            Boolean sendAnalytics = ((CHApplication) activity.getApplication()).isSendAnalytics();

            if (sendAnalytics == null) {
                sendAnalytics = getAnalyticsFromDatabase();
                ((CHApplication) activity.getApplication()).setSendAnalytics(sendAnalytics);
            }

            // A null flag, which comes from an empty stored value, counts as off. A null
            // identifier also suppresses sending.
            if (sendAnalytics != null && sendAnalytics) {
                String androidId = getAndroidId();

                if (androidId != null) {
                    // The service receives the subclass tag as the action, the tag URL, and the
                    // derived identifier.
                    Intent analyticsIntent = new Intent(activity, AnalyticsService.class);
                    analyticsIntent.setAction(AnalyticsService.SEND_ANALYTICS);
                    analyticsIntent.putExtra(AnalyticsService.INTENT_KEY_ACTION_URL, fragmentTagUrl);
                    analyticsIntent.putExtra(AnalyticsService.INTENT_KEY_ACTION, fragmentTag);
                    analyticsIntent.putExtra(AnalyticsService.INTENT_KEY_ID, androidId);
                    activity.startService(analyticsIntent);
                }
            }
        }
    }

    /**
     * Reads the showAnalytics parameter row. If a row exists, an empty value gives null and any
     * other text is parsed, so only a case-insensitive "true" turns analytics on. With no row or
     * no cursor, analytics defaults to true, and the parameter service is started with
     * SHOW_ANALYTICS and the value "true".
     */
    private Boolean getAnalyticsFromDatabase() {

        Boolean showAnalytics = null;
        // Only sendAnalytics calls this private method, and it has already checked the activity,
        // so getActivity() is non-null here.
        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(CHContentProvider.PARAM_CONTENT_URI, new String[]{"param_value"},
                "param_name = 'showAnalytics'", null, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                // If several rows match, only the first is read.
                cursor.moveToNext();
                String showAnalyticsString = cursor.getString(cursor.getColumnIndex("param_value"));
                if (!TextUtils.isEmpty(showAnalyticsString)) {
                    showAnalytics = Boolean.parseBoolean(showAnalyticsString);
                }
            } else {
                showAnalytics = true;
                Activity activity = getActivity();
                Intent paramsIntent = new Intent(activity, ParameterService.class);
                paramsIntent.setAction(ParameterService.UPDATE_PARAMETERS);
                paramsIntent.putExtra(ParameterService.INTENT_KEY_PARAMETER_NAME, ParameterService.SHOW_ANALYTICS);
                paramsIntent.putExtra(ParameterService.INTENT_KEY_PARAMETER_VALUE, showAnalytics.toString());
                activity.startService(paramsIntent);
            }
        } finally {
            // Runs on every path, including when starting the service throws, so the cursor is
            // never left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return showAnalytics;
    }

    /**
     * Derives a short identifier from the secure ANDROID_ID plus a fixed suffix, hashed with MD5
     * and cut to 16 hex characters. If ANDROID_ID is null, it returns the first non-loopback
     * address of any network interface as is, without hashing. If no such address exists,
     * "unknown" plus the suffix is hashed instead. Any unexpected exception yields null.
     */
    protected String getAndroidId() {
        String androidId = null;
        String hashId = null;
        try {
            androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                try {
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            // The first non-loopback address ends both loops at once through the
                            // return.
                            if (!inetAddress.isLoopbackAddress()) {
                                hashId = inetAddress.getHostAddress();
                                return hashId;
                            }
                        }
                    }
                } catch (SocketException ex) {

                }
            }

            if (androidId == null) {
                androidId = "unknown";
            }

            // The fixed suffix is part of the hashed input in every case, including "unknown".
            androidId += "uk.gov.renrenex.CH";

            try {
                // If MD5 is unavailable, hashId stays null and null is returned, which makes
                // sendAnalytics skip sending.
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset.
                messageDigest.update(androidId.getBytes());
                byte[] bytes = messageDigest.digest();

                StringBuilder buffer = new StringBuilder();
                for (byte b : bytes) {
                    // Bytes are written without zero padding, so 0x0a becomes "a", not "0a". The
                    // 16-byte digest therefore yields 16 to 32 characters.
                    buffer.append(Integer.toHexString(0xFF & b));
                    // Reassigned on every byte, so after the loop it holds the full hex string.
                    hashId = buffer.toString();
                }

            } catch (NoSuchAlgorithmException e) {
            }

            // Because the hex is unpadded, these 16 characters can cover anywhere from 8 to 16
            // digest bytes.
            if (hashId != null && hashId.length() > 16) {
                hashId = hashId.substring(0, 16);
            }

        } catch (Exception ex) {
            // Other failures, such as a detached fragment making getActivity() throw a
            // NullPointerException here, return null.
            return null;
        }

        return hashId;
    }

    /**
     * Each lookup is null-checked, so this is a no-op when detached or when no view in the window
     * has focus.
     */
    protected void hideSoftKeyboardIfPresent() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    View currentFocusView = window.getCurrentFocus();
                    if (currentFocusView != null) {
                        inputManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void popBackStack() {
        // The framework performs this pop asynchronously, not before the method returns.
        this.getFragmentManager().popBackStack();
    }

    /**
     * OK only dismisses, while the neutral Retry button runs the caller's listener. The dialog is
     * built on the current activity, so it needs an attached fragment.
     */
    protected void displayRetryAlertDialog(String title, String message, DialogInterface.OnClickListener retryListener) {
        Context context = getActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNeutralButton(getString(R.string.retry), retryListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    protected void displayAlertDialog(String title, String message) {
        displayAlertDialog(title, message, false);
    }

    /**
     * With popBackStack true, pressing OK dismisses the dialog and then pops this fragment's back
     * stack. The two-argument overload passes false.
     */
    protected void displayAlertDialog(String title, String message, final boolean popBackStack) {
        Context context = getActivity();
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (popBackStack) {
                    CHFragment.this.popBackStack();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * alerts displays a message in a dialog.
     *
     * @param message - message to be put in to the dialog.
     */
    protected void displayAlertDialog(String message) {
        // Unlike the overloads above, this goes through AlertDialogFragment under
        // ALERT_DIALOG_TAG, with only a message and no title or caller listener.
        AlertDialogFragment alertDialog = new AlertDialogFragment();

        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.BUNDLE_KEY_MESSAGE, message);
        alertDialog.setArguments(args);

        FragmentManager fm = getFragmentManager();

        alertDialog.show(fm, ALERT_DIALOG_TAG);
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        // Exceptions from showing, for example with no activity attached, are swallowed, and
        // progressDialog keeps its previous value.
        try {
            // Each call overwrites the field, so hideProgressDialog cancels only the most recently
            // shown dialog. The indeterminate flag is true.
            progressDialog = ProgressDialog.show(getActivity(), null, message, true);
            progressDialog.setCancelable(cancelable);
        } catch (Exception ex) {
        }
    }

    protected void showProgressDialog() {
        showProgressDialog(LOADING, true);
    }

    protected void hideProgressDialog() {
        // Does nothing if no dialog was ever shown. The field is not cleared, so later calls
        // cancel the same dialog again.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Each of these three helpers is a no-op when detached or when the host does not implement
     * FragmentState; getFragmentState then returns null.
     */
    protected void clearFragmentStates() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof FragmentState) {
            ((FragmentState) activity).clearFragmentStates();
        }
    }

    protected void saveFragmentState(String fragmentTag, Bundle fragmentStateBundle) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof FragmentState) {
            ((FragmentState) activity).setFragmentState(fragmentTag, fragmentStateBundle);
        }
    }

    protected Bundle getFragmentState(String fragmentTag) {
        Bundle state = null;
        Activity activity = getActivity();
        if (activity != null && activity instanceof FragmentState) {
            state = ((FragmentState) activity).getFragmentState(fragmentTag);
        }
        return state;
    }

}
