/* Stand-in for the Google Maps MarkerOptions. */
package com.google.android.gms.maps.model;

/**
 * The fields have no getters, unlike the library's MarkerOptions.
 */
public class MarkerOptions {

    BitmapDescriptor icon;
    LatLng position;
    String title;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
