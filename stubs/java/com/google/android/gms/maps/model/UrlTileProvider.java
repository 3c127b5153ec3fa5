/* Stand-in for the Google Maps UrlTileProvider: a source of tile URLs of a given size. */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {

    public final int width;
    public final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
