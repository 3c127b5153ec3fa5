// A stand-in replacement for the fleet-tracking server, which cannot be had here. It is written from
// the app's callers (BaseRequest, the request and response entities, the fragments that read them)
// and follows shared/server-protocol.md. State lives in memory, starts from server-data.json, and
// every answer is computed from that state and the request.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/** HTTP server on 127.0.0.1 answering the app's POSTs to /ajax.html. */
public class TrackingServer {

    /** Thrown by a method to answer {"error": code}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code) {
            super("error " + code, null, false, false);
            this.code = code;
        }
    }

    /** One unit message. */
    record Msg(long t, double lon, double lat, int sc, int speed, int course) {}

    /** A unit and its messages, oldest first. */
    record Unit(long id, String nm, List<Msg> msgs) {}

    /** One table of a session's last report: its description and its rows of cells. */
    record Table(JsonObject info, List<JsonArray> rows) {}

    /** What the server remembers per session. */
    static final class Session {
        final Set<String> renderers = new HashSet<>();
        List<Table> report; // null until the first report/exec_report
    }

    private static final Set<String> SERVICES = Set.of("core/login", "core/logout",
            "core/get_account_data", "core/search_items", "core/search_item", "core/batch",
            "messages/load_interval", "renderer/create_image_renderer", "renderer/create_zones_layer",
            "resource/update_zone", "resource/update_notification", "report/exec_report",
            "report/get_result_rows");
    private static final List<String> HEADERS = List.of("Time", "Speed", "Location");
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final double METRES_PER_DEGREE = 111320.0;

    private final HttpServer http;
    private final ExecutorService pool;
    private final long startSecs = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Unit> units = new LinkedHashMap<>();
    private final Map<Long, JsonObject> resources = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private JsonObject user;
    private JsonObject account;
    private int rendererSeq;

    private TrackingServer(int port) throws IOException {
        load(readData());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/ajax.html", this::handle);
    }

