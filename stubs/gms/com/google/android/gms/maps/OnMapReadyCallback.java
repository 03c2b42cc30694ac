/*
 * Stand-in for Google Play Services (not served by any registry): a plain class with only the
 * members the app calls. It renders no map; it keeps what the app asks for so that it can be read
 * and shown.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
