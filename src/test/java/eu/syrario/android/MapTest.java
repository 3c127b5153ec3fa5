/*
 * Robolectric tests of the main map screen. Each test opens it through Host.openMain with its own
 * set of monitored unit ids after a fresh server start, and closes it afterwards so the app's
 * shared fragments are released. Results are read from three sources: the drawer list, the
 * preferences in ShaderPreferencesUtils, and the markers, polylines and tile overlays that
 * Host.map exposes. Time-driven behaviour is reached by advancing the main looper's clock with
 * idleFor, followed by a waitFor that lets the resulting replies arrive.
 */
package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.application.WialonApplication;
import eu.syrario.android.ui.activities.LoginActivity;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.SettingFragment;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private TrackingServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    @Test
    public void monitoredUnitsAreListedCountedDrawnAndSelected() {
        MainMapActivity main = Host.openMain("101", "102", "103", "104").get();
        GoogleMap map = Host.map(main.mMapFragment, R.id.map_view);
        ListView list = main.findViewById(R.id.left_drawer_list);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.main_left_drawer_objects, 4),
                ((TextView) main.findViewById(R.id.left_drawer_items)).getText().toString());
        // Only three markers are drawn for four listed units, so a unit can be listed without a
        // marker.
        assertEquals(3, map.markers.size());

        int bus = indexOf(list, "Bus 04");
        // Clicking a row opens the info window of that unit's marker and centres the camera on it.
        list.performItemClick(list.getChildAt(bus), bus, bus);
        assertEquals("Bus 04", map.getInfoWindowMarker().getTitle());
        assertEquals("Bus 04", ((TextView) map.getInfoWindow().findViewById(R.id.marker_title)).getText().toString());
        assertEquals(map.getInfoWindowMarker().getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);

        Marker van = marker(map, "Van 02");
        // Selection also works from the map: tapping a marker checks that unit's row in the list.
        map.tapMarker(van);
        assertEquals(indexOf(list, "Van 02"), list.getCheckedItemPosition());
        assertEquals(van, map.getInfoWindowMarker());

        List<ItemHolder.Item> before = WialonApplication.get().items;
        // Advancing 10 seconds lets the unit refresh run. The wait compares by reference, so it
        // passes once items is replaced with a new list. Both the list and main.ObjectId must
        // still hold four units afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Host.waitFor(() -> WialonApplication.get().items != before);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, main.ObjectId.size());
    }

    @Test
    public void objectListDialogChoosesTheMonitoredUnits() {
        MainMapActivity main = Host.openMain("101").get();
        View dialog = openObjectList(main);
        ListView rows = dialog.findViewById(R.id.dialog_object_list);
        // The dialog opens with the stored monitored unit, 101, already selected.
        assertTrue(unit(rows, "Truck 01").isSelected);

        // A first press of select-all clears the selection, and a second selects every unit, as
        // the double press further down relies on.
        dialog.findViewById(R.id.select_all_object).performClick();
        assertFalse(unit(rows, "Truck 01").isSelected);
        ((EditText) dialog.findViewById(R.id.objectName_et)).setText("van");
        // Filtering on "van" leaves one row, the one later saved as Van 02.
        Host.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((EditText) dialog.findViewById(R.id.objectName_et)).setText("");
        Host.waitFor(() -> rows.getAdapter().getCount() == 4);
        // With the filter emptied, all four rows return, and saving keeps only the unit chosen
        // while filtered.
        dialog.findViewById(R.id.save_object_btn).performClick();

        ListView list = main.findViewById(R.id.left_drawer_list);
        // The saved choice must reach the preferences, the list, its count label and the map: one
        // unit and one marker.
        Host.waitFor(() -> Collections.singleton("102").equals(ShaderPreferencesUtils.getMonitoringObject()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Van 02", ((ItemHolder.Item) list.getAdapter().getItem(0)).nm);
        assertEquals(main.getString(R.string.main_left_drawer_objects, 1),
                ((TextView) main.findViewById(R.id.left_drawer_items)).getText().toString());
        assertEquals(1, Host.map(main.mMapFragment, R.id.map_view).markers.size());

        View again = openObjectList(main);
        again.findViewById(R.id.select_all_object).performClick();
        again.findViewById(R.id.select_all_object).performClick();
        again.findViewById(R.id.save_object_btn).performClick();
        Host.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(new HashSet<>(Arrays.asList("101", "102", "103", "104")), ShaderPreferencesUtils.getMonitoringObject());

        // With the server stopped, the dialog's load fails. The wait ends once its progress bar is
        // hidden, and saving from that dialog must leave all four units listed.
        server.stop();
        main.findViewById(R.id.add_object_btn).performClick();
        Host.waitFor(() -> {
            Fragment failed = main.getSupportFragmentManager().findFragmentByTag("");
            return failed != null && failed.getView() != null
                    && failed.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE;
        });
        main.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.save_object_btn).performClick();
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Opens the object dialog and waits until its list has an adapter, then returns the dialog's
     * view.
     */
    static View openObjectList(MainMapActivity main) {
        main.findViewById(R.id.add_object_btn).performClick();
        Host.waitFor(() -> {
            Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("");
            return dialog != null && dialog.getView() != null
                    && ((ListView) dialog.getView().findViewById(R.id.dialog_object_list)).getAdapter() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag("").getView();
    }

    private static ItemHolder.Item unit(ListView rows, String name) {
        return (ItemHolder.Item) rows.getAdapter().getItem(indexOf(rows, name));
    }

    @Test
    public void trackOfTheSelectedUnitIsDrawnOrAnEmptyIntervalSaidSo() {
        MainMapActivity main = Host.openMain("101").get();
        GoogleMap map = Host.map(main.mMapFragment, R.id.map_view);
        ListView list = main.findViewById(R.id.left_drawer_list);
        // Selects the only listed unit, whose track the interval buttons then request.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The past-week interval draws one polyline with more than five points.
        main.findViewById(R.id.left_drawer_interval_past_week).performClick();
        Host.waitFor(() -> map.polylines.size() == 1);
        assertTrue(map.polylines.get(0).getPoints().size() > 5);

        // Both ends of the interval are set to 1 January 2020, a range in which the server's data
        // has no track, so a message dialog must follow.
        pickDate(main, R.id.left_drawer_from_date, 2020);
        pickDate(main, R.id.left_drawer_to_date, 2020);
        main.findViewById(R.id.left_drawer_interval_selectable).performClick();
        // The wait ends once the latest alert dialog is no longer the date picker, meaning the
        // no-data message has replaced it.
        Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog));
        assertEquals(main.getString(R.string.track_no_data_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void pickDate(MainMapActivity main, int button, int year) {
        main.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 0 is January. The idle afterwards lets the
        // picker's result be applied before the next click.
        dialog.updateDate(year, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void zonesLayerTogglesAndMapModeSwitchesTheBaseMap() {
        MainMapActivity main = Host.openMain().get();
        GoogleMap map = Host.map(main.mMapFragment, R.id.map_view);
        // Overlay 0 is the web GIS base layer and overlay 1 the zone layer. The wait shows the
        // zone layer's tile cache has been cleared at least once after loading.
        TileOverlay webGis = map.tileOverlays.get(0);
        TileOverlay zones = map.tileOverlays.get(1);
        Host.waitFor(() -> zones.getCacheClears() > 0);

        ToggleButton layer = main.findViewById(R.id.switchMapMode);
        // switchMapMode toggles the zone layer: the first press hides it, and the second shows it
        // again once the wait has run.
        layer.performClick();
        assertFalse(zones.isVisible());
        layer.performClick();
        Host.waitFor(zones::isVisible);

        // The default mode is hybrid with the web GIS layer hidden. After WEB_GIS_MODE is saved,
        // pressing the monitoring tab rereads the mode, giving MAP_TYPE_NONE with the web GIS
        // layer shown.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertFalse(webGis.isVisible());
        ShaderPreferencesUtils.saveMapMode(SettingFragment.WEB_GIS_MODE);
        main.findViewById(R.id.main_bottom_action_monitoring).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertTrue(webGis.isVisible());
    }

    @Test
    public void tileUrlsCarryTheRendererWhichIsRenewedEvery200Seconds() {
        MainMapActivity main = Host.openMain().get();
        GoogleMap map = Host.map(main.mMapFragment, R.id.map_view);
        Host.waitFor(() -> !ShaderPreferencesUtils.getRendererName().isEmpty());
        String renderer = ShaderPreferencesUtils.getRendererName();

        // For x 3, y 4 and zoom 5, both layers put 3_4_12 into the path. The zone layer adds a 2
        // and the current renderer name.
        assertEquals("https://api.tracking.example/map_gmaps/3_4_12.png",
                map.tileOverlays.get(0).getTileProvider().getTileUrl(3, 4, 5).toString());
        assertEquals("https://api.tracking.example/avl_render/3_4_12/2/" + renderer + ".png",
                map.tileOverlays.get(1).getTileProvider().getTileUrl(3, 4, 5).toString());

        // After 200 seconds of main-looper time, a new renderer name must be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Host.waitFor(() -> !renderer.equals(ShaderPreferencesUtils.getRendererName()));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndHere() {
        MainMapActivity main = Host.openMain().get();
        String session = ShaderPreferencesUtils.getSessionId();

        // Logout must remove the session on the server, clear it on the device and start
        // LoginActivity.
        main.findViewById(R.id.action_bar_action_logout).performClick();
        Host.waitFor(main::isFinishing);
        assertFalse(server.hasSession(session));
        assertEquals("", ShaderPreferencesUtils.getSessionId());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionLeadsBackToLogin() {
        MainMapActivity main = Host.openMain().get();
        // Calling Host.server again restarts the server on the same port with its starting data,
        // so the session the app holds no longer exists there.
        Host.server();

        // Within 240 seconds of main-looper time, a request meets the unknown session. Its dialog
        // is titled with the session-expired text, and its OK button finishes the screen, clears
        // the session and starts LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exception_session_expired), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals("", ShaderPreferencesUtils.getSessionId());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        ActivityController<MainMapActivity> controller = Host.openMain();
        controller.get().findViewById(R.id.main_bottom_action_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After recreation, the settings tab must still be selected and its container shown, and
        // its save button must still work.
        MainMapActivity main = controller.recreate().get();
        assertTrue(main.findViewById(R.id.main_bottom_action_settings).isSelected());
        assertFalse(main.findViewById(R.id.main_bottom_action_monitoring).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.another_container).getVisibility());

        main.findViewById(R.id.settings_save_btn).performClick();
        assertEquals(main.getString(R.string.save_settings_text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws an AssertionError naming the unit when it is absent, so a missing unit fails with its
     * name.
     */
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
