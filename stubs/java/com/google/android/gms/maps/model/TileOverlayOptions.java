/* Stand-in for the Google Maps TileOverlayOptions. */
package com.google.android.gms.maps.model;

public class TileOverlayOptions {

    UrlTileProvider tileProvider;
    float zIndex;

    /**
     * Only a UrlTileProvider is taken, while the library accepts any TileProvider.
     */
    public TileOverlayOptions tileProvider(UrlTileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
