/* Stand-in for the Google Maps Android API (a renderer and service that cannot be had here): only the members that the app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on the map's list of markers until it is removed. */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shown;

    public Marker(MarkerOptions options, List<Marker> shown) {
        this.options = options;
        this.shown = shown;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        shown.remove(this);
    }
}
