/*
 * Supplies 256-pixel overlay tiles by filling a PNG URL pattern with the tile's x and y, a flipped
 * zoom and the renderer name saved in preferences.
 */
package eu.syrario.android.gmaps.providers;

import android.util.Log;

import com.google.android.gms.maps.model.UrlTileProvider;

import eu.syrario.android.utils.ShaderPreferencesUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class GeozoneLayerTileProvider extends UrlTileProvider {

    private static final String FORMAT = "https://api.tracking.example/avl_render/%d_%d_%d/2/%s.png";
    private final String TAG = GeozoneLayerTileProvider.class.getName();

    public GeozoneLayerTileProvider() {
        super(256, 256);
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        // This is read on each tile request, so every URL uses the name stored at that moment.
        String renderer = ShaderPreferencesUtils.getRendererName();
        // This reduces to 17 - z, so zoom 5 becomes 12 and zoom 17 becomes 0.
        z =z+(17-(z*2));
        URL url = null;
        try {
            Log.d(TAG,String.format(FORMAT, x, y, z , renderer));

            url = new URL(String.format(FORMAT, x, y, z , renderer));
        } catch (MalformedURLException e) {
        }
        return url;
    }
}
