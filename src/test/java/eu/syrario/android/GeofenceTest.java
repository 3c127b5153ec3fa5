/*
 * Robolectric tests of the zone tab of the main map screen, run against the TrackingServer that
 * Host starts. Each test opens the main screen once its units and zones have loaded, switches to
 * the geo tab, and then drives the zone list, the edit form and the map. The helpers read the same
 * zones from both sides: indexOf from the list adapter and zone from the server's zl map. That way
 * a change is checked both as having reached the server and as having come back into the list.
 * Waits run the main looper, because the app's replies arrive through it.
 */
package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eu.syrario.android.api.entities.GeoItem;
import eu.syrario.android.ui.activities.MainMapActivity;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private TrackingServer server;
    private MainMapActivity main;
    private GoogleMap map;
    private ListView zones;

    @Before
    public void setUp() {
        // Host.server restarts the server on the same port before each test, so every test begins
        // from the starting data. openMain gets no unit ids to store as monitored.
        server = Host.server();
        main = Host.openMain().get();
        map = Host.map(main.mMapFragment, R.id.map_view);
        main.findViewById(R.id.main_bottom_action_work_with_geo).performClick();
        zones = main.findViewById(R.id.left_drawer_geo_list);
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void tappedZoneFillsTheFormAndIsUpdated() {
        // The starting data holds two zones, Port and Depot among them, and the header label shows
        // that count.
        assertEquals(2, zones.getAdapter().getCount());
        assertEquals(main.getString(R.string.main_left_drawer_geofences, 2),
                ((TextView) main.findViewById(R.id.left_drawer_geo_items)).getText().toString());

        int port = indexOf("Port");
        // The form shows the radius in kilometres while the circle and the seek bar work in
        // metres: Port shows 1.0 in the field and a circle radius of 1000.
        zones.performItemClick(zones.getAdapter().getView(port, null, zones), port, port);
        assertEquals("Port", text(R.id.geofenceName));
        assertEquals("1.0", text(R.id.geolayer_radius_et));
        Circle circle = map.circles.get(0);
        assertEquals(1000, circle.getRadius(), 0);
        assertEquals(40.37, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(12.8f, map.getCameraPosition().zoom, 0);

        ((EditText) main.findViewById(R.id.geofenceName)).setText("Port B");
        ((SeekBar) main.findViewById(R.id.geolayer_seek_bar)).setProgress(500);
        // The seek bar progress is the radius in metres, so 500 is stored on the server as the
        // zone's d of 500, together with the new name.
        main.findViewById(R.id.geo_update_button).performClick();
        // There are two waits: first for the server to hold the renamed zone, then for the list to
        // reload and show it.
        Host.waitFor(() -> zone("Port B") != null);
        assertEquals(500, zone("Port B").get("d").getAsInt());
        Host.waitFor(() -> indexOf("Port B") >= 0);
    }

    @Test
    public void newZoneNeedsAPointAndANameThenIsCreatedAndDeleted() {
        // Save switches the form to a new zone. Update then only toasts about the first missing
        // piece: the map point before a tap, and the name after it.
        main.findViewById(R.id.geo_save_btn).performClick();
        main.findViewById(R.id.geo_update_button).performClick();
        assertEquals(main.getString(R.string.switch_point_at_map), ShadowToast.getTextOfLatestToast());
        map.tap(new LatLng(40.4, 49.9));
        main.findViewById(R.id.geo_update_button).performClick();
        assertEquals(main.getString(R.string.set_geofence_name_attention), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.geolayer_radius_et)).setText("0.75");
        SeekBar seekBar = main.findViewById(R.id.geolayer_seek_bar);
        assertEquals(750, seekBar.getProgress());
        ((EditText) main.findViewById(R.id.geolayer_radius_et)).setText("25");
        // The circle follows the seek bar's progress. The zone is later stored with d 750, the
        // value set from 0.75.
        assertEquals(seekBar.getProgress(), map.circles.get(0).getRadius(), 0);
        ((Spinner) main.findViewById(R.id.geolayer_color_spinner)).setSelection(2);
        ((EditText) main.findViewById(R.id.geofenceName)).setText("Yard");
        main.findViewById(R.id.geo_update_button).performClick();

        Host.waitFor(() -> indexOf("Yard") >= 0);
        JsonObject yard = zone("Yard");
        assertEquals(750, yard.get("d").getAsInt());
        // The tapped point is stored as a "lat,lng" string in p.
        assertEquals("40.4,49.9", yard.get("p").getAsString());
        assertEquals(0x2ECC71, yard.getAsJsonObject("dr").get("color").getAsInt());
        // The count is the two starting zones plus Yard.
        assertEquals(3, zones.getAdapter().getCount());

        int depot = indexOf("Depot");
        // The delete button is inside a row built through the adapter. Its confirmation dialog
        // must be accepted before anything is removed.
        zones.getAdapter().getView(depot, null, zones).findViewById(R.id.items_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> indexOf("Depot") < 0);
        assertNull(zone("Depot"));
    }

    @Test
    public void zoneNotificationsAreWrittenForAllUnitsAndZonesOnce() {
        // Loading the zones must write exactly one In and one Out notification into the demo
        // resource's unf map. un lists all four unit ids, trg.p.geozone_ids holds both zone ids as
        // one string, and act carries the user's email and phone actions.
        Host.waitFor(() -> notifications("GeoNotificationIn").size() == 1 && notifications("GeoNotificationOut").size() == 1);
        JsonObject in = notifications("GeoNotificationIn").get(0);
        Set<Long> units = new HashSet<>();
        in.getAsJsonArray("un").forEach(id -> units.add(id.getAsLong()));
        assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 103L, 104L)), units);
        assertEquals("[1, 2]", in.getAsJsonObject("trg").getAsJsonObject("p").get("geozone_ids").getAsString());
        assertEquals("demo@fleet.example", in.getAsJsonArray("act").get(0).getAsJsonObject().getAsJsonObject("p").get("email_to").getAsString());
        assertEquals("+15550100", in.getAsJsonArray("act").get(1).getAsJsonObject().getAsJsonObject("p").get("phones").getAsString());
        assertEquals(2, in.get("fl").getAsInt());

        // Running 200 seconds of delayed main-looper work triggers a further write. The Out
        // notification's callMode must become update while both counts stay at one, so that write
        // edits the existing notifications and adds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Host.waitFor(() -> "update".equals(notifications("GeoNotificationOut").get(0).get("callMode").getAsString()));
        assertEquals(1, notifications("GeoNotificationIn").size());
        assertEquals(1, notifications("GeoNotificationOut").size());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when the name is absent, which lets the waits test for both appearance and
     * removal.
     */
    private int indexOf(String name) {
        for (int i = 0; i < zones.getAdapter().getCount(); i++) {
            if (name.equals(((GeoItem) zones.getAdapter().getItem(i)).n)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the server's current state on every call, so it can be polled inside waitFor. It
     * returns null when no zone has that name.
     */
    private JsonObject zone(String name) {
        for (JsonElement zone : server.resource("demo").getAsJsonObject("zl").asMap().values()) {
            if (name.equals(zone.getAsJsonObject().get("n").getAsString())) {
                return zone.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Collects every notification in the demo resource's unf map whose nm matches; the list is
     * empty when none do.
     */
    private List<JsonObject> notifications(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement notification : server.resource("demo").getAsJsonObject("unf").asMap().values()) {
            if (name.equals(notification.getAsJsonObject().get("nm").getAsString())) {
                found.add(notification.getAsJsonObject());
            }
        }
        return found;
    }
}
