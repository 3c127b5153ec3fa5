/*
 * Stand-in for the Google Maps TileOverlay. No tile is fetched: it keeps its provider, whose URLs a
 * run can ask for, its visibility and how often its tile cache was cleared.
 */
package com.google.android.gms.maps.model;

public class TileOverlay {

    private final UrlTileProvider tileProvider;
    private boolean visible = true;
    private int cacheClears;

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.tileProvider;
    }

    public UrlTileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void clearTileCache() {
        cacheClears++;
    }

    public int getCacheClears() {
        return cacheClears;
    }
}
