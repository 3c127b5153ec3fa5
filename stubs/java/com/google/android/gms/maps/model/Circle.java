/* Stand-in for the Google Maps Circle: a circle on the stand-in map until removed. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Circle {

    private final GoogleMap map;
    private final LatLng center;
    private double radius;
    private int fillColor;
    private boolean visible = true;

    /**
     * Only centre, radius and fill colour are kept from the options; stroke colour, stroke width
     * and z-index are dropped, unlike the library.
     */
    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.circles.remove(this);
    }
}
