/* Stand-in for the Google Maps Android API (a renderer and service that cannot be had here): only the members that the app calls. */
package com.google.android.gms.maps.model;

/** Names the drawable resource that a marker shows. */
public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
