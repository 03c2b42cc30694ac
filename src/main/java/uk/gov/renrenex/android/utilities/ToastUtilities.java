/*
 * Shows short toast messages, including a fixed message for service exceptions.
 */
package uk.gov.renrenex.android.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Utilities for displaying messages on the Android device.
 */
public class ToastUtilities {

	public static void displayServiceExceptionMessage(Context pContext) {
		displayMessage(pContext, "A service exception has occurred");
	}

	public static void displayMessage(Context pContext, String pMessage) {
		Toast toast = Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT);
		toast.show();
	}

}
