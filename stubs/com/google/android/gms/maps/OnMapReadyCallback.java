/* Stand-in for the Google Maps Android API (a renderer and service that cannot be had here): only the members that the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
