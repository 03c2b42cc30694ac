/*
 * Stand-in for Google Play Services (not served by any registry): a plain class with only the
 * members the app calls. It renders no map; it keeps what the app asks for so that it can be read
 * and shown.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private static int availability = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context and returns the set value, unlike the real device check.
        return availability;
    }

    /** Sets the answer of the check; only a test calls this. */
    public static void setAvailability(int result) {
        availability = result;
    }
}
