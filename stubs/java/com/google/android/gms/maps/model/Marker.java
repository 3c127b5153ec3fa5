/* Stand-in for the Google Maps Marker: it stays on the stand-in map until removed. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

    private final GoogleMap map;
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;

    /**
     * The constructor is public here, while the library gives markers only through
     * GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        map.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.closeInfoWindow(this);
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
    }
}
