/*
 * Robolectric tests of helpers and adapters that run without opening the main activity. They cover
 * the form body and JSON parsing of BaseRequest, the day, week and month intervals of TimeUtils,
 * and the StatusManager thresholds. They also cover the colour mapping of the geozone spinner, the
 * actions of NotificationEntity, PDF export, object filtering, and the per-position state of
 * recycled list rows. reply turns a JSON string into a NetworkResponse so that
 * parseNetworkResponse can be called directly.
 */
package eu.syrario.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import eu.syrario.android.api.BaseRequest;
import eu.syrario.android.api.entities.GeoItem;
import eu.syrario.android.api.exceptions.JsonWialonRemoteException;
import eu.syrario.android.api.exceptions.WialogExceptionCode;
import eu.syrario.android.api.request.entities.NotificationEntity;
import eu.syrario.android.api.response.entities.ItemHolder;
import eu.syrario.android.api.response.entities.Login;
import eu.syrario.android.api.response.entities.TableRow;
import eu.syrario.android.ui.fragments.MapFragment;
import eu.syrario.android.ui.fragments.adapters.GeozoneAdapter;
import eu.syrario.android.ui.fragments.adapters.ItemsAdapter;
import eu.syrario.android.ui.fragments.adapters.ObjectsAdapter;
import eu.syrario.android.ui.fragments.utils.StatusManager;
import eu.syrario.android.utils.PDFUtils;
import eu.syrario.android.utils.ShaderPreferencesUtils;
import eu.syrario.android.utils.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The JSON is encoded as UTF-8, which is then the whole response body.
     */
    private static NetworkResponse reply(String json) {
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void baseRequestSendsFormFieldsAndParsesObjectsArraysAndErrors() throws Exception {
        BaseRequest<Login> login = new BaseRequest<>(null, "core/login", Collections.singletonMap("user", "demo"),
                null, null, Login.class, null);
        String body = new String(login.getBody(), StandardCharsets.UTF_8);
        // The body is URL-encoded form data: svc carries the service path, and params carries the
        // parameter map as JSON, here {"user":"demo"} encoded.
        assertTrue(body.contains("svc=core%2Flogin&") && body.contains("params=%7B%22user%22%3A%22demo%22%7D&"));
        // No session is stored yet, so no ssid field is sent.
        assertFalse(body.contains("ssid"));
        ShaderPreferencesUtils.saveSessionId("abc");
        // The same request object now includes ssid=abc, so the body is built at each getBody call
        // and not when the request is constructed.
        assertTrue(new String(login.getBody(), StandardCharsets.UTF_8).contains("ssid=abc"));

        // The JSON key ssid is parsed into Login.sessionId.
        assertEquals("s1", login.parseNetworkResponse(reply("{\"ssid\":\"s1\",\"au\":\"demo\"}")).result.sessionId);

        BaseRequest<List<TableRow>> rows = new BaseRequest<>(null, "report/get_result_rows", null, null, null,
                new TypeToken<List<TableRow>>() { }.getType(), null);
        List<TableRow> parsed = rows.parseNetworkResponse(reply("[{\"n\":0,\"c\":[\"a\",{\"t\":\"b\",\"x\":1.5}]}]")).result;
        assertEquals("a", parsed.get(0).columns.get(0));
        // An object cell in the "c" array arrives as a Map, and Gson turns its number x into the
        // Double 1.5.
        assertEquals(1.5, ((java.util.Map<?, ?>) parsed.get(0).columns.get(1)).get("x"));

        Response<Login> none = login.parseNetworkResponse(reply("{\"error\":0}"));
        // Any "error" key makes the response an error; here error 0 keeps code 0.
        assertEquals(0, ((JsonWialonRemoteException) none.error).getCode());
        Response<Login> expired = login.parseNetworkResponse(reply("{\"error\":1}"));
        // Error 1 maps to NON_VALID_SESSION.
        assertEquals(WialogExceptionCode.NON_VALID_SESSION, ((JsonWialonRemoteException) expired.error).getCode());
        Response<Login> odd = login.parseNetworkResponse(reply("{\"error\":{\"reason\":\"x\"}}"));
        assertEquals(WialogExceptionCode.UNKNOWN_ERROR, ((JsonWialonRemoteException) odd.error).getCode());
        // A non-numeric error maps to UNKNOWN_ERROR, and its message keeps the raw error text,
        // which contains "reason".
        assertTrue(((JsonWialonRemoteException) odd.error).getMsg().contains("reason"));
    }

    @Test
    public void timeIntervalsCoverTheirDays() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        long yesterdayStart = TimeUtils.getTimeOfDayStarted(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        // Intervals are in seconds, so yesterday runs from its start to start + 86399, its last
        // second.
        assertArrayEquals(new long[]{yesterdayStart, yesterdayStart + 86399}, TimeUtils.getYesterdayInterval());

        long[] threeDays = TimeUtils.getLastThreeDaysInterval();
        assertEquals(yesterdayStart + 86399, threeDays[1]);
        // Three days span 3 × 86400 − 1 seconds, with an hour of tolerance for a daylight-saving
        // change inside the span.
        assertEquals(3 * 86400 - 1, threeDays[1] - threeDays[0], 3600);

        long now = System.currentTimeMillis() / 1000;
        long[] today = TimeUtils.getDayInterval();
        // A start divisible by 86400 is midnight UTC, and the end is now, give or take a second.
        assertEquals(0, today[0] % 86400);
        assertEquals(now, today[1], 1);

        Calendar weekStart = Calendar.getInstance();
        weekStart.setTimeInMillis(TimeUtils.getWeekInterval()[0] * 1000);
        assertEquals(Calendar.SUNDAY, weekStart.get(Calendar.DAY_OF_WEEK));
        // The week interval starts on a Sunday at least seven full days before now.
        assertTrue(now - weekStart.getTimeInMillis() / 1000 >= 7 * 86400);

        Calendar monthStart = Calendar.getInstance();
        monthStart.setTimeInMillis(TimeUtils.getMonthInterval()[0] * 1000);
        assertEquals(1, monthStart.get(Calendar.DAY_OF_MONTH));
        // The month interval starts at midnight on day 1.
        assertEquals(0, monthStart.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void statusFollowsSatellitesAndMessageAge() {
        // Status icons go red at 2 satellites, yellow at 3 and green at 5; marker icons go red at
        // 2, yellow at 4 and green at 9.
        assertEquals(R.drawable.ic_status_red, StatusManager.getStatusIcon(2));
        assertEquals(R.drawable.ic_status_yellow, StatusManager.getStatusIcon(3));
        assertEquals(R.drawable.ic_status_green, StatusManager.getStatusIcon(5));
        assertEquals(R.drawable.map_marker_red, StatusManager.getMarkerIcon(2));
        assertEquals(R.drawable.map_marker_yellow, StatusManager.getMarkerIcon(4));
        assertEquals(R.drawable.map_marker_green, StatusManager.getMarkerIcon(9));

        long now = System.currentTimeMillis() / 1000;
        assertEquals(Color.parseColor("#64e28d"), StatusManager.getStatusColor(now - 590));
        // Message age sets the colour: a message 590 s old shows green and one 610 s old shows
        // white, so the boundary lies between them.
        assertEquals(Color.WHITE, StatusManager.getStatusColor(now - 610));
    }

    @Test
    public void zoneColoursMapToSpinnerPositionsAndBack() {
        Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
        spinner.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.colours)));
        // Only the colour spinner is passed, because only the colour accessors are exercised.
        MapFragment.GeozoneValuesHolder holder = new MapFragment.GeozoneValuesHolder(null, null, null, null, spinner, null);

        holder.setColorSpinner(0xDE7CE4);
        // 0xDE7CE4 selects position 1 of R.array.colours and reads back unchanged, as does
        // 0x2ECC71.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(0xDE7CE4, holder.getColorSpinner());
        holder.setColorSpinner(0x2ECC71);
        assertEquals(0x2ECC71, holder.getColorSpinner());
        holder.setColorSpinner(0xFF2ECC71L);
        // The long 0xFF2ECC71L, which carries an extra top byte, does not read back as 0x2ECC71
        // but as 0x3498DB.
        assertEquals(0x3498DB, holder.getColorSpinner());
    }

    @Test
    public void notificationActionsFollowTheRecipients() {
        NotificationEntity both = new NotificationEntity(1, 0, "create", 0, "en", Arrays.asList(101L), "[1]",
                "a@b.example", "+1555", NotificationEntity.TYPE_CONTROL_GEOZONE_IN, "GeoNotificationIn", 0);
        // With both an email and a phone, the actions are email first, then sms, and the text
        // comes from notification_txt_in for a zone-entry control.
        assertEquals(Arrays.asList("email", "sms"), Arrays.asList(both.act.get(0).t, both.act.get(1).t));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_txt_in), both.txt);

        NotificationEntity none = new NotificationEntity(1, 0, "create", 0, "en", Arrays.asList(101L), "[1]",
                "", "", NotificationEntity.TYPE_CONTROL_GEOZONE_OUT, "GeoNotificationOut", 2);
        // With both empty, a single email action remains, with an empty email_to and the zone-exit
        // subject.
        assertEquals(1, none.act.size());
        assertEquals("", none.act.get(0).p.email_to);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_email_txt_out), none.act.get(0).p.subj);
        // The final constructor argument 2 becomes trigger type 1.
        assertEquals(1, none.trg.p.type);
    }

    @Test
    public void pdfHoldsTitleHeaderRowsWithMapCellsAndPageNumbers() throws Exception {
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Sixty rows are parsed from the same JSON shape the server sends, each holding a text
            // cell and a location cell with x and y.
            rows.addAll(new Gson().<List<TableRow>>fromJson("[{\"n\":" + i + ",\"c\":[\"row " + i
                    + "\",{\"t\":\"40.1, 49.8\",\"x\":49.8,\"y\":40.1}]}]", new TypeToken<List<TableRow>>() { }.getType()));
        }
        String path = PDFUtils.exportPDF(RuntimeEnvironment.getApplication(), rows, Arrays.asList("Time", "Location"));

        PdfReader reader = new PdfReader(path);
        int pages = reader.getNumberOfPages();
        // Sixty rows do not fit on one page, so the export must paginate.
        assertTrue(pages > 1);
        String first = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(first.contains(RuntimeEnvironment.getApplication().getString(R.string.pdf_utils_title)));
        assertTrue(first.contains("Time") && first.contains("row 0") && first.contains("40.1, 49.8"));
        // The last page's text ends with its own number, which equals the page count.
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(pages).trim().endsWith(String.valueOf(pages)));
        // The file is read as ISO-8859-1 so that every byte maps to one character, which makes the
        // embedded DejaVuSans font name searchable.
        assertTrue(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1).contains("DejaVuSans"));

        // An empty row list produces no file and returns null.
        assertNull(PDFUtils.exportPDF(RuntimeEnvironment.getApplication(), new ArrayList<>(), Arrays.asList("Time")));
    }

    @Test
    public void objectFilterIgnoresCaseEmptiesWhenNothingMatchesAndAnUpdateShowsAllRows() {
        List<ItemHolder.Item> units = new ArrayList<>();
        for (String name : new String[]{"Bus 04", "Truck 01", "Van 02"}) {
            ItemHolder.Item unit = new ItemHolder.Item();
            unit.nm = name;
            units.add(unit);
        }
        ObjectsAdapter adapter = new ObjectsAdapter(RuntimeEnvironment.getApplication(), units);

        adapter.getFilter().filter("TRUCK");
        // Filter results are published asynchronously, hence the polling. "TRUCK" matches "Truck
        // 01" regardless of case.
        Host.waitFor(() -> adapter.getCount() == 1);
        assertEquals("Truck 01", adapter.getItem(0).nm);
        adapter.getFilter().filter("zzz");
        Host.waitFor(() -> adapter.getCount() == 0);
        adapter.getFilter().filter("");
        // An empty query restores all three units.
        Host.waitFor(() -> adapter.getCount() == 3);

        adapter.getFilter().filter("van");
        Host.waitFor(() -> adapter.getCount() == 1);
        // update replaces the data while the "van" filter is active, and both new rows show
        // unfiltered, in the given order.
        adapter.update(new ArrayList<>(units.subList(0, 2)));
        assertEquals(2, adapter.getCount());
        assertEquals("Bus 04", adapter.getItem(0).nm);
    }

    @Test
    public void recycledRowsShowTheirOwnZoneCheckAndUnitColour() {
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        List<GeoItem> zones = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            GeoItem zone = new GeoItem();
            zone.i = id;
            zone.n = "Zone " + id;
            zones.add(zone);
        }
        GeozoneAdapter zoneRows = new GeozoneAdapter(RuntimeEnvironment.getApplication(), zones);
        View row = zoneRows.getView(0, null, parent);
        // Clicking the row area checks zone 1.
        row.findViewById(R.id.row_item).performClick();
        // Reusing the same row view for position 1 shows it unchecked and position 0 checked, so
        // the check state follows the zone, not the view.
        assertFalse(((CheckBox) zoneRows.getView(1, row, parent).findViewById(R.id.geozone_check_box)).isChecked());
        assertTrue(((CheckBox) zoneRows.getView(0, row, parent).findViewById(R.id.geozone_check_box)).isChecked());

        ItemHolder.Item fresh = new ItemHolder.Item();
        fresh.nm = "Truck 01";
        fresh.pos = new ItemHolder.Item.Position();
        // A position time of now counts as a fresh message.
        fresh.pos.t = System.currentTimeMillis() / 1000;
        ItemHolder.Item noPosition = new ItemHolder.Item();
        noPosition.nm = "Car 03";
        ItemsAdapter unitRows = new ItemsAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(fresh, noPosition));
        row = unitRows.getView(0, null, parent);
        assertEquals(Color.parseColor("#64e28d"), ((TextView) row.findViewById(R.id.items_item_title)).getCurrentTextColor());
        // A unit without a position shows a white title, even in a row recycled from the green
        // one.
        assertEquals(Color.WHITE, ((TextView) unitRows.getView(1, row, parent).findViewById(R.id.items_item_title)).getCurrentTextColor());
    }
}
