// Stand-in for Google Maps' GoogleMap. No map tiles: the map is a text view listing its markers as
// "title (lat, lng)", one a line. Camera moves are only remembered.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers accumulate, and each addMarker or setView call rewrites the whole text of the bound
 * view; with no view bound, nothing is drawn. addMarker returns nothing, where Maps returns a
 * Marker.
 */
public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    private TextView view;

    GoogleMap() {
    }

    void setView(TextView view) {
        this.view = view;
        show();
    }

    /** The text map has no "my location" dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    private void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            if (text.length() > 0) {
                text.append('\n');
            }
            LatLng position = marker.getPosition();
            text.append(marker.getTitle()).append(" (").append(position.latitude).append(", ")
                    .append(position.longitude).append(')');
        }
        view.setText(text);
    }
}
