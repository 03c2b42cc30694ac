/*
 * Stand-in for Google Play Services (not served by any registry): a plain class with only the
 * members the app calls. It renders no map; it keeps what the app asks for so that it can be read
 * and shown.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final TextView view;
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        show();
        // Returns a fresh Marker tied to neither map nor options, unlike the real addMarker.
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    /**
     * The real GoogleMap has no such getter, and no getCamera either; both return what was passed
     * in.
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    /** Writes each marker's title and snippet, and the camera, into the map's view. */
    private void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append('\n').append(marker.getSnippet()).append('\n')
                    .append(marker.getPosition().latitude).append(", ").append(marker.getPosition().longitude).append('\n');
        }
        if (camera != null) {
            text.append("zoom ").append(camera.zoom);
        }
        view.setText(text);
    }
}
