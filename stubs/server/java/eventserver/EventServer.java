/*
 * EventServer: a small working stand-in for the app's event server, for local runs and tests, with
 * only the requests the app makes: collections with paging, visitor login, user data, the activity
 * stream, data versions and deltas, downloads and e-mail my event. It serves one sample event from
 * the JSON files of its data directory, keeps what the app sends (favourites, posts, notes, abuse
 * reports, deleted posts) in memory so later reads reflect it, and also serves the YouTube video
 * feed at /youtube/feed. JDK HTTP server and gson only; binds 127.0.0.1.
 * Run: java -cp <gson.jar> stubs/server/java/eventserver/EventServer.java [port] [dataDir]
 */
package eventserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class EventServer {

    /** Entity names the app asks for (GenieEntity), each served from data/<name>.json if present. */
    private static final List<String> ENTITIES = Arrays.asList("adbanners", "adcampaigns",
            "activitystreamposts", "maps", "locations", "mapfacilities", "mapzones", "apps", "apprefs",
            "articles", "articlegroups", "products", "poi", "exhibitors", "exhibitortypes", "eventdays",
            "sessions", "sessioncategories", "subsessions", "tracks", "games", "playergames", "trophies",
            "dataversions", "downloadables", "infopages", "permissiongroups", "speakers", "tags", "tagsv2",
            "visitors", "visitorgroups", "inappactions", "hotspots");
    /** Live (not versioned) entities, left out of delta files. */
    private static final List<String> LIVE = Arrays.asList("apps", "apprefs", "articles", "articlegroups",
            "dataversions", "visitors", "visitorgroups");
    /** Per-visitor user data, kept in memory and seeded from data/userdata.json. */
    private static final List<String> USER_DATA = Arrays.asList("agendaitems", "favouritedownloadables",
            "favouriteexhibitors", "favouritepoi", "favouriteproducts", "favouritespeakers",
            "favouritevisitors", "favouriteactivitystreamposts", "notes", "meetings", "messages");
    private static final List<String> STRING_KEYED = Arrays.asList("articlegroups", "dataversions",
            "eventdays", "exhibitortypes", "locations", "sessioncategories", "tags", "tracks", "visitorgroups");
    /** Favouritable entity, the user-data table its favourites go to, and the field naming the target. */
    private static final String[][] FAVOURITES = {
        {"activitystreamposts", "favouriteactivitystreamposts", "activityStreamPost"},
        {"exhibitors", "favouriteexhibitors", "exhibitor"}, {"speakers", "favouritespeakers", "speaker"},
        {"products", "favouriteproducts", "product"}, {"downloadables", "favouritedownloadables", "downloadable"},
        {"poi", "favouritepoi", "poi"}, {"visitors", "favouritevisitors", "relatedVisitor"},
        {"sessions", "agendaitems", "relatedSession"}, {"subsessions", "agendaitems", "relatedSubSession"}};
    private static final Pattern FILE_ID = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final long namespace;
    private final Map<String, List<JsonObject>> store = new HashMap<String, List<JsonObject>>();
    private final List<JsonObject> logins;
    private final List<JsonObject> deletes;
    private final List<JsonObject> videos;
    private long nextId = 1;
    private long lastStamp = 0;
    private HttpServer server;
    private ExecutorService executor;

    private EventServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        namespace = readJson("event.json").getAsJsonObject().get("namespace").getAsLong();
        for (String e : ENTITIES) {
            store.put(e, objects(new File(dataDir, e + ".json").exists() ? readJson(e + ".json") : null));
        }
        JsonElement user = new File(dataDir, "userdata.json").exists() ? readJson("userdata.json") : new JsonObject();
        for (String e : USER_DATA) {
            store.put(e, objects(user.getAsJsonObject().get(e)));
        }
        deletes = objects(readJson("logdelete.json"));
        logins = objects(readJson("logins.json"));
        videos = objects(readJson("youtube.json"));
        for (List<JsonObject> records : store.values()) {
            for (JsonObject r : records) {
                nextId = Math.max(nextId, refId(r.get("id")) + 1);
                for (String f : new String[] {"modifiedDate", "timestamp"}) {
                    Long t = parseDate(str(r.get(f)));
                    lastStamp = t != null ? Math.max(lastStamp, t) : lastStamp;
                }
            }
        }
    }

    public static EventServer start(int port, File dataDir) throws IOException {
        final EventServer s = new EventServer(dataDir);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", ex -> s.handle(ex));
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        EventServer s = start(port, dir);
        System.out.println("EventServer on http://127.0.0.1:" + s.port() + " namespace " + s.namespace
                + " data " + dir.getAbsolutePath());
    }

    // ===================== HTTP plumbing =====================

    private static final class Reply {
        int status;
        byte[] body;
        String type = "application/json; charset=utf-8";
        String range;
    }

    /** One request: its method, path parts below /secure/rest/, query, body and credentials. */
    private final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final List<String> parts = new ArrayList<String>();
        final Map<String, String> query = new LinkedHashMap<String, String>();
        final List<String> tokens = new ArrayList<String>();
        final String base;
        final String body;
        JsonObject login;
        boolean badAuth;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            // Values come unencoded from the client, so a '+' is kept as a plus, not a space.
            String raw = ex.getRequestURI().getRawQuery();
            for (String p : raw == null ? new String[0] : raw.replace("+", "%2B").split("&")) {
                int eq = p.indexOf('=');
                if (eq < 0) {
                    tokens.add(decode(p));
                } else {
                    query.put(decode(p.substring(0, eq)), decode(p.substring(eq + 1)));
                }
            }
            if (path.startsWith("/secure/rest/")) {
                for (String p : path.substring("/secure/rest/".length()).split("/")) {
                    if (p.length() > 0) {
                        parts.add(decode(p));
                    }
                }
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("AUTHORIZATION");
            if (auth != null) {
                String userPass = null;
                try {
                    if (auth.trim().regionMatches(true, 0, "Basic ", 0, 6)) {
                        userPass = new String(Base64.getDecoder().decode(auth.trim().substring(6).trim()),
                                StandardCharsets.UTF_8);
                    }
                } catch (IllegalArgumentException e) {
                    userPass = null;
                }
                for (JsonObject l : logins) {
                    if ((str(l.get("username")) + ":" + str(l.get("password"))).equals(userPass)) {
                        login = l;
                    }
                }
                badAuth = login == null && !"anonymous:guest".equals(userPass);
            }
        }

        long visitorId() {
            return login != null ? refId(login.get("visitor")) : -1;
        }

        JsonObject bodyObject() {
            try {
                JsonElement e = JsonParser.parseString(body.trim().length() == 0 ? "{}" : body);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            r = dispatch(q);
        } catch (Exception e) {
            r = new Reply();
            r.status = 500;
            r.type = "text/plain; charset=utf-8";
            r.body = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", r.type);
        if (r.range != null) {
            h.set("X-JRS-RANGE", r.range);
        }
        if (r.status == 401) {
            h.set("WWW-Authenticate", "Basic realm=\"event\"");
        }
        boolean noBody = r.body.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
        if (!noBody) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    private Reply dispatch(Req q) throws IOException {
        if (q.path.equals("/secure/config")) {
            return config(q);
        }
        if (q.path.equals("/youtube/feed")) {
            return youtube(q);
        }
        String ns = q.ex.getRequestHeaders().getFirst("EGNAMESPACE");
        if (ns != null && !ns.trim().equals(String.valueOf(namespace))) {
            return error(q, 404, "unknown namespace " + ns);
        }
        if (q.badAuth) {
            return error(q, 401, "bad credentials");
        }
        if (q.path.equals("/secure/download") || q.path.equals("/secure/download/")) {
            return download(q);
        }
        if (q.parts.isEmpty()) {
            return error(q, 404, "no such path " + q.path);
        }
        synchronized (this) {
            return rest(q);
        }
    }

    private Reply rest(Req q) {
        List<String> p = q.parts;
        int n = p.size();
        String e = p.get(0);
        boolean get = q.method.equals("GET");
        if (n == 3 && e.equals("visitors") && p.get(1).equals("rpc") && p.get(2).equals("whoami")) {
            return whoami(q);
        }
        if (n == 3 && e.equals("visitors") && p.get(1).equals("rpc") && p.get(2).equals("syncmyevent")) {
            return syncMyEvent(q);
        }
        if (n == 3 && e.equals("visitors") && p.get(1).equals("rpc") && p.get(2).equals("emailmyevent")) {
            return emailMyEvent(q);
        }
        if (n == 1 && e.equals("logdelete") && get) {
            return list(q, deletes, "logdelete");
        }
        if (!store.containsKey(e)) {
            return error(q, 404, "unknown entity " + e);
        }
        if (n == 4 && p.get(2).equals("rpc")) {
            return rpc(q, e, p.get(1), p.get(3));
        }
        List<JsonObject> seen = get ? visible(q, e) : null;
        if (get && seen == null) {
            return error(q, 401, "log in to read " + e);
        }
        if (n == 1 && get) {
            return list(q, seen, e);
        }
        if (n == 1 && q.method.equals("POST")) {
            return create(q, e);
        }
        if (n == 2 && get) {
            for (JsonObject c : seen) {
                if (keyOf(e, c).equals(p.get(1))) {
                    return json(q, 200, c);
                }
            }
            return error(q, 404, e + " " + p.get(1) + " not found");
        }
        if (n == 2 && q.method.equals("DELETE")) {
            JsonObject r = find(e, p.get(1));
            if (q.visitorId() < 0) {
                return error(q, 401, "log in to change " + e);
            }
            if (r == null) {
                return error(q, 404, e + " " + p.get(1) + " not found");
            }
            return delete(q, e, r);
        }
        return error(q, 405, q.method + " not allowed here");
    }

    // ===================== collections =====================

    /** Copies of the records of e that the requester may see, or null if e needs a login. */
    private List<JsonObject> visible(Req q, String e) {
        long vid = q.visitorId();
        if (USER_DATA.contains(e) && vid < 0) {
            return null;
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : store.get(e)) {
            boolean hidden = e.equals("visitors") && !(r.has("showMe") && r.get("showMe").getAsBoolean());
            if (USER_DATA.contains(e) ? owns(r, vid) : !hidden || refId(r.get("id")) == vid) {
                JsonObject c = r.deepCopy();
                if (e.equals("activitystreamposts")) {
                    c.addProperty("isFavourite", findFavourite(vid, FAVOURITES[0], keyOf(e, r)) != null);
                }
                out.add(c);
            }
        }
        return out;
    }

    /** Filters by the query (field=value, field=>value, field=<value), sorts and pages. */
    private Reply list(Req q, List<JsonObject> records, String e) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            boolean pass = true;
            for (Map.Entry<String, String> f : q.query.entrySet()) {
                String k = f.getKey();
                String v = f.getValue();
                // Paging and platform parameters, and fields a record lacks, do not filter.
                if (!k.startsWith("_") && !k.equals("xclientplatform") && r.has(k) && !r.get(k).isJsonNull()
                        && !r.get(k).isJsonArray()) {
                    char op = v.startsWith(">") || v.startsWith("<") ? v.charAt(0) : '=';
                    int c = compare(fieldValue(r.get(k)), op == '=' ? v : v.substring(1));
                    pass &= op == '>' ? c > 0 : op == '<' ? c < 0 : c == 0;
                }
            }
            if (pass) {
                l.add(r);
            }
        }
        String sort = e.equals("activitystreamposts") ? "-timestamp" : e.equals("logdelete") ? "timestamp"
                : STRING_KEYED.contains(e) ? "name" : "id";
        for (String t : q.tokens) {
            sort = t.startsWith("sort(") && t.endsWith(")") ? t.substring(5, t.length() - 1).trim() : sort;
        }
        final int sign = sort.startsWith("-") ? -1 : 1;
        final String field = sort.replaceFirst("^[-+]", "");
        l.sort((a, b) -> sign * compare(fieldValue(a.get(field)), fieldValue(b.get(field))));
        int start = intParam(q, "_offset", 0);
        int limit = intParam(q, "_limit", -1);
        start = Math.max(0, start);
        int end = limit > 0 ? Math.min(l.size(), start + limit) : l.size();
        Reply r = json(q, 200, array(l, start, end));
        // X-JRS-RANGE: <first>-<last, inclusive>/<total>; none for an empty page.
        r.range = end > start ? start + "-" + (end - 1) + "/" + l.size() : null;
        return r;
    }

    /** POST /secure/rest/<entity>: a new post, note, agenda item, message... of the visitor. */
    private Reply create(Req q, String e) {
        long vid = q.visitorId();
        JsonObject r = q.bodyObject();
        if (!USER_DATA.contains(e) && !e.equals("activitystreamposts")) {
            return error(q, 405, e + " cannot be created from the app");
        } else if (vid < 0) {
            return error(q, 401, "log in to create " + e);
        } else if (r == null) {
            return error(q, 400, "body must be a JSON object");
        }
        String now = now();
        r.remove("isFavourite");
        // Sent with the id of one of the visitor's own records (a changed note), it replaces that one.
        JsonObject old = USER_DATA.contains(e) ? find(e, String.valueOf(refId(r.get("id")))) : null;
        boolean replace = old != null && owns(old, vid) && store.get(e).remove(old);
        add(r, "id", replace ? refId(old.get("id")) : nextId++, "createdDate", now, "modifiedDate", now);
        if (e.equals("activitystreamposts")) {
            JsonObject v = find("visitors", String.valueOf(vid));
            String name = v == null ? "" : (str(v.get("firstNames")) + " " + str(v.get("lastNames"))).trim();
            r.add("author", obj("name", name, "imageUrl", v == null ? null : v.get("mugShotUrl"), "visitor", ref(vid)));
            add(r, "liveStatus", 4, "noComments", 0);
        } else if (e.equals("messages")) {
            add(r, "fromVisitor", ref(vid), "isRead", false);
        } else {
            add(r, "visitor", vid);
        }
        if ((e.equals("activitystreamposts") || e.equals("messages")) && !r.has("timestamp")) {
            add(r, "timestamp", now);
        }
        store.get(e).add(r);
        return json(q, 201, r);
    }

    /** DELETE /secure/rest/<entity>/<id>: own posts and own notes only. */
    private Reply delete(Req q, String e, JsonObject r) {
        long vid = q.visitorId();
        JsonObject author = r.has("author") ? r.getAsJsonObject("author") : new JsonObject();
        boolean mine = e.equals("notes") ? owns(r, vid)
                : e.equals("activitystreamposts") && refId(author.get("visitor")) == vid;
        if (!mine) {
            return error(q, 403, "not yours to delete");
        }
        store.get(e).remove(r);
        logDelete(e, keyOf(e, r));
        return json(q, 200, obj("deleted", keyOf(e, r)));
    }

    // ===================== rpc calls =====================

    private Reply rpc(Req q, String e, String key, String action) {
        if (e.equals("dataversions") && action.equals("delta") && q.method.equals("GET")) {
            return delta(q, key);
        }
        JsonObject target = find(e, key);
        if (!q.method.equals("POST")) {
            return error(q, 405, "rpc calls are POST");
        } else if (target == null) {
            return error(q, 404, e + " " + key + " not found");
        }
        if (action.equals("report_abuse") && e.equals("activitystreamposts")) {
            JsonObject b = q.bodyObject();
            if (b == null) {
                return error(q, 400, "body must be a JSON object");
            }
            add(target, "abuseStatus", "reported", "modifiedDate", now());
            return json(q, 200, obj("reported", key));
        }
        boolean add = action.equals("addtofavourites");
        String[] fav = null;
        for (String[] f : FAVOURITES) {
            fav = f[0].equals(e) ? f : fav;
        }
        long vid = q.visitorId();
        if (!add && !action.equals("removefromfavourites")) {
            return error(q, 404, "unknown rpc " + action);
        } else if (vid < 0) {
            return error(q, 401, "log in to favourite");
        } else if (fav == null) {
            return error(q, 404, e + " cannot be favourited");
        }
        JsonObject existing = findFavourite(vid, fav, key);
        if (add && existing == null) {
            String now = now();
            existing = obj("id", nextId++, "visitor", vid, fav[2], ref(refId(target.get("id"))),
                    "createdDate", now, "modifiedDate", now);
            if (fav[1].equals("agendaitems")) {
                add(existing, "type", e.equals("sessions") ? "session" : "subsession", "name", target.get("name"),
                        "runningTime", target.get("runningTime"), "eventDay", target.get("eventDay"), "isDeletable", true);
            }
            store.get(fav[1]).add(existing);
        } else if (!add && existing != null) {
            store.get(fav[1]).remove(existing);
            logDelete(fav[1], keyOf(fav[1], existing));
        }
        return json(q, 200, obj("entity", e, "id", key, "isFavourite", add, "favourite", add ? existing : null));
    }

    /** POST visitors/rpc/syncmyevent: {"data":{<key>:[own records]}} for each key sent as true. */
    private Reply syncMyEvent(Req q) {
        JsonObject b = q.bodyObject();
        if (q.visitorId() < 0) {
            return error(q, 401, "log in to sync");
        } else if (b == null || !q.method.equals("POST")) {
            return error(q, 400, "POST a JSON object");
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> f : b.entrySet()) {
            for (String table : USER_DATA) {
                if (!table.equalsIgnoreCase(f.getKey()) || !f.getValue().isJsonPrimitive() || !f.getValue().getAsBoolean()) {
                    continue;
                }
                List<JsonObject> own = visible(q, table);
                for (JsonObject r : own) {
                    // A favourite post carries the whole post, as the activity stream expects.
                    JsonObject post = r.has("activityStreamPost")
                            ? find("activitystreamposts", String.valueOf(refId(r.get("activityStreamPost")))) : null;
                    if (post != null) {
                        r.add("activityStreamPost", add(post.deepCopy(), "isFavourite", true));
                    }
                }
                data.add(f.getKey(), array(own, 0, own.size()));
            }
        }
        return json(q, 200, obj("data", data));
    }

    /** visitors/rpc/whoami: 200 with the visitor's record, else 401. */
    private Reply whoami(Req q) {
        JsonObject l = q.login;
        JsonObject v = find("visitors", String.valueOf(q.visitorId()));
        if (l != null && "visitor".equals(str(l.get("type"))) && v != null) {
            return json(q, 200, add(v.deepCopy(), "username", l.get("username")));
        }
        return error(q, 401, "not logged in as one of the visitors");
    }

    /** POST emailmyevent, form-encoded: accepted when it names an address or the visitor has one. */
    private Reply emailMyEvent(Req q) {
        long vid = q.visitorId();
        JsonObject params = new JsonObject();
        for (String p : q.body.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                params.addProperty(decode(p.substring(0, eq)), decode(p.substring(eq + 1)));
            }
        }
        JsonObject v = find("visitors", String.valueOf(vid));
        String email = params.has("email") ? str(params.get("email")).trim() : null;
        if ((email == null || email.length() == 0) && v != null && v.has("contact")) {
            email = str(v.getAsJsonObject("contact").get("email"));
        }
        if (!q.method.equals("POST")) {
            return error(q, 405, "use POST");
        } else if (email == null || !email.contains("@")) {
            return error(q, 400, "no email address");
        }
        return json(q, 200, obj("email", email));
    }

    /** dataversions/<name>/rpc/delta: what changed after the previous version up to this one. */
    private Reply delta(Req q, String name) {
        JsonObject v = find("dataversions", name);
        Long ts = v == null ? null : parseDate(str(v.get("timestamp")));
        if (ts == null) {
            return error(q, 404, "dataversion " + name + " not found");
        }
        long since = 0;
        for (JsonObject o : store.get("dataversions")) {
            Long t = parseDate(str(o.get("timestamp")));
            since = t != null && t < ts ? Math.max(since, t) : since;
        }
        JsonObject entities = new JsonObject();
        for (String e : ENTITIES) {
            List<JsonObject> changed = new ArrayList<JsonObject>();
            for (JsonObject r : LIVE.contains(e) ? new ArrayList<JsonObject>() : store.get(e)) {
                Long m = parseDate(str(r.get("modifiedDate")));
                if (m != null && m > since && m <= ts) {
                    changed.add(r);
                }
            }
            if (!changed.isEmpty()) {
                entities.add(e, array(changed, 0, changed.size()));
            }
        }
        // File format 1 of the app (DeltaUtils): {"updates": {entity: [records]}, "deletes": {entity: [keys]}}.
        JsonObject dels = new JsonObject();
        for (JsonObject d : deletes) {
            Long t = parseDate(str(d.get("timestamp")));
            String e = str(d.get("entityName"));
            if (t != null && t > since && t <= ts && ENTITIES.contains(e)) {
                if (!dels.has(e)) {
                    dels.add(e, new JsonArray());
                }
                dels.getAsJsonArray(e).add(d.get("key"));
            }
        }
        return json(q, 200, obj("name", name, "timestamp", v.get("timestamp"), "since", since == 0 ? null : format(since),
                "fileFormatVersionJson", v.get("fileFormatVersionJson"), "updates", entities, "deletes", dels));
    }

    /** /secure/config: the configuration of the namespace in EGNAMESPACE (else this event's), data/config_<namespace>.json as it is. */
    private Reply config(Req q) throws IOException {
        String ns = q.ex.getRequestHeaders().getFirst("EGNAMESPACE");
        ns = ns != null ? ns.trim() : String.valueOf(namespace);
        File f = new File(dataDir, "config_" + ns + ".json");
        if (!ns.matches("\\d{1,18}") || !f.isFile()) {
            return error(q, 404, "no configuration for namespace " + ns);
        }
        Reply r = new Reply();
        r.status = 200;
        r.body = Files.readAllBytes(f.toPath());
        return r;
    }

    /** /secure/download/?dataFileId=<id>: the raw file data/files/<id>. */
    private Reply download(Req q) throws IOException {
        String id = q.query.get("dataFileId");
        File f = id != null && FILE_ID.matcher(id).matches() ? new File(new File(dataDir, "files"), id) : null;
        if (f == null || !f.isFile()) {
            return error(q, 404, "no file " + id);
        }
        Reply r = new Reply();
        r.status = 200;
        r.body = Files.readAllBytes(f.toPath());
        String type = Files.probeContentType(f.toPath());
        r.type = type != null ? type : "application/octet-stream";
        return r;
    }

    /** /youtube/feed?user=<name>[&tags=a,b][&start=N][&max=N]: the user's videos, newest first. */
    private Reply youtube(Req q) {
        String user = q.query.containsKey("user") ? q.query.get("user").trim() : "";
        if (user.length() == 0) {
            return error(q, 400, "user is required");
        }
        String tags = q.query.get("tags");
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject v : videos) {
            boolean pass = user.equalsIgnoreCase(str(v.get("user")));
            // Every tag asked for must be on the video.
            for (String t : tags == null ? new String[0] : tags.split(",")) {
                boolean has = t.trim().length() == 0;
                for (JsonElement vt : v.has("tags") ? v.getAsJsonArray("tags") : new JsonArray()) {
                    has |= vt.getAsString().equalsIgnoreCase(t.trim());
                }
                pass &= has;
            }
            if (pass) {
                l.add(v);
            }
        }
        l.sort((a, b) -> -compare(str(a.get("date")), str(b.get("date"))));
        int start = Math.max(0, intParam(q, "start", 0));
        int max = intParam(q, "max", 0);
        int end = max > 0 ? Math.min(l.size(), start + max) : l.size();
        return json(q, 200, obj("user", user, "totalResults", l.size(), "startIndex", start,
                "videos", array(l, start, end)));
    }

    // ===================== helpers =====================

    private JsonObject find(String e, String key) {
        for (JsonObject r : store.get(e)) {
            if (keyOf(e, r).equals(key)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject findFavourite(long vid, String[] fav, String key) {
        for (JsonObject r : store.get(fav[1])) {
            if (owns(r, vid) && r.has(fav[2]) && String.valueOf(refId(r.get(fav[2]))).equals(key)) {
                return r;
            }
        }
        return null;
    }

    private void logDelete(String e, String key) {
        deletes.add(obj("entityName", e, "key", key, "timestamp", now()));
    }

    /** The visitor owns a user-data record via visitor, fromVisitor, toVisitor or visitors[]. */
    private static boolean owns(JsonObject r, long vid) {
        boolean own = vid >= 0 && (refId(r.get("visitor")) == vid || refId(r.get("fromVisitor")) == vid
                || refId(r.get("toVisitor")) == vid);
        for (JsonElement v : r.has("visitors") && r.get("visitors").isJsonArray() ? r.getAsJsonArray("visitors") : new JsonArray()) {
            own |= vid >= 0 && refId(v) == vid;
        }
        return own;
    }

    /** A long id given plainly or as a reference object {"id":…}; -1 if none. */
    private static long refId(JsonElement e) {
        String s = e != null && e.isJsonObject() ? str(e.getAsJsonObject().get("id")) : e != null && e.isJsonPrimitive() ? str(e) : null;
        return s != null && s.matches("-?\\d{1,18}") ? Long.parseLong(s) : -1;
    }

    private static JsonObject ref(long id) {
        return obj("id", id);
    }

    private static String keyOf(String e, JsonObject r) {
        return str(r.get(STRING_KEYED.contains(e) || !r.has("id") && r.has("name") ? "name" : "id"));
    }

    /** Plain value of a field; for a reference object its id or name. */
    private static String fieldValue(JsonElement e) {
        JsonObject o = e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        return str(o == null ? e : o.has("id") ? o.get("id") : o.get("name"));
    }

    private static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Builds an object from name/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        return add(new JsonObject(), kv);
    }

    private static JsonObject add(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> l, int start, int end) {
        JsonArray a = new JsonArray();
        for (int i = start; i < end; i++) {
            a.add(l.get(i));
        }
        return a;
    }

    /** Compares as dates, else as numbers, else as text; null sorts first. */
    private static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Long da = parseDate(a);
        Long db = parseDate(b);
        if (da != null && db != null) {
            return da.compareTo(db);
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** Milliseconds of a JSON, SQLite or plain date (UTC), or null if the text is no date. */
    private static Long parseDate(String s) {
        for (int i = 0; s != null && s.matches("\\d{4}-\\d{2}-\\d{2}.*") && i < DATE_FORMATS.length; i++) {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            df.setLenient(false);
            try {
                // A space between date and time may arrive as '+' (unencoded in the URL).
                return df.parse(s.trim().replaceFirst("^(\\d{4}-\\d{2}-\\d{2})\\+", "$1 ")).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    private static String format(long millis) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMATS[0], Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(millis);
    }

    /** Server time, never earlier than a stamp already in the data, so modifiedDate syncs see changes. */
    private synchronized String now() {
        lastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, lastStamp + 1000);
        return format(lastStamp);
    }

    private static int intParam(Req q, String name, int def) {
        String v = q.query.get(name);
        return v != null && v.trim().matches("-?\\d{1,9}") ? Integer.parseInt(v.trim()) : def;
    }

    private static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement o : e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
            out.add(o.getAsJsonObject());
        }
        return out;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8));
    }

    /** The JSON reply; "{base}" in the data becomes this server's address as the client called it. */
    private Reply json(Req q, int status, JsonElement e) {
        Reply r = new Reply();
        r.status = status;
        r.body = gson.toJson(e).replace("{base}", q.base).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply error(Req q, int status, String msg) {
        return json(q, status, obj("status", status, "error", msg));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
