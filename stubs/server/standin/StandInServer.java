/*
 * Stand-in for the app's back ends (listings and details, the business services, sign-in,
 * geocoder, reverse geocoder, router, statistics counter and static pages), answering from the
 * small data set in data.json beside it. ONE server on 127.0.0.1 serves them all, each under its
 * path prefix (mobile/, embo/, sso/, geo/, routing/, img/, search/), as ConstantsHost builds the
 * hosts when the system property app.server.host is set.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {

    private static final String JSON = "application/json;charset=UTF-8", XML = "text/xml;charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static volatile JsonObject data;
    private static final List<Map<String, String>> statisticsHits = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> analytics = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> reviews = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> pushRegistrations = new CopyOnWriteArrayList<>();
    private static final List<String> profileRequests = new CopyOnWriteArrayList<>();
    /** Availability of each business location, by locationId */
    private static final Map<String, JsonObject> availabilities = new ConcurrentHashMap<>();
    /** Signed-in users, by access token */
    private static final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** Requests to refuse (500): how many more of those whose path holds the key */
    private static final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    /** Requests to answer 200 with no body: how many more of those whose path holds the key */
    private static final Map<String, Integer> empties = new ConcurrentHashMap<>();

    /** Serves on the port of args[0], or of the system property app.server.port (8089), until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("app.server.port", 8089);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** Starts the server in the background once; a port already taken (by another copy) is left as it is. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // another class loader's copy already serves this port
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reloads the data set and forgets every record, token and availability change. */
    public static synchronized void reset() {
        try (InputStreamReader r = new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        statisticsHits.clear();
        analytics.clear();
        reviews.clear();
        pushRegistrations.clear();
        profileRequests.clear();
        tokens.clear();
        availabilities.clear();
        refusals.clear();
        empties.clear();
        for (JsonObject a : list("availabilities")) availabilities.put(str(a, "locationId"), a);
    }

    /** Refuses (500) the next `times` requests whose path holds `path`, as a failing back end does. */
    public static void refuse(String path, int times) { refusals.put(path, times); }

    /** Answers the next `times` requests whose path holds `path` with 200 and an empty JSON body. */
    public static void answerEmpty(String path, int times) { empties.put(path, times); }

    /** Hits of the statistics counter, each as its query parameters */
    public static List<Map<String, String>> statisticsHits() { return statisticsHits; }

    /** Calls recorded by POST analytics, as sent */
    public static List<JsonObject> analytics() { return analytics; }

    /** Reviews received by POST review, as sent */
    public static List<JsonObject> reviews() { return reviews; }

    /** Push registrations received by POST push/device, as sent, in order */
    public static List<JsonObject> pushRegistrations() { return pushRegistrations; }

    /** The ids of the business users whose profile was asked for, one per request */
    public static List<String> profileRequests() { return profileRequests; }

    /** The current availability of a business location (as the last PUT stored it), or null */
    public static JsonObject availability(String locationId) { return availabilities.get(locationId); }

    // ---- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (take(refusals, ex)) {
                send(ex, 500, "text/plain", "Refused");
                return;
            }
            if (take(empties, ex)) {
                send(ex, 200, JSON, "");
                return;
            }
            String[] p = ex.getRequestURI().getRawPath().split("/", 3);
            String rest = p.length > 2 ? p[2] : "";
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            switch (p.length > 1 ? p[1] : "") {
                case "mobile":
                    if (rest.equals("detailpg")) { json(ex, detail(q.get("id"), base)); return; }
                    if (rest.equals("searchpb") || rest.equals("searchtaxi")) { json(ex, listing(q, base)); return; }
                    break;
                case "embo":
                    embo(ex, rest.replaceFirst("^/+", ""), q, base);
                    return;
                case "sso":
                    // the credentials come as a form in the body of a POST, never in the url
                    if (rest.equals("oauth/oauth_auto") && ex.getRequestMethod().equals("POST")) {
                        json(ex, signIn(query(new String(ex.getRequestBody().readAllBytes(), UTF_8))));
                        return;
                    }
                    break;
                case "geo":
                    if (rest.equals("lbs")) { send(ex, 200, XML, geocode(q)); return; }
                    if (rest.equals("reverse")) { send(ex, 200, XML, reverse(num(q, "y"), num(q, "x"))); return; }
                    break;
                case "routing":
                    if (rest.equals("route_px")) { json(ex, route(q)); return; }
                    break;
                case "img":
                    send(ex, 200, "image/png", resource("logo.png"));
                    return;
                case "search":
                    if (rest.equals("cgi-bin/aemob.cgi")) { statisticsHits.add(q); send(ex, 200, "text/plain", "OK"); return; }
                    break;
            }
            send(ex, 404, "text/plain", "Not found");
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Whether the request's path holds a key of the counts whose count is left, which it then lowers. */
    private static boolean take(Map<String, Integer> counts, HttpExchange ex) {
        for (Map.Entry<String, Integer> r : counts.entrySet()) {
            if (ex.getRequestURI().getRawPath().contains(r.getKey()) && r.getValue() > 0) {
                r.setValue(r.getValue() - 1);
                return true;
            }
        }
        return false;
    }

    private static void embo(HttpExchange ex, String path, Map<String, String> q, String base) throws Exception {
        Matcher m;
        JsonObject pages = data.getAsJsonObject("pages");
        if (path.equals("static/useful_numbers.xml")) {
            send(ex, 200, XML, usefulNumbers());
        } else if (path.startsWith("static/") && pages.has(path.substring(7))) {
            send(ex, 200, "text/html;charset=UTF-8", str(pages, path.substring(7)));
        } else if ((m = match("ws/api/public/search/(category|free)/([^/]*)/([^/]*)/([^/]*)", path)) != null) {
            json(ex, search(m.group(1).equals("category"), dec(m.group(2)), Double.parseDouble(m.group(3)),
                    Double.parseDouble(m.group(4)), q, base));
        } else if (path.equals("ws/api/public/push/device")) {
            json(ex, record(pushRegistrations, body(ex)));
        } else if (path.equals("ws/api/public/analytics")) {
            JsonObject call = body(ex);
            synchronized (analytics) {
                analytics.add(call);
                analytics.notifyAll();
            }
            json(ex, call);
        } else if ((m = match("ws/api/public/review/can/([^/]*)/([^/]*)", path)) != null) {
            json(ex, new JsonPrimitive(canReview(dec(m.group(1)), dec(m.group(2)))));
        } else if (path.equals("ws/api/public/review")) {
            json(ex, record(reviews, body(ex)));
        } else if (path.startsWith("ws/api/private/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) {
                send(ex, 401, JSON, "{\"message\":\"Token mancante o non valido\"}");
            } else if (path.equals("ws/api/private/profile/users")) {
                profileRequests.add(str(user, "id"));
                JsonObject u = new JsonObject();
                for (String k : new String[]{"id", "name", "locationId"}) u.add(k, user.get(k));
                JsonArray a = new JsonArray();
                a.add(u);
                json(ex, a);
            } else if ((m = match("ws/api/private/profile/([^/]*)/locations", path)) != null) {
                json(ex, locations(dec(m.group(1))));
            } else if ((m = match("ws/api/private/profile/([^/]*)/availabilities", path)) != null) {
                JsonArray a = new JsonArray();
                if (availabilities.containsKey(dec(m.group(1)))) a.add(availabilities.get(dec(m.group(1))));
                json(ex, a);
            } else if ((m = match("ws/api/private/availability/([^/]*)/([^/]*)", path)) != null
                    && ex.getRequestMethod().equals("PUT")) {
                json(ex, updateAvailability(dec(m.group(1)), dec(m.group(2)), body(ex)));
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    // ---- listings and contacts

    /** Category search (by leaf codes "a|b") or free search (text in name, sign or category) around lon/lat. */
    private static JsonObject search(boolean byCodes, String what, double lon, double lat, Map<String, String> q, String base) {
        int num = (int) num(q, "num", 20), start = (int) num(q, "start", 0), rank = (int) num(q, "rank", 0);
        List<String> codes = Arrays.asList(what.split("\\|"));
        String text = what.toLowerCase(Locale.ITALY);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list("contacts")) {
            String cat = str(c, "cat");
            boolean hit = byCodes ? codes.contains(cat)
                    : (str(c, "na") + " " + str(c, "si") + " " + categoryName(cat)).toLowerCase(Locale.ITALY).contains(text);
            if (hit) found.add(searchContact(c, lon, lat, base));
        }
        Comparator<JsonObject> order = Comparator.comparingInt(o -> o.get("dist").getAsInt());
        if (rank == 0) {
            // by availability: available "pronto intervento" first, then the others on standby, then the rest
            order = Comparator.comparingInt(StandInServer::availabilityRank).thenComparing(order);
        }
        found.sort(order);
        JsonObject response = new JsonObject();
        response.addProperty("pg", start / Math.max(num, 1));
        response.addProperty("nr", found.size());
        response.addProperty("ns", num);
        response.addProperty("rank", rank);
        JsonObject content = new JsonObject();
        content.add("contacts", GSON.toJsonTree(found.subList(Math.min(start, found.size()), Math.min(start + num, found.size()))));
        content.add("response", response);
        JsonObject r = new JsonObject();
        r.add("content", content);
        return r;
    }

    private static int availabilityRank(JsonObject o) {
        boolean pronto = str(o, "tipo").equals("s") || str(o, "tipo").equals("k");
        return !pronto ? 2 : o.get("available").getAsBoolean() ? 0 : 1;
    }

    /** A contact as the search answers it (SearchCategory.Content.Contact), at its tracked position when available. */
    private static JsonObject searchContact(JsonObject c, double lon, double lat, String base) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "tipo", "na", "si", "ad", "cp", "lo", "pr", "rg", "te"}) {
            if (c.has(k)) o.add(k, c.get(k));
        }
        JsonObject av = availabilities.get(str(c, "id"));
        boolean available = av != null && av.get("available").getAsBoolean();
        boolean tracked = available && av.has("latitude") && av.has("longitude");
        double cy = tracked ? av.get("latitude").getAsDouble() : c.get("cy").getAsDouble();
        double cx = tracked ? av.get("longitude").getAsDouble() : c.get("cx").getAsDouble();
        int dist = (int) Math.round(distance(lat, lon, cy, cx));
        o.addProperty("dist", dist);
        o.addProperty("available", available);
        o.addProperty("time", available ? Math.max(1, Math.round(dist / 500f)) : 0); // minutes at 30 km/h
        o.addProperty("cx", cx);
        o.addProperty("cy", cy);
        o.addProperty("category", categoryName(str(c, "cat")));
        o.addProperty("ed", userId(c));
        o.addProperty("reviews", likes(c));
        JsonObject ums = new JsonObject();
        ums.addProperty("rel", rel(c));
        ums.addProperty("value", base + "mobile/scheda/" + rel(c));
        o.add("ums", ums);
        return o;
    }

    /** The DetailPG of the contact whose detail id (ums rel) is id. */
    private static JsonObject detail(String id, String base) {
        JsonObject c = null;
        for (JsonObject x : list("contacts")) if (rel(x).equals(id)) c = x;
        JsonObject r = new JsonObject();
        r.addProperty("isOk", c != null);
        if (c == null) return r;
        JsonObject d = new JsonObject();
        d.addProperty("name", c.has("si") ? str(c, "si") : str(c, "na"));
        d.addProperty("address", str(c, "ad"));
        d.addProperty("city", str(c, "lo"));
        d.addProperty("country", "Italia");
        if (c.has("logo")) d.addProperty("logo", base + "img/logo/" + rel(c) + ".png");
        d.addProperty("urlDetailMobile", base + "mobile/scheda/" + rel(c));
        d.addProperty("description", str(c, "descr"));
        JsonArray clusters = new JsonArray();
        String[][] titles = {{"servizi", "Servizi"}, {"apertura", "Apertura"}, {"marchi", "Marchi trattati"}};
        for (String[] t : titles) {
            if (!c.has(t[0])) continue;
            JsonObject cluster = new JsonObject();
            cluster.addProperty("type", "list");
            cluster.addProperty("title", t[1]);
            JsonArray items = new JsonArray();
            for (JsonElement v : c.getAsJsonArray(t[0])) {
                JsonObject item = new JsonObject();
                item.add("value", v);
                items.add(item);
            }
            cluster.add("items", items);
            clusters.add(cluster);
        }
        d.add("clusters", clusters);
        JsonObject category = new JsonObject();
        category.addProperty("code", str(c, "cat"));
        category.addProperty("description", categoryName(str(c, "cat")));
        d.add("category", category);
        d.add("phones", phones(str(c, "te")));
        JsonObject comments = new JsonObject();
        comments.addProperty("total", likes(c));
        comments.addProperty("average", c.has("rating") ? c.get("rating").getAsFloat() : 0);
        d.add("comments", comments);
        d.add("rating", comments.get("average"));
        r.add("detail", d);
        return r;
    }

    /** Useful numbers (ListingPG) of one kind (what) nearest to lat/lon; where is the nearest town. */
    private static JsonObject listing(Map<String, String> q, String base) {
        String what = q.getOrDefault("what", "");
        int pagesize = (int) num(q, "pagesize", 20), page = (int) num(q, "page", 1);
        double lat = num(q, "lat"), lon = num(q, "lon");
        JsonObject town = nearest(list("places"), lat, lon);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : list("listings")) {
            if (!str(l, "what").equalsIgnoreCase(what)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "name", "address", "zip", "city", "province", "latitude", "longitude"}) o.add(k, l.get(k));
            o.addProperty("distance", (float) distance(lat, lon, l.get("latitude").getAsDouble(), l.get("longitude").getAsDouble()));
            o.add("phones", phones(str(l, "te")));
            JsonObject category = new JsonObject();
            category.addProperty("description", str(l, "cat"));
            category.addProperty("code", what);
            o.add("category", category);
            o.addProperty("type", "f");
            o.addProperty("isInsertionist", false);
            o.addProperty("urlDetail", base + "mobile/scheda/" + str(l, "id"));
            found.add(o);
        }
        found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        int from = Math.min((page - 1) * pagesize, found.size());
        JsonObject r = new JsonObject();
        r.addProperty("lastPage", Math.max(1, (found.size() + pagesize - 1) / pagesize));
        r.addProperty("currentPage", page);
        r.addProperty("resultsNumber", found.size());
        r.addProperty("pagesize", pagesize);
        r.addProperty("where", str(town, "com") + " (" + str(town, "prov") + ")");
        r.addProperty("what", what);
        r.add("results", GSON.toJsonTree(found.subList(from, Math.min(from + pagesize, found.size()))));
        return r;
    }

    /** The EmergencyCategory XML: one result holding the branches with phones, logo, engine (ws) and search term. */
    private static String usefulNumbers() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><emergency><status>0</status>"
                + "<results><result><id>1</id><name>numeri_utili</name><title>Numeri utili</title><branches>");
        for (JsonObject br : list("branches")) {
            b.append("<branch>").append(el("id", str(br, "id"))).append(el("name", str(br, "name")))
                    .append(el("logo", str(br, "logo"))).append(el("ws", str(br, "ws"))).append("<phones>");
            for (JsonElement ph : phones(str(br, "te"))) {
                b.append("<phone>").append(el("type", str(ph.getAsJsonObject(), "type")))
                        .append(el("number", str(ph.getAsJsonObject(), "number"))).append("</phone>");
            }
            b.append("</phones>").append(el("urldetailmobile", str(br, "what"))).append("</branch>");
        }
        return b.append("</branches></result></results><current_page>1</current_page><result_count>1</result_count>")
                .append("<max_results>100</max_results></emergency>").toString();
    }

    // ---- business users

    private static JsonObject signIn(Map<String, String> q) {
        JsonObject r = new JsonObject();
        for (JsonObject u : list("users")) {
            if (str(u, "username").equalsIgnoreCase(q.getOrDefault("auth_username", ""))
                    && str(u, "password").equals(q.get("auth_password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u);
                r.addProperty("auth_result", "OK");
                r.addProperty("accessToken", token);
                return r;
            }
        }
        r.addProperty("auth_result", "KO");
        r.addProperty("message", "Nome utente o password non validi");
        return r;
    }

    /** UserLocationsResponse of the user whose locationId (group) is given: home and the other locations. */
    private static JsonObject locations(String group) {
        JsonObject r = new JsonObject();
        for (JsonObject u : list("users")) {
            if (!str(u, "locationId").equals(group)) continue;
            r.add("home", userLocation(str(u, "home")));
            JsonArray a = new JsonArray();
            for (JsonElement id : u.getAsJsonArray("locations")) a.add(userLocation(id.getAsString()));
            r.add("locations", a);
        }
        return r;
    }

    private static JsonObject userLocation(String id) {
        JsonObject l = new JsonObject();
        for (JsonObject c : list("contacts")) {
            if (!str(c, "id").equals(id)) continue;
            l.addProperty("name", c.has("si") ? str(c, "si") : str(c, "na"));
            l.addProperty("address", str(c, "ad") + ", " + str(c, "lo") + " (" + str(c, "pr") + ")");
            l.addProperty("aggregationId", id);
        }
        return l;
    }

    /** Stores the availability PUT for a location, with the phone (uuid) that set it and its position. */
    private static JsonObject updateAvailability(String locationId, String id, JsonObject in) {
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("locationId", locationId);
        for (String k : new String[]{"available", "uuid", "latitude", "longitude", "address"}) {
            if (in.has(k)) a.add(k, in.get(k));
        }
        availabilities.put(locationId, a);
        return a;
    }

    /**
     * A review is due when this phone's call to that business was recorded and the phone has not
     * reviewed it yet. The app reports the call and asks at the same time, so wait briefly for it.
     */
    private static boolean canReview(String uuid, String userId) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        synchronized (analytics) {
            while (!called(uuid, userId) && System.currentTimeMillis() < end) analytics.wait(100);
        }
        for (JsonObject r : reviews) {
            if (uuid.equals(str(r, "uuid")) && userId.equals(str(r, "userId"))) return false;
        }
        return called(uuid, userId);
    }

    private static boolean called(String uuid, String userId) {
        for (JsonObject a : analytics) {
            if (uuid.equals(str(a, "uuid")) && userId.equals(str(a, "userId"))) return true;
        }
        return false;
    }

    // ---- geocoder, reverse geocoder, router

    /** LBSRoot XML: one match gives its centre, several give outcod 10 with the choices, none outcod 1. */
    private static String geocode(Map<String, String> q) {
        String text = q.getOrDefault("dv", "").trim();
        List<JsonObject> found = lookup(text);
        if (q.containsKey("loclat")) {
            double lat = num(q, "loclat"), lon = num(q, "loclon");
            found.sort(Comparator.comparingDouble(p -> distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble())));
        }
        found = found.subList(0, Math.min(found.size(), (int) num(q, "nresout", 10)));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Addr_MapOut_U>");
        b.append("<in dug=\"\" topo=\"").append(esc(text)).append("\" civ=\"\"/>");
        if (found.size() == 1) {
            b.append(el("outcod", "0")).append(el("level_coord", found.get(0).has("topo") ? "2" : "3")).append(el("inLocFound", "1"))
                    .append("<Addr_Center>").append(address(found.get(0), false)).append("</Addr_Center>");
        } else if (found.size() > 1) {
            b.append(el("outcod", "10")).append(el("level_coord", "-1")).append("<Addr_Choice>");
            for (JsonObject p : found) b.append("<Topo_Addr_U>").append(address(p, true)).append("</Topo_Addr_U>");
            b.append("</Addr_Choice>");
        } else {
            b.append(el("outcod", "1")).append(el("level_coord", "-1"));
        }
        return b.append("</Addr_MapOut_U>").toString();
    }

    /**
     * The gazetteer entries a text names: "Castro", "Castro (LE)", "Ostia, Roma (RM)" give towns or
     * hamlets; "Via Po, Torino" or "Torino (TO) - Via Po" give streets (an unknown street, its
     * town). A single word naming no place exactly gives the places whose name starts with it.
     */
    private static List<JsonObject> lookup(String text) {
        Matcher pm = Pattern.compile("\\(([A-Za-z]{2})\\)").matcher(text);
        String prov = pm.find() ? pm.group(1).toUpperCase(Locale.ITALY) : null;
        List<String> parts = new ArrayList<>();
        for (String s : pm.replaceAll(" ").split("[,\\-]")) {
            if (!s.trim().isEmpty()) parts.add(s.trim().toLowerCase(Locale.ITALY));
        }
        List<JsonObject> places = new ArrayList<>();
        Set<String> used = new HashSet<>(), hamletTowns = new HashSet<>();
        for (JsonObject p : list("places")) {
            if (parts.contains(placeName(p)) && (prov == null || prov.equals(str(p, "prov")))) {
                places.add(p);
                used.add(placeName(p));
                if (p.has("fraz")) {
                    hamletTowns.add(str(p, "com"));
                    used.add(str(p, "com").toLowerCase(Locale.ITALY));
                }
            }
        }
        places.removeIf(p -> !p.has("fraz") && hamletTowns.contains(str(p, "com")));
        List<String> rest = new ArrayList<>(parts);
        rest.removeAll(used);
        List<JsonObject> streets = streetsNamed(rest, places, prov);
        if (!streets.isEmpty()) return streets;
        if (places.isEmpty() && parts.size() == 1) {
            for (JsonObject p : list("places")) {
                if (placeName(p).startsWith(parts.get(0)) && (prov == null || prov.equals(str(p, "prov")))) places.add(p);
            }
        }
        return places;
    }

    private static List<JsonObject> streetsNamed(List<String> names, List<JsonObject> inPlaces, String prov) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : list("streets")) {
            String full = streetName(s).toLowerCase(Locale.ITALY);
            boolean named = names.contains(full) || names.contains(str(s, "topo").toLowerCase(Locale.ITALY));
            boolean inPlace = inPlaces.isEmpty() ? prov == null || prov.equals(str(s, "prov"))
                    : inPlaces.stream().anyMatch(p -> str(p, "com").equals(str(s, "com")) && str(p, "prov").equals(str(s, "prov")));
            if (named && inPlace) found.add(s);
        }
        return found;
    }

    /** Elements of an Addr_Center, or of a Topo_Addr_U choice (whose region element is "regione"). */
    private static String address(JsonObject p, boolean choice) {
        JsonObject town = p.has("topo") ? townOf(p) : p;
        StringBuilder b = new StringBuilder().append(el("ics", str(p, "lon"))).append(el("ipsilon", str(p, "lat")));
        if (p.has("topo")) b.append(streetElements(p));
        if (p.has("fraz")) b.append(el("fraz", str(p, "fraz")));
        b.append(el("com", str(p, "com"))).append(el("prov", str(p, "prov"))).append(el(choice ? "regione" : "reg", str(town, "reg")));
        if (!choice) b.append(el("ds_prov", str(town, "dsProv")));
        return b.toString();
    }

    /**
     * ReverseRoot XML of the nearest place: the nearest street within 1 km, else the nearest town or
     * hamlet within 50 km; further away (at sea) no choice.
     */
    private static String reverse(double lat, double lon) {
        JsonObject street = streetAt(lat, lon);
        JsonObject town = street != null ? townOf(street) : nearest(list("places"), lat, lon);
        if (distance(lat, lon, town.get("lat").getAsDouble(), town.get("lon").getAsDouble()) > 50000) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RevGeo_Out><RevGeo_Choice/></RevGeo_Out>";
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RevGeo_Out><RevGeo_Choice><RevGeo_Data>")
                .append(el("ics", String.valueOf(lon))).append(el("ipsilon", String.valueOf(lat)));
        if (street != null) b.append(streetElements(street));
        b.append(el("com", str(town, "com"))).append(el("prov", str(town, "prov"))).append(el("reg", str(town, "reg")));
        return b.append("</RevGeo_Data></RevGeo_Choice></RevGeo_Out>").toString();
    }

    /** RouteRoot JSON: from (lx, ly) east or west, then north or south to (ex, ey), at 30 km/h. */
    private static JsonObject route(Map<String, String> q) {
        double[][] pts = {{num(q, "lx"), num(q, "ly")}, {num(q, "ex"), num(q, "ly")}, {num(q, "ex"), num(q, "ey")}};
        String[] states = {"START", "TURN", "STOP"};
        JsonArray steps = new JsonArray();
        int tt = 0, td = 0;
        for (int i = 0; i < pts.length; i++) {
            double[] a = pts[i], b = pts[Math.min(i + 1, pts.length - 1)];
            int d = (int) Math.round(distance(a[1], a[0], b[1], b[0]));
            JsonObject s = new JsonObject();
            s.addProperty("id", i);
            s.addProperty("state", states[i]);
            s.addProperty("pt", Math.round(d / 8.33f));
            s.addProperty("pdes", d);
            s.addProperty("dir", i == 0 ? (b[0] >= a[0] ? 90 : 270) : i == 1 ? (b[1] >= a[1] ? 0 : 180) : 0);
            s.addProperty("fc", 3);
            s.addProperty("sp", 0);
            s.addProperty("x", a[0]);
            s.addProperty("y", a[1]);
            JsonObject street = streetAt(a[1], a[0]);
            s.addProperty("loc", str(street != null ? townOf(street) : nearest(list("places"), a[1], a[0]), "com"));
            s.addProperty("dsc", street != null ? streetName(street) : "");
            steps.add(s);
            tt += Math.round(d / 8.33f);
            td += d;
        }
        int zone = (int) Math.floor((pts[0][0] + 180) / 6) + 1;
        double[] p0 = utm(pts[0][1], pts[0][0], zone), p1 = utm(pts[2][1], pts[2][0], zone);
        JsonObject region = new JsonObject();
        region.addProperty("min_x", (int) Math.min(p0[0], p1[0]));
        region.addProperty("max_x", (int) Math.ceil(Math.max(p0[0], p1[0])));
        region.addProperty("min_y", (int) Math.min(p0[1], p1[1]));
        region.addProperty("max_y", (int) Math.ceil(Math.max(p0[1], p1[1])));
        JsonArray regions = new JsonArray();
        regions.add(region);
        JsonObject leg = new JsonObject();
        leg.addProperty("tt", tt);
        leg.addProperty("td", td);
        leg.addProperty("from", 0);
        leg.addProperty("to", 1);
        leg.addProperty("rtg", q.getOrDefault("rt", "c"));
        leg.add("rleg", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject plan = new JsonObject();
        plan.addProperty("tt", tt);
        plan.addProperty("td", td);
        plan.addProperty("from", 0);
        plan.addProperty("to", 1);
        plan.add("regions", regions);
        plan.add("rplan", legs);
        JsonArray alternatives = new JsonArray();
        alternatives.add(plan);
        JsonObject r = new JsonObject();
        r.addProperty("msg_id", 0);
        r.addProperty("msg", "OK");
        r.add("alternatives", alternatives);
        return r;
    }

    /** WGS84 latitude/longitude to UTM easting/northing in the given zone. */
    private static double[] utm(double lat, double lon, int zone) {
        double a = 6378137, e2 = 0.00669438, ep2 = e2 / (1 - e2), k0 = 0.9996;
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon - (zone * 6 - 183));
        double n = a / Math.sqrt(1 - e2 * Math.pow(Math.sin(phi), 2)), t = Math.pow(Math.tan(phi), 2);
        double c = ep2 * Math.pow(Math.cos(phi), 2), aa = Math.cos(phi) * lam;
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64) * phi - (3 * e2 / 8 + 3 * e2 * e2 / 32) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256) * Math.sin(4 * phi));
        double x = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6) + 500000;
        double y = k0 * (m + n * Math.tan(phi) * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24));
        return new double[]{x, y};
    }

    // ---- helpers

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject nearest(List<JsonObject> entries, double lat, double lon) {
        return entries.stream().min(Comparator.comparingDouble(
                p -> distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble()))).get();
    }

    /** The nearest street within 1 km of the point, or null. */
    private static JsonObject streetAt(double lat, double lon) {
        JsonObject street = nearest(list("streets"), lat, lon);
        return distance(lat, lon, street.get("lat").getAsDouble(), street.get("lon").getAsDouble()) < 1000 ? street : null;
    }

    private static String streetName(JsonObject street) {
        return str(street, "dug") + " " + str(street, "topo");
    }

    /** The dug, topo and toponimo elements of a street, as the geocoders write them. */
    private static String streetElements(JsonObject street) {
        return el("dug", str(street, "dug")) + el("topo", str(street, "topo")) + el("toponimo", streetName(street));
    }

    private static JsonObject townOf(JsonObject p) {
        for (JsonObject t : list("places")) {
            if (!t.has("fraz") && str(t, "com").equals(str(p, "com")) && str(t, "prov").equals(str(p, "prov"))) return t;
        }
        return p;
    }

    private static String placeName(JsonObject p) {
        return str(p, p.has("fraz") ? "fraz" : "com").toLowerCase(Locale.ITALY);
    }

    /** Phone numbers "a,b" as NumberInfo objects: mobile numbers start with 3, the others are land lines. */
    private static JsonArray phones(String te) {
        JsonArray a = new JsonArray();
        for (String n : te.split(",")) {
            if (n.isBlank()) continue;
            JsonObject ph = new JsonObject();
            ph.addProperty("type", n.trim().startsWith("3") ? "cellulare" : "fisso");
            ph.addProperty("number", n.trim());
            a.add(ph);
        }
        return a;
    }

    private static String categoryName(String code) {
        return str(data.getAsJsonObject("categories"), code);
    }

    /** Likes: those in the data plus the recommending reviews received for the business. */
    private static int likes(JsonObject c) {
        int n = c.has("reviews") ? c.get("reviews").getAsInt() : 0;
        for (JsonObject r : reviews) {
            if (userId(c).equals(str(r, "userId")) && r.has("recommend") && r.get("recommend").getAsBoolean()) n++;
        }
        return n;
    }

    /** Detail id (ums rel) and business user id (ed) of a contact, from its location id "L1234". */
    private static String rel(JsonObject c) { return "PG" + str(c, "id").substring(1); }

    private static String userId(JsonObject c) { return "E" + str(c, "id").substring(1); }

    private static List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static double num(Map<String, String> q, String k) { return Double.parseDouble(q.get(k)); }

    private static double num(Map<String, String> q, String k, double def) { return q.containsKey(k) ? num(q, k) : def; }

    private static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, UTF_8); }

    private static String el(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JsonObject record(List<JsonObject> records, JsonObject o) {
        records.add(o);
        return o;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStreamReader r = new InputStreamReader(ex.getRequestBody(), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void json(HttpExchange ex, JsonElement e) throws IOException { send(ex, 200, JSON, GSON.toJson(e)); }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
