/*
 * Stand-in for the app's backend (portal API, v2 API, content pages, pins and media hosts), for the
 * tests and local runs. It is a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that
 * keeps accounts, coach groups, plans, uploads, players, appearances and activity data in memory,
 * and serves the library from the seed folder (content.json plus the page files under pages/).
 * NetworkRequest sends every request here when the system property zentetec.server holds the URL
 * that start() returns. Run alone: java com.zentetec.stubserver.StubServer [seedDir].
 */
package com.zentetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {
    private static final String SHARE_URL = "https://portal.example/nsm-usah/USAH/sharePlan.jsf?upid=";
    private static final String[][] LIBRARY = {
            {"practices", "vcp"}, {"skills", "vcd"}, {"manuals", "vcm"},
            {"videos", "vcv"}, {"whiteboards", "vcw"}, {"articles", "vcn"}};
    private static final Map<String, String> ITEM_ATTRS = new HashMap<>();
    static {
        ITEM_ATTRS.put("drill", "udid");
        ITEM_ATTRS.put("video", "uvid");
        ITEM_ATTRS.put("whiteboard", "uwid");
        ITEM_ATTRS.put("text", "utid");
        ITEM_ATTRS.put("image", "uiid");
    }

    private static StubServer running;

    private final HttpServer http;
    private final String url;
    private final File pages;
    private final JsonObject seed;
    private long lastId = 10000;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    private final Map<Long, JsonObject> plans = new LinkedHashMap<>();
    private final Map<Long, JsonObject> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<Long, JsonObject> players = new LinkedHashMap<>();
    private final Map<Long, JsonObject> appearances = new LinkedHashMap<>();
    private final Map<Long, JsonObject> activityData = new LinkedHashMap<>();

    /** Starts a fresh server with the seed folder stubs/seed of the working directory. */
    public static String start() throws IOException {
        return start(new File("stubs/seed"));
    }

    /** Starts a fresh server on a free port (stopping one already running) and returns its base URL. */
    public static synchronized String start(File seedDir) throws IOException {
        stop();
        running = new StubServer(seedDir);
        return running.url;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(new File(args.length > 0 ? args[0] : "stubs/seed")));
    }

    private StubServer(File seedDir) throws IOException {
        pages = new File(seedDir, "pages");
        try (Reader in = Files.newBufferedReader(new File(seedDir, "content.json").toPath())) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement c : seed.getAsJsonArray("coaches")) {
            JsonObject coach = c.getAsJsonObject();
            long coachId = register(coach).get("user_id").getAsLong();
            for (JsonElement g : coach.getAsJsonArray("groups")) {
                JsonObject group = g.getAsJsonObject();
                group.addProperty("coachId", coachId);
                long groupId = modifyGroup(group).get("groupId").getAsLong();
                for (JsonElement p : group.getAsJsonArray("plans")) {
                    p.getAsJsonObject().addProperty("coachId", coachId);
                    p.getAsJsonObject().addProperty("groupId", groupId);
                    modifyPlan(p.getAsJsonObject());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            // Like a servlet's parameters: the query's pairs, then a posted form's.
            if ("application/x-www-form-urlencoded".equals(ex.getRequestHeaders().getFirst("Content-Type"))
                    && "POST".equals(ex.getRequestMethod())) {
                // The body is read as a form only when Content-Type is exactly this type. A header
                // such as "application/x-www-form-urlencoded; charset=UTF-8" therefore leaves the
                // form unparsed here, unlike a servlet container, which ignores the media type's
                // parameters.
                raw = (raw == null ? "" : raw + "&") + new String(body, StandardCharsets.UTF_8);
            }
            for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A repeated name keeps its last value here, and names are used without
                // URL-decoding. A servlet's getParameter gives the first value of a repeated name
                // and decodes names as well as values.
                query.put(eq < 0 ? pair : pair.substring(0, eq),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            Object reply;
            if (path.startsWith("/nsm-usah/") || path.startsWith("/nsm-usah2/")) {
                reply = api(ex.getRequestMethod(), path.substring(path.indexOf('/', 1) + 1), query, body);
            } else if (path.equals("/pins/GetDrillPinned")) {
                reply = zip(find("skills", "udid", query.get("udid")));
            } else if (path.equals("/pins/GetPlanPinned")) {
                reply = zip(find("practices", "upid", query.get("upid")));
            } else {
                reply = file(path.substring(1));
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else if (reply instanceof String) {
                type = "text/xml; charset=utf-8";
                out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof JsonElement) {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                type = path.endsWith(".html") || path.endsWith(".htm") ? "text/html"
                        : path.endsWith(".png") ? "image/png"
                        : path.startsWith("/pins/") ? "application/zip" : "application/octet-stream";
                out = (byte[]) reply;
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain";
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object api(String method, String call, Map<String, String> query, byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        switch (call) {
            case "AuthenticateUSAH":
                return login(query.get("email"), query.get("pass"));
            case "RegisterUser":
                return register(body);
            case "GetLists":
                return library();
            case "api/activityTracker/items":
                return reply(true, "activityItems", seed.get("activityItems"));
            case "api/benchmarks":
                JsonObject benchmarks = reply(true, "ageGroups", seed.get("ageGroups"));
                benchmarks.add("foci", seed.get("foci"));
                return benchmarks;
            case "api/sponsorPlacements":
                return reply(true, "sponsorPlacements", seed.get("sponsorPlacements"));
            case "RegisterDevice":
                devices.put(str(body, "deviceId"), body);
                return reply(true, null, null);
            case "UnregisterDevice":
                return reply(devices.remove(str(body, "deviceId")) != null, null, null);
            case "ModifyCoachGroup":
                return modifyGroup(body);
            case "DeleteCoachGroup":
                JsonObject group = groups.get(num(body, "groupId"));
                boolean owned = group != null && num(group, "coachId") == num(body, "coachId");
                if (owned) {
                    groups.remove(num(group, "groupId"));
                    plans.values().removeIf(plan -> num(plan, "groupId") == num(group, "groupId"));
                }
                return reply(owned, null, null);
            case "ModifyPracticePlan":
                return modifyPlan(body);
            case "DeletePracticePlan":
                JsonObject plan = plans.get(num(body, "planId"));
                boolean mine = plan != null && num(plan, "coachId") == num(body, "coachId");
                if (mine) {
                    plans.remove(num(plan, "planId"));
                }
                return reply(mine, null, null);
            case "PutAppendData":
                return upload(query, raw);
            default:
                return rest(method, call.split("/"), body);
        }
    }

    /** The login reply: the user first, then the coach's plan items, texts, images and whiteboards. */
    private String login(String email, String password) {
        JsonObject coach = email == null ? null : accounts.get(email.toLowerCase(Locale.US));
        long coachId = coach != null && str(coach, "password").equals(password) ? num(coach, "id") : 0;
        StringBuilder xml = new StringBuilder("<ap>");
        element(xml, "user", null, "id", coachId);
        for (JsonObject plan : plans.values()) {
            if (coachId == 0 || num(plan, "coachId") != coachId) {
                continue;
            }
            JsonObject group = groups.get(num(plan, "groupId"));
            for (JsonElement i : plan.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                String attr = ITEM_ATTRS.get(str(item, "itemType"));
                if (attr == null) {
                    continue;
                }
                element(xml, "vcpd", null, "ucid", coachId, "ugid", num(group, "groupId"), "gn", str(group, "name"),
                        "upid", num(plan, "planId"), "pn", str(plan, "title"), "keywords", "",
                        "su", SHARE_URL + num(plan, "planId"), "updid", num(item, "id"),
                        attr, num(item, "itemId"), "ds", num(item, "seq"));
                if (attr.equals("utid")) {
                    element(xml, "vct", str(item, "desc"), "ucid", coachId, "utid", num(item, "itemId"),
                            "t", str(item, "title"), "rlid", num(item, "locationId"));
                }
            }
        }
        for (JsonObject upload : uploads.values()) {
            if (coachId > 0 && num(upload, "coachId") == coachId) {
                boolean image = str(upload, "type").equals("image");
                element(xml, image ? "vci" : "vcw", null, "ucid", coachId, image ? "uiid" : "uwid", num(upload, "id"),
                        "n", str(upload, "title"), "u", str(upload, "url"));
            }
        }
        return xml.append("</ap>").toString();
    }

    private JsonObject register(JsonObject body) {
        String email = str(body, "email").trim();
        JsonObject reply = new JsonObject();
        if (!email.contains("@")) {
            reply.addProperty("error", "Please enter a valid email address.");
        } else if (str(body, "password").isEmpty()) {
            reply.addProperty("error", "Please enter a password.");
        } else if (accounts.containsKey(email.toLowerCase(Locale.US))) {
            reply.addProperty("error", "An account already exists for " + email + ".");
        } else {
            JsonObject account = new JsonObject();
            account.addProperty("id", ++lastId);
            account.addProperty("first", str(body, "first"));
            account.addProperty("last", str(body, "last"));
            account.addProperty("password", str(body, "password"));
            accounts.put(email.toLowerCase(Locale.US), account);
            reply.addProperty("user_id", lastId);
        }
        return reply;
    }

    private boolean isCoach(long id) {
        return id > 0 && accounts.values().stream().anyMatch(a -> num(a, "id") == id);
    }

    /** Creates a group (no groupId) or renames one the coach owns; groupId 0 says no. */
    private JsonObject modifyGroup(JsonObject body) {
        long coachId = num(body, "coachId");
        JsonObject group = body.has("groupId") ? groups.get(num(body, "groupId")) : new JsonObject();
        JsonObject reply = new JsonObject();
        if (!isCoach(coachId) || group == null || (group.has("coachId") && num(group, "coachId") != coachId)) {
            reply.addProperty("groupId", 0);
            return reply;
        }
        if (!group.has("groupId")) {
            group.addProperty("groupId", ++lastId);
            group.addProperty("coachId", coachId);
            groups.put(lastId, group);
        }
        group.addProperty("name", str(body, "name"));
        reply.addProperty("groupId", num(group, "groupId"));
        return reply;
    }

    /** Creates or replaces a plan of one of the coach's groups with its items; planId 0 says no. */
    private JsonObject modifyPlan(JsonObject body) {
        long coachId = num(body, "coachId");
        JsonObject group = groups.get(num(body, "groupId"));
        JsonObject plan = body.has("planId") ? plans.get(num(body, "planId")) : new JsonObject();
        JsonObject reply = new JsonObject();
        if (!isCoach(coachId) || group == null || num(group, "coachId") != coachId
                || plan == null || (plan.has("coachId") && num(plan, "coachId") != coachId)) {
            reply.addProperty("planId", 0);
            return reply;
        }
        if (!plan.has("planId")) {
            plan.addProperty("planId", ++lastId);
            plan.addProperty("coachId", coachId);
            plans.put(lastId, plan);
        }
        plan.addProperty("groupId", num(group, "groupId"));
        plan.addProperty("title", str(body, "title"));
        JsonArray items = new JsonArray();
        int seq = 0;
        for (JsonElement i : body.has("items") ? body.getAsJsonArray("items") : new JsonArray()) {
            JsonObject item = i.getAsJsonObject().deepCopy();
            item.addProperty("id", ++lastId);
            if (!item.has("seq")) {
                item.addProperty("seq", seq);
            }
            seq++;
            if (!item.has("itemId")) {
                item.addProperty("itemId", ++lastId);
            }
            items.add(item);
        }
        plan.add("items", items);
        reply.addProperty("planId", num(plan, "planId"));
        reply.addProperty("shareUrl", SHARE_URL + num(plan, "planId"));
        return reply;
    }

    /** Keeps an uploaded image or whiteboard (the raw body) and serves it under USAH/uploads/. */
    private JsonObject upload(Map<String, String> query, byte[] body) {
        String type = query.getOrDefault("type", "");
        long coachId = number(query.get("coachId"));
        JsonObject reply = new JsonObject();
        long id = 0;
        if (isCoach(coachId) && body.length > 0 && (type.equals("image") || type.equals("whiteboard"))) {
            id = ++lastId;
            JsonObject upload = new JsonObject();
            upload.addProperty("id", id);
            upload.addProperty("coachId", coachId);
            upload.addProperty("type", type);
            upload.addProperty("title", query.getOrDefault("title", ""));
            upload.addProperty("url", "USAH/uploads/" + id + (type.equals("image") ? ".img" : ".wbd"));
            uploads.put(id, upload);
            files.put(str(upload, "url"), body);
        }
        reply.addProperty("imageId", id);
        return reply;
    }

    /** Players, appearances and activity data: api/{kind}/{id}[/{sub}]. */
    private JsonObject rest(String method, String[] seg, JsonObject body) {
        if (seg.length < 3 || !seg[0].equals("api")) {
            return null;
        }
        long id = number(seg[2]);
        String route = method + " " + seg[1] + (seg.length > 3 ? "/" + seg[3] : "");
        switch (route) {
            case "GET coaches/players":
                return reply(isCoach(id), "players", list(players, "usahCoachId", id));
            case "POST coaches/players":
                if (!isCoach(id)) {
                    return reply(false, null, null);
                }
                return reply(true, "player", keep(players, body, "usahPlayerId", ++lastId, "usahCoachId", id));
            case "PUT players":
                JsonObject player = players.get(id);
                return player == null ? reply(false, null, null) : reply(true, "player",
                        keep(players, body, "usahPlayerId", id, "usahCoachId", num(player, "usahCoachId")));
            case "DELETE players":
                for (JsonElement a : list(appearances, "usahPlayerId", id)) {
                    removeAppearance(num(a.getAsJsonObject(), "appearanceId"));
                }
                return reply(players.remove(id) != null, null, null);
            case "GET players/appearances":
                JsonArray list = new JsonArray();
                for (JsonElement a : list(appearances, "usahPlayerId", id)) {
                    list.add(withData(a.getAsJsonObject()));
                }
                return reply(players.containsKey(id), "appearances", list);
            case "POST players/appearances":
                if (!players.containsKey(id)) {
                    return reply(false, null, null);
                }
                body.remove("activityData");
                body.addProperty("appearanceType", num(body, "appearanceTypeId") == 2 ? "Game" : "Practice");
                body.addProperty("appearanceRole", num(body, "appearanceRoleId") == 1 ? "Goalie" : "Skater");
                return reply(true, "appearance", withData(keep(appearances, body, "appearanceId", ++lastId, "usahPlayerId", id)));
            case "PUT appearances":
                JsonObject appearance = appearances.get(id);
                if (appearance == null) {
                    return reply(false, null, null);
                }
                body.remove("activityData");
                return reply(true, "appearance", withData(
                        keep(appearances, body, "appearanceId", id, "usahPlayerId", num(appearance, "usahPlayerId"))));
            case "DELETE appearances":
                return reply(removeAppearance(id), null, null);
            case "GET appearances/activityData":
                return reply(appearances.containsKey(id), "activityData", list(activityData, "appearanceId", id));
            case "POST appearances/activityData":
                JsonObject owner = appearances.get(id);
                if (owner == null) {
                    return reply(false, null, null);
                }
                body.addProperty("appearanceTypeId", num(owner, "appearanceTypeId"));
                body.addProperty("appearanceRoleId", num(owner, "appearanceRoleId"));
                JsonObject item = find("activityItems", "activityItemId", String.valueOf(num(body, "activityItemId")));
                for (String key : new String[] {"title", "resultKey", "resultType", "seq"}) {
                    if (item != null && item.has(key)) {
                        body.add(key, item.get(key));
                    }
                }
                return reply(true, "activityData", keep(activityData, body, "activityDataId", ++lastId, "appearanceId", id));
            case "DELETE activityData":
                return reply(activityData.remove(id) != null, null, null);
            default:
                return null;
        }
    }

    private boolean removeAppearance(long id) {
        activityData.values().removeIf(d -> num(d, "appearanceId") == id);
        return appearances.remove(id) != null;
    }

    private JsonObject withData(JsonObject appearance) {
        JsonObject copy = appearance.deepCopy();
        copy.add("activityData", list(activityData, "appearanceId", num(appearance, "appearanceId")));
        return copy;
    }

    /** Stores a copy of the body under the id key and value, with the owner key set. */
    private static JsonObject keep(Map<Long, JsonObject> store, JsonObject body, String idKey, long id,
                                   String ownerKey, long ownerId) {
        JsonObject row = body.deepCopy();
        row.addProperty(idKey, id);
        row.addProperty(ownerKey, ownerId);
        store.put(id, row);
        return row;
    }

    private static JsonArray list(Map<Long, JsonObject> store, String key, long value) {
        JsonArray list = new JsonArray();
        store.values().stream().filter(o -> num(o, key) == value).forEach(list::add);
        return list;
    }

    private static JsonObject reply(boolean success, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        if (key != null) {
            reply.add(key, value);
        }
        return reply;
    }

    /** The GetLists XML of the seed library; a paged item's page count is the number of its page files. */
    private String library() {
        StringBuilder xml = new StringBuilder("<usah>");
        for (String[] kind : LIBRARY) {
            for (JsonElement e : seed.getAsJsonArray(kind[0])) {
                JsonObject item = e.getAsJsonObject();
                String[] dir = item.has("url") ? pageDir(str(item, "url")).list() : null;
                int pageCount = 0;
                for (String name : dir == null ? new String[0] : dir) {
                    pageCount += name.matches("\\d{5}\\.html") ? 1 : 0;
                }
                xml.append('<').append(kind[1]);
                for (Map.Entry<String, JsonElement> a : item.entrySet()) {
                    attribute(xml, a.getKey(), a.getValue().getAsString());
                }
                if (pageCount > 0) {
                    attribute(xml, "np", pageCount);
                }
                xml.append("/>");
            }
        }
        return xml.append("</usah>").toString();
    }

    private File pageDir(String contentUrl) {
        return new File(pages, contentUrl.substring(0, Math.max(0, contentUrl.indexOf('/'))));
    }

    /** A zip of the item's page folder, its entries named as the item's content_url is. */
    private byte[] zip(JsonObject item) {
        if (item == null || !str(item, "url").contains("/")) {
            return null;
        }
        File dir = pageDir(str(item, "url"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File page : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(dir.getName() + "/" + page.getName()));
                zip.write(Files.readAllBytes(page.toPath()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** An uploaded file, or a seed page file: USAH/x is pages/x. */
    private byte[] file(String path) throws IOException {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        File file = new File(pages, path.replaceFirst("^USAH/", ""));
        return path.startsWith("USAH/") && !path.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private JsonObject find(String kind, String key, String id) {
        for (JsonElement e : seed.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void element(StringBuilder xml, String name, String text, Object... attrs) {
        xml.append('<').append(name);
        for (int i = 0; i < attrs.length; i += 2) {
            attribute(xml, (String) attrs[i], attrs[i + 1]);
        }
        xml.append(text == null ? "/>" : ">" + escape(text) + "</" + name + ">");
    }

    private static void attribute(StringBuilder xml, String name, Object value) {
        xml.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        return number(str(o, key));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
