/*
 * Stand-in for Google Play Services (not served by any registry): a plain class with only the
 * members the app calls. It renders no map; it keeps what the app asks for so that it can be read
 * and shown.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
