package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.MainMapActivity;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private TrackingServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void monitoredUnitsAreListedCountedDrawnAndSelected() {
        MainMapActivity main = Host.openMain("101", "102", "103", "104");
        GoogleMap map = Host.map(main.mMapFragment, R.id.map_view);
        ListView list = main.findViewById(R.id.left_drawer_list);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.main_left_drawer_objects, 4),
                ((TextView) main.findViewById(R.id.left_drawer_items)).getText().toString());
        assertEquals(3, map.markers.size());

        int bus = indexOf(list, "Bus 04");
        list.performItemClick(list.getChildAt(bus), bus, bus);
        assertEquals("Bus 04", map.getInfoWindowMarker().getTitle());
        assertEquals("Bus 04", ((TextView) map.getInfoWindow().findViewById(R.id.marker_title)).getText().toString());
        assertEquals(map.getInfoWindowMarker().getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);

        Marker van = marker(map, "Van 02");
        map.tapMarker(van);
        assertEquals(indexOf(list, "Van 02"), list.getCheckedItemPosition());
        assertEquals(van, map.getInfoWindowMarker());

        List<ItemHolder.Item> before = WialonApplication.get().items;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor(() -> WialonApplication.get().items != before);
        assertEquals(4, list.getAdapter().getCount());
    }

    static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ItemHolder.Item) list.getAdapter().getItem(i)).nm)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError(title);
    }
}
