package eu.syrario.android.application;

import android.app.Application;

import eu.syrario.android.R;
import eu.syrario.android.api.entities.GeoItem;
import eu.syrario.android.api.response.entities.ItemHolder;

import java.util.List;

/**
 * Holds the running instance for code without a Context, and the lists the screens share.
 */
public class WialonApplication extends Application {

    private static WialonApplication sInstance;

    /** The monitored units, as last loaded by the map. */
    public List<ItemHolder.Item> items;

    /** The zones of the user's resources, as last loaded by the map. */
    public List<GeoItem> geoItems;

    public boolean isTablet;

    public static WialonApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        isTablet = getResources().getBoolean(R.bool.is_tablet);
    }
}