    /** Binds 127.0.0.1 on port (0 = any free port) and starts serving. */
    public static TrackingServer start(int port) {
        try {
            TrackingServer server = new TrackingServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/ajax.html";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A deep copy of the state of the resource with that name, or null. */
    public synchronized JsonObject resource(String name) {
        for (JsonObject r : resources.values()) {
            if (name.equals(r.get("nm").getAsString())) return r.deepCopy();
        }
        return null;
    }

    public synchronized boolean hasSession(String ssid) {
        return sessions.containsKey(ssid);
    }

    public static void main(String[] args) {
        TrackingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tracking server: " + server.url());
        System.out.println("Demo user: " + server.user.get("nm").getAsString()
                + " / " + server.user.get("password").getAsString());
    }

    // ---- starting data ----

    private static JsonObject readData() throws IOException {
        try (InputStream in = TrackingServer.class.getResourceAsStream("/server-data.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        return JsonParser.parseString(Files.readString(Path.of("stubs/server-data.json"))).getAsJsonObject();
    }

    private void load(JsonObject data) {
        user = data.getAsJsonObject("user");
        account = data.getAsJsonObject("account");
        for (JsonElement e : data.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            List<Msg> msgs = new ArrayList<>();
            if (u.has("messages")) {
                for (JsonElement m : u.getAsJsonArray("messages")) {
                    JsonObject o = m.getAsJsonObject();
                    msgs.add(new Msg(startSecs - o.get("ago").getAsLong(), o.get("lon").getAsDouble(),
                            o.get("lat").getAsDouble(), o.get("sc").getAsInt(), o.get("speed").getAsInt(),
                            o.get("course").getAsInt()));
                }
            }
            msgs.sort(Comparator.comparingLong(Msg::t));
            long id = u.get("id").getAsLong();
            units.put(id, new Unit(id, u.get("nm").getAsString(), msgs));
        }
        for (JsonElement e : data.getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("cls", 3);
            for (String map : List.of("zl", "unf", "rep")) {
                if (!r.has(map)) r.add(map, new JsonObject());
                long max = Math.max(num(r, map + "max", 0), maxKey(r.getAsJsonObject(map)));
                r.addProperty(map + "max", max);
            }
            resources.put(r.get("id").getAsLong(), r);
        }
    }

    // ---- HTTP and dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), form);
            JsonElement reply;
            synchronized (this) {
                reply = call(form.get("svc"), form.get("params"), form.get("ssid"));
            }
            byte[] out = reply.toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    /** Decodes name=value pairs joined by '&' (empty pieces, like Volley's trailing one, are skipped). */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            } catch (IllegalArgumentException badEscape) {
                // a malformed pair is dropped
            }
        }
    }

    private JsonElement call(String svc, String paramsText, String ssid) {
        JsonElement params;
        try {
            params = paramsText == null || paramsText.isBlank() ? new JsonObject() : JsonParser.parseString(paramsText);
        } catch (JsonParseException e) {
            params = null; // unparseable: error 4 once the session is checked
        }
        return run(svc, params, ssid);
    }

    /** Runs one method call; every failure becomes an error object. */
    private JsonElement run(String svc, JsonElement params, String ssid) {
        try {
            if (svc == null || !SERVICES.contains(svc)) return error(2);
            if (svc.equals("core/login")) return login(obj(params));
            Session s = ssid == null ? null : sessions.get(ssid);
            if (s == null) return error(1);
            if (params == null) return error(4);
            switch (svc) {
                case "core/logout":
                    sessions.remove(ssid);
                    return error(0);
                case "core/get_account_data": return accountData();
                case "core/search_items": return searchItems(obj(params));
                case "core/search_item": return searchItem(obj(params));
                case "core/batch": return batch(params.getAsJsonArray(), ssid);
                case "messages/load_interval": return loadInterval(obj(params));
                case "renderer/create_image_renderer": return createRenderer(s);
                case "renderer/create_zones_layer": return zonesLayer(s, obj(params));
                case "resource/update_zone": return updateEntry(obj(params), "zl", "zlmax", TrackingServer::zone);
                case "resource/update_notification": return updateEntry(obj(params), "unf", "unfmax", TrackingServer::notification);
                case "report/exec_report": return execReport(s, obj(params));
                case "report/get_result_rows": return resultRows(s, obj(params));
                default: return error(2);
            }
        } catch (ApiError e) {
            return error(e.code);
        } catch (RuntimeException e) {
            return error(4); // missing or ill-typed input
        }
    }

    // ---- core ----

    private JsonObject login(JsonObject p) {
        String name = user.get("nm").getAsString();
        if (!name.equals(str(p, "user")) || !user.get("password").getAsString().equals(str(p, "password"))) {
            throw new ApiError(8);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String ssid = HexFormat.of().formatHex(bytes);
        // Sessions here stay until core/logout or until the server stops; they never expire after
        // idle time, unlike the real service, which drops an inactive session.
        sessions.put(ssid, new Session());

        JsonObject prp = new JsonObject();
        prp.add("tz", user.get("tz"));
        prp.add("dst", user.get("dst"));
        prp.addProperty("language", "en");
        prp.addProperty("us_units", "0");
        prp.addProperty("msakey", "");
        prp.addProperty("pcal", "");
        JsonObject pup = new JsonObject();
        pup.add("email", user.get("email"));
        JsonObject u = new JsonObject();
        u.add("id", user.get("id"));
        u.addProperty("nm", name);
        u.addProperty("cls", 1);
        for (String k : List.of("crt", "hm", "fl", "uacl")) u.add(k, user.get(k));
        u.add("prp", prp);
        u.add("pup", pup);
        u.add("smsp", user.get("smsp"));
        u.add("bact", user.get("bact"));

        JsonObject r = new JsonObject();
        r.addProperty("au", name);
        r.addProperty("ssid", ssid);
        r.addProperty("host", "127.0.0.1");
        r.addProperty("tm", System.currentTimeMillis() / 1000);
        r.addProperty("pi", 60);
        r.add("user", u);
        return r;
    }

    private JsonObject accountData() {
        JsonObject r = new JsonObject();
        r.add("daysCounter", account.get("daysCounter"));
        r.add("plan", account.get("plan"));
        r.addProperty("enabled", 1);
        r.add("flags", account.get("flags"));
        r.add("balance", account.get("balance"));
        return r;
    }

    private JsonObject searchItems(JsonObject p) {
        JsonObject spec = obj(p.get("spec"));
        String type = str(spec, "itemsType");
        String mask = str(spec, "propValueMask");
        Pattern re = glob(mask == null ? "*" : mask);
        long flags = num(p, "flags", 1);
        List<Long> ids = new ArrayList<>();
        if ("avl_unit".equals(type)) {
            for (Unit u : units.values()) if (re.matcher(u.nm()).matches()) ids.add(u.id());
        } else if ("avl_resource".equals(type)) {
            for (JsonObject r : resources.values()) {
                if (re.matcher(r.get("nm").getAsString()).matches()) ids.add(r.get("id").getAsLong());
            }
        }
        ids.sort(Comparator.comparing((Long id) -> name(id).toLowerCase(Locale.ROOT)).thenComparing(id -> id));
        long from = Math.min(Math.max(0, num(p, "from", 0)), ids.size());
        long to = num(p, "to", 0xffffffffL);
        JsonArray items = new JsonArray();
        for (long i = from; i <= to && i < ids.size(); i++) items.add(item(ids.get((int) i), flags));

        JsonObject r = new JsonObject();
        r.add("items", items);
        r.addProperty("totalItemsCount", ids.size());
        r.addProperty("indexFrom", from);
        r.addProperty("indexTo", from + Math.max(0, items.size() - 1));
        r.addProperty("dataFlags", flags);
        return r;
    }

    private JsonObject searchItem(JsonObject p) {
        JsonObject item = item(num(p, "itemId"), num(p, "flags", 1));
        if (item == null) throw new ApiError(4);
        return item;
    }

    /** One reply per call, each its result or its error object. */
    private JsonArray batch(JsonArray calls, String ssid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : calls) {
            JsonObject c = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonElement params = c.get("params");
            String svc = c.get("svc") != null && c.get("svc").isJsonPrimitive() ? c.get("svc").getAsString() : null;
            out.add(run(svc, params == null || params.isJsonNull() ? new JsonObject() : params, ssid));
        }
        return out;
    }

    /** The unit or resource with that id, with the fields its flags ask for; null if unknown. */
    private JsonObject item(long id, long flags) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        Unit u = units.get(id);
        if (u != null) {
            if ((flags & 1) != 0) {
                o.addProperty("nm", u.nm());
                o.addProperty("cls", 2);
                o.addProperty("mu", 0);
            }
            if ((flags & 0x400) != 0 && !u.msgs().isEmpty()) o.add("pos", pos(u.msgs().get(u.msgs().size() - 1)));
            return o;
        }
        JsonObject r = resources.get(id);
        if (r == null) return null;
        if ((flags & 1) != 0) {
            o.add("nm", r.get("nm"));
            o.addProperty("cls", 3);
            o.addProperty("mu", 0);
        }
        if ((flags & 0x1000) != 0) o.add("unf", r.get("unf").deepCopy());
        if ((flags & 0x4000) != 0) {
            o.add("zl", r.get("zl").deepCopy());
            o.add("zlmax", r.get("zlmax"));
        }
        if ((flags & 0x8000) != 0) {
            JsonObject rep = new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("rep").entrySet()) {
                JsonObject t = e.getValue().getAsJsonObject(), brief = new JsonObject();
                for (String k : List.of("id", "nm", "c", "ct")) brief.add(k, t.get(k));
                rep.add(e.getKey(), brief);
            }
            o.add("rep", rep);
            o.add("repmax", r.get("repmax"));
        }
        return o;
    }

    private String name(long id) {
        Unit u = units.get(id);
        return u != null ? u.nm() : resources.get(id).get("nm").getAsString();
    }

    // ---- messages ----

    private JsonObject loadInterval(JsonObject p) {
        Unit u = units.get(num(p, "itemId"));
        if (u == null) throw new ApiError(4);
        long from = num(p, "ival1"), to = num(p, "ival2"), max = num(p, "loadCount", 0xffffffffL);
        JsonArray messages = new JsonArray();
        for (Msg m : u.msgs()) {
            if (m.t() < from || m.t() > to || messages.size() >= max) continue;
            JsonObject o = new JsonObject();
            o.addProperty("t", m.t());
            o.addProperty("f", 1);
            o.addProperty("tp", "ud");
            o.add("pos", pos(m));
            o.addProperty("x", m.lon());
            o.addProperty("y", m.lat());
            messages.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("messages", messages);
        r.addProperty("count", messages.size());
        return r;
    }

    private static JsonObject pos(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("x", m.lon());
        o.addProperty("y", m.lat());
        o.addProperty("z", 0);
        o.addProperty("sc", m.sc());
        o.addProperty("s", m.speed());
        o.addProperty("t", m.t());
        o.addProperty("c", m.course());
        return o;
    }

    // ---- renderer ----

    private JsonObject createRenderer(Session s) {
        String name = "renderer_" + (++rendererSeq);
        s.renderers.add(name);
        JsonObject r = new JsonObject();
        r.addProperty("name", name);
        r.add("bounds", new JsonArray());
        r.add("layers", new JsonArray());
        return r;
    }

    private JsonObject zonesLayer(Session s, JsonObject p) {
        if (!s.renderers.contains(str(p, "rname"))) throw new ApiError(4);
        double[] b = null;
        JsonArray zones = p.has("zones") ? p.getAsJsonArray("zones") : new JsonArray();
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            JsonObject res = resources.get(num(z, "resourceId", 0));
            if (res == null) throw new ApiError(7);
            JsonObject zl = res.getAsJsonObject("zl");
            JsonElement wanted = z.get("zoneId");
            Collection<String> keys = new ArrayList<>();
            if (wanted == null || wanted.isJsonNull()) keys.addAll(zl.keySet());
            else for (JsonElement id : wanted.getAsJsonArray()) keys.add(String.valueOf(id.getAsLong()));
            for (String k : keys) {
                // Every stored zone is measured as a circle from "p" and "d", even when its "t"
                // names another kind; the real service also keeps line and polygon zones, whose
                // points give their bounds.
                if (zl.has(k)) b = include(b, zl.getAsJsonObject(k));
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("name", "zones");
        r.add("bounds", bounds(b));
        r.addProperty("enabled", 1);
        return r;
    }

    /** Grows bounds {minLat, minLon, maxLat, maxLon} by a circle zone ("p" = "lat,lon", "d" = radius). */
    private static double[] include(double[] b, JsonObject zone) {
        String[] ll = zone.get("p").getAsString().split(",");
        double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
        double r = zone.get("d").getAsDouble();
        double dLat = r / METRES_PER_DEGREE, dLon = r / (METRES_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        b = include(b, lat - dLat, lon - dLon);
        return include(b, lat + dLat, lon + dLon);
    }

    private static double[] include(double[] b, double lat, double lon) {
        if (b == null) return new double[] {lat, lon, lat, lon};
        return new double[] {Math.min(b[0], lat), Math.min(b[1], lon), Math.max(b[2], lat), Math.max(b[3], lon)};
    }

    private static JsonArray bounds(double[] b) {
        JsonArray a = new JsonArray();
        if (b != null) for (double v : b) a.add(v);
        return a;
    }

    // ---- resource editing ----

    /**
     * create, update or delete of one entry in a resource's map (zones in zl, notifications in
     * unf); replies [id, entry], or [id, null] on delete.
     */
    private JsonArray updateEntry(JsonObject p, String map, String max,
                                  BiFunction<Long, JsonObject, JsonObject> build) {
        JsonObject res = resources.get(num(p, "itemId"));
        if (res == null) throw new ApiError(7);
        JsonObject entries = res.getAsJsonObject(map);
        String mode = String.valueOf(str(p, "callMode"));
        long id = mode.equals("create") ? res.get(max).getAsLong() + 1 : num(p, "id");
        String key = String.valueOf(id);
        if (!mode.equals("create") && !((mode.equals("update") || mode.equals("delete")) && entries.has(key))) {
            throw new ApiError(4);
        }
        JsonArray r = new JsonArray();
        r.add(id);
        if (mode.equals("delete")) {
            entries.remove(key);
            r.add(JsonNull.INSTANCE);
            return r;
        }
        JsonObject entry = build.apply(id, p);
        entries.add(key, entry);
        if (mode.equals("create")) res.addProperty(max, id);
        r.add(entry.deepCopy());
        return r;
    }

    /** The stored shape of a circle zone built from update_zone params. */
    private static JsonObject zone(long id, JsonObject p) {
        JsonObject centre = p.getAsJsonArray("p").get(0).getAsJsonObject();
        double x = centre.get("x").getAsDouble(), y = centre.get("y").getAsDouble();
        long w = num(p, "w");
        JsonObject d = p.has("d") ? obj(p.get("d")) : new JsonObject();
        long color = num(d, "color", 0);
        JsonObject dr = new JsonObject();
        dr.addProperty("addr", num(d, "addr", 0));
        dr.addProperty("ride_begin", num(d, "rideBegin", 0));
        dr.addProperty("ride_end", num(d, "rideEnd", 0));
        dr.addProperty("color", color);
        JsonObject z = new JsonObject();
        z.addProperty("i", id);
        z.addProperty("n", String.valueOf(str(p, "n")));
        z.addProperty("t", num(p, "t", 3));
        z.addProperty("d", w);
        z.addProperty("pr", 2 * Math.PI * w);
        z.addProperty("ar", Math.PI * w * w);
        z.addProperty("p", y + "," + x);
        z.add("dr", dr);
        z.addProperty("f", 0);
        z.addProperty("c", color);
        return z;
    }

    /** A stored notification: the params as sent, plus id and nm. */
    private static JsonObject notification(long id, JsonObject p) {
        JsonObject n = p.deepCopy();
        n.addProperty("id", id);
        String name = str(p, "n");
        n.addProperty("nm", name == null ? "" : name);
        return n;
    }

    // ---- reports ----

    private JsonObject execReport(Session s, JsonObject p) {
        JsonObject res = resources.get(num(p, "reportResourceId"));
        if (res == null) throw new ApiError(7);
        JsonObject tpl = res.getAsJsonObject("rep").getAsJsonObject(String.valueOf(num(p, "reportTemplateId")));
        Unit u = units.get(num(p, "reportObjectId"));
        if (tpl == null || u == null) throw new ApiError(4);
        JsonObject interval = obj(p.get("interval"));
        long from = num(interval, "from"), to = num(interval, "to");
        long tz = num(p, "tzOffset", 0);
        if (Math.abs(tz) > 14 * 3600) tz = 0; // not a plain offset in seconds: use UTC

        List<Msg> msgs = new ArrayList<>();
        double[] b = null;
        for (Msg m : u.msgs()) {
            if (m.t() < from || m.t() > to) continue;
            msgs.add(m);
            b = include(b, m.lat(), m.lon());
        }
        List<Table> tables = new ArrayList<>();
        JsonArray out = new JsonArray();
        JsonArray defs = tpl.has("tables") ? tpl.getAsJsonArray("tables") : new JsonArray();
        for (JsonElement e : defs) {
            JsonObject def = e.getAsJsonObject();
            String kind = str(def, "kind");
            List<JsonArray> rows = new ArrayList<>();
            for (Msg m : msgs) {
                // Only the table kinds "messages" and "stops" give rows here, each with the same
                // three columns; the real service builds a report's tables and columns from the
                // template's own settings.
                if ("messages".equals(kind) || ("stops".equals(kind) && m.speed() == 0)) rows.add(row(m, tz));
            }
            if (rows.isEmpty()) continue; // the app cannot show an empty table
            JsonObject info = new JsonObject();
            info.add("name", def.get("name"));
            info.add("text", def.get("text"));
            info.addProperty("level", 1);
            JsonArray h = new JsonArray();
            HEADERS.forEach(h::add);
            info.add("h", h);
            info.addProperty("r", rows.size());
            info.addProperty("columns", HEADERS.size());
            info.addProperty("flags", 0);
            tables.add(new Table(info, rows));
            out.add(info.deepCopy());
        }
        s.report = tables;

        JsonObject result = new JsonObject();
        result.add("tables", out);
        JsonObject renderer = new JsonObject();
        renderer.add("bounds", bounds(b));
        JsonObject r = new JsonObject();
        r.add("reportResult", result);
        r.add("reportRenderer", renderer);
        return r;
    }

    /** Cells of one report row: time text, speed text, location object. */
    private static JsonArray row(Msg m, long tz) {
        JsonObject loc = new JsonObject();
        loc.addProperty("t", String.format(Locale.ROOT, "%.5f, %.5f", m.lat(), m.lon()));
        loc.addProperty("x", m.lon());
        loc.addProperty("y", m.lat());
        JsonArray c = new JsonArray();
        c.add(TIME.format(Instant.ofEpochSecond(m.t() + tz)));
        c.add(m.speed() + " km/h");
        c.add(loc);
        return c;
    }

    private JsonArray resultRows(Session s, JsonObject p) {
        long index = num(p, "tableIndex");
        if (s.report == null || index < 0 || index >= s.report.size()) throw new ApiError(4);
        List<JsonArray> rows = s.report.get((int) index).rows();
        long from = Math.max(0, num(p, "indexFrom", 0));
        long to = Math.min(num(p, "indexTo", rows.size() - 1), rows.size() - 1);
        JsonArray out = new JsonArray();
        for (long i = from; i <= to; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("n", i);
            row.add("c", rows.get((int) i).deepCopy());
            out.add(row);
        }
        return out;
    }

    // ---- small helpers ----

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject obj(JsonElement e) {
        if (e == null || !e.isJsonObject()) throw new ApiError(4);
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A number given as a JSON number or as text, decimal or "0x" hex. */
    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        String s = e.getAsString().trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("0x")) return Long.parseLong(s.substring(2), 16);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException notInteger) {
            return (long) Double.parseDouble(s);
        }
    }

    /** A required number: missing means wrong input. */
    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) throw new ApiError(4);
        return num(o, key, 0);
    }

    private static long maxKey(JsonObject map) {
        long max = 0;
        for (String k : map.keySet()) max = Math.max(max, Long.parseLong(k));
        return max;
    }

    /** A name mask where '*' is any run of characters, matched case-insensitively. */
    private static Pattern glob(String mask) {
        StringBuilder re = new StringBuilder();
        String[] parts = mask.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) re.append(".*");
            if (!parts[i].isEmpty()) re.append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
    }
}
