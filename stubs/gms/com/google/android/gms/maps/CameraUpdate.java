/*
 * Stand-in for Google Play Services (not served by any registry): a plain class with only the
 * members the app calls. It renders no map; it keeps what the app asks for so that it can be read
 * and shown.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    /**
     * Readable here; the real CameraUpdate exposes no target or zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
