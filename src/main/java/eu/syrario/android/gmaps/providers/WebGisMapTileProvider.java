/*
 * Supplies 256-pixel base-map tiles from a PNG URL built from x, y and the same 17 - z zoom flip
 * as GeozoneLayerTileProvider, with no renderer name.
 */
package eu.syrario.android.gmaps.providers;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class WebGisMapTileProvider extends UrlTileProvider {

    private static final String FORMAT = "https://api.tracking.example/map_gmaps/%d_%d_%d.png";
    public static final String TAG = WebGisMapTileProvider.class.getName();

    public WebGisMapTileProvider() {
        super(256, 256);
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        // For example, z = 3 gives 3 + (17 - 6) = 14.
        z =z+(17-(z*2));
        URL url = null;
        try {
            Log.d(TAG,String.format(FORMAT, x, y, z ));
            url = new URL(String.format(FORMAT, x, y, z ));
        } catch (MalformedURLException e) {
        }
        return url;
    }
}
