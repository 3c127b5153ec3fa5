/*
 * Robolectric tests of the reports tab. Each test opens the main activity through Host with a set
 * of monitored unit IDs and switches to the reports tab. It then drives spinners, period buttons
 * and submit, and checks the result table against the GoogleMap's markers and polyline. The fields
 * main, view and map are set by openReports and then read by the helpers select and table, so
 * openReports must run before either helper. tearDown closes the activity after every test.
 */
package eu.syrario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.TemplateHolder;
import eu.syrario.android.api.response.entities.TemplateTable;
import eu.syrario.android.ui.activities.MainMapActivity;
import eu.syrario.android.ui.fragments.ReportsFragment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Activity under test, replaced on every openReports call and closed in tearDown through
     * Host.closeMain.
     */
    private MainMapActivity main;
    /**
     * Root view of the ReportsFragment, searched by the helpers for spinners, buttons and the
     * table container.
     */
    private View view;
    /**
     * Map taken from the reports map view, whose markers and polylines lists are read directly by
     * the assertions.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        // Runs before each test so that a TrackingServer is in place before any activity is
        // opened.
        Host.server();
    }

    /** Opens the reports tab with these units monitored, once its templates and tables are loaded. */
    private void openReports(String... units) {
        main = Host.openMain(units).get();
        main.findViewById(R.id.main_bottom_action_reports).performClick();
        // Idling the main looper runs the fragment transaction queued by the tab click; without it
        // findFragmentById below could still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ReportsFragment reports = (ReportsFragment) main.getSupportFragmentManager().findFragmentById(R.id.above_container);
        view = reports.getView();
        map = Host.map(reports, R.id.reports_map_view);
        Spinner templates = view.findViewById(R.id.reports_templates);
        Spinner tables = view.findViewById(R.id.reports_object_types);
        // Waits for exactly two templates, and also for the tables adapter, but only when units
        // were given. For example, openReports() has units.length 0, so the tables spinner is
        // never waited on.
        Host.waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() == 2
                && (units.length == 0 || tables.getAdapter() != null));
    }

    @After
    public void tearDown() {
        Host.closeMain();
    }

    /** Runs the Movement report of Truck 01 over the week. */
    private TableLayout submitWeekReport() {
        // Monitors units 101 and 102, so "Truck 01" is among the objects offered to select.
        openReports("101", "102");
        select(R.id.reports_object, "Truck 01");
        select(R.id.reports_templates, "Movement");
        view.findViewById(R.id.reports_period_week).performClick();
        view.findViewById(R.id.reports_submit).performClick();
        // table(0) returns as soon as a table with at least one row is shown.
        return table(0);
    }

    @Test
    public void reportTablesShowAsTableAndOnTheMap() {
        TableLayout table = submitWeekReport();
        Spinner tables = view.findViewById(R.id.reports_object_types);
        // The report yields two result tables, and the first, Messages, is selected by default.
        assertEquals(2, tables.getAdapter().getCount());
        assertEquals("Messages", ((TemplateTable.ReportResult.Table) tables.getSelectedItem()).text);
        assertEquals("Time", ((TextView) ((ViewGroup) view.findViewById(R.id.report_table_header)).getChildAt(0)).getText().toString());
        int rows = table.getChildCount();
        assertTrue(rows > 5);
        // Each row gets one marker, and the first polyline has one point per row, so the three
        // counts must agree.
        assertEquals(rows, map.markers.size());
        assertEquals(rows, map.polylines.get(0).getPoints().size());

        // Clicking row 2 centres the camera on marker 2's latitude at zoom 10.
        table.getChildAt(2).performClick();
        assertEquals(map.markers.get(2).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(10f, map.getCameraPosition().zoom, 0);
        // The link also runs the other way: tapping marker 3 highlights table row 3 with the
        // colour 0xffef8c2f.
        map.tapMarker(map.markers.get(3));
        assertEquals(0xffef8c2f, ((ColorDrawable) table.getChildAt(3).getBackground()).getColor());

        tables.setSelection(1);
        // Passing the Messages row count makes the helper skip the old table and wait for the
        // stops table, which must be smaller.
        TableLayout stops = table(rows);
        assertTrue(stops.getChildCount() < rows);
        // Lets one second of wall time pass so a late rebuild would show up as a second child
        // before the count is checked.
        long settled = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.reports_table_content)).getChildCount());
        assertEquals(stops.getChildCount(), map.markers.size());

        main.findViewById(R.id.main_bottom_action_monitoring).performClick();
        main.findViewById(R.id.main_bottom_action_reports).performClick();
        // After a round trip through the monitoring tab, the same view still offers exactly the
        // two monitored units, as does the drawer list.
        assertEquals(2, ((Spinner) view.findViewById(R.id.reports_object)).getAdapter().getCount());
        assertEquals(2, ((ListView) main.findViewById(R.id.left_drawer_list)).getAdapter().getCount());

        SlidingMenu menu = view.findViewById(R.id.slidingmenu_report_layout);
        // The first click leaves the filter menu hidden and the second shows it, so each click
        // flips its state.
        view.findViewById(R.id.action_bar_action_filter).performClick();
        assertFalse(menu.isMenuShowing());
        view.findViewById(R.id.action_bar_action_filter).performClick();
        assertTrue(menu.isMenuShowing());
    }

    @Test
    public void reportIsSentAsPdfByEmail() {
        submitWeekReport();
        view.findViewById(R.id.reports_send_email).performClick();
        // The email action starts its activity asynchronously, so the test polls until one is
        // queued.
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The ACTION_SEND inside the chooser carries the PDF as a stream URI pointing to a file
        // named reports.pdf with more than 1000 bytes.
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("reports.pdf", pdf.getName());
        assertTrue(pdf.length() > 1000);
    }

    @Test
    public void reportsTabShowsNewlyMonitoredUnitsAndANewScreenGetsItsOwnReports() {
        openReports("101", "102");
        // Kept to prove that the later, fresh activity does not reuse this fragment.
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.above_container);
        main.findViewById(R.id.main_bottom_action_monitoring).performClick();
        View dialog = MapTest.openObjectList(main);
        dialog.findViewById(R.id.select_all_object).performClick();
        dialog.findViewById(R.id.select_all_object).performClick();
        dialog.findViewById(R.id.save_object_btn).performClick();
        ListView units = main.findViewById(R.id.left_drawer_list);
        // Saving the selection in the object dialog grows the drawer to four units, and the wait
        // lasts until that happens.
        Host.waitFor(() -> units.getAdapter().getCount() == 4);
        main.findViewById(R.id.main_bottom_action_reports).performClick();
        // The reports tab, shown again without being reopened, lists all four units.
        assertEquals(4, ((Spinner) view.findViewById(R.id.reports_object)).getAdapter().getCount());

        Host.closeMain();
        openReports("101");
        // A new activity opened with only unit 101 gets its own ReportsFragment instance.
        assertNotSame(first, main.getSupportFragmentManager().findFragmentById(R.id.above_container));
    }

    @Test
    public void withoutUnitsNoReportRunsAndNoProgressStays() {
        openReports();
        // With no units no report runs, and the shared progress view is left GONE.
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());
    }

    /** Waits for a table whose row count differs from the given one. */
    private TableLayout table(int otherThan) {
        ViewGroup content = view.findViewById(R.id.reports_table_content);
        // Accepts only a single table whose row count differs from otherThan. For example, with
        // otherThan 0 any non-empty table is returned.
        Host.waitFor(() -> content.getChildCount() == 1 && ((ViewGroup) content.getChildAt(0)).getChildCount() != otherThan);
        return (TableLayout) content.getChildAt(0);
    }

    private void select(int spinnerId, String name) {
        Spinner spinner = view.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Spinner items are either units, read by nm, or templates, read by name.
            String itemName = item instanceof ItemHolder.Item ? ((ItemHolder.Item) item).nm : ((TemplateHolder.Template) item).name;
            if (name.equals(itemName)) {
                spinner.setSelection(i);
                return;
            }
        }
        // No matching item fails the test with the wanted name as the message.
        throw new AssertionError(name);
    }
}
