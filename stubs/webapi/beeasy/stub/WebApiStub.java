/*
 * Stand-in for the BeEasy app's web API (the /web-api/... paths of
 * gr.brivetia.beeasy.Utils.CallsInterface), written for running and testing the app; it is not the
 * real server. It keeps all data in memory, seeded from seed.json (a fresh copy per instance), and
 * answers in the JSON shapes the app's models read. Uses only the JDK HttpServer and Gson.
 */
package beeasy.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebApiStub {

    private static final String PREFIX = "/web-api/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An HTTP error answer: thrown by the handlers, turned into {"message": ...} with its status. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** One logged-in session: its account, its token pair and when the access token expires. */
    private static final class Session {
        final JsonObject account; final String access; final String refresh; final long expiresAtMillis;
        Session(JsonObject account, String access, String refresh, long expiresAtMillis) {
            this.account = account; this.access = access; this.refresh = refresh; this.expiresAtMillis = expiresAtMillis;
        }
    }

    private final HttpServer server;
    private final JsonObject db;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private long expiresIn;

    public WebApiStub(int port) throws IOException {
        try (InputStream in = WebApiStub.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found next to WebApiStub");
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        db.add("notifications", new JsonArray());
        expiresIn = db.get("tokenExpiresIn").getAsLong();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.createContext(PREFIX, this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        WebApiStub stub = new WebApiStub(Integer.parseInt(args[0]));
        stub.start();
        System.out.println("WebApiStub listening on " + stub.url() + PREFIX);
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = route(ex);
        } catch (RuntimeException e) { // a Fail, or a malformed body or value: the request's fault
            status = e instanceof Fail ? ((Fail) e).status : 400;
            JsonObject o = new JsonObject();
            o.addProperty("message", e instanceof Fail ? e.getMessage() : "bad request: " + e);
            answer = o;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String bearer = bearer(ex);
        String[] id = new String[1];

        if (is(route, "POST auth/login", id)) return login(body(ex));
        if (is(route, "POST auth/refresh", id)) return refresh(bearer);

        Session session = byAccess.get(bearer);
        if (session == null || System.currentTimeMillis() >= session.expiresAtMillis) throw new Fail(401, "not authorised");

        if (is(route, "POST auth/logout", id)) { end(session); return new JsonObject(); }
        if (is(route, "GET home/profile", id)) return session.account.get("profile").deepCopy();
        if (is(route, "POST home/device-info", id)) return deviceInfo(session, body(ex));
        if (is(route, "GET calls/meta", id)) return callsMeta();
        if (is(route, "GET calls/list", id)) return callsList(q);
        if (is(route, "GET calls/details/*", id)) return callDetails(need("calls", id[0]));
        if (is(route, "PUT calls/update", id)) return updateCall(body(ex));
        if (is(route, "GET calls/*/notifications-meta", id)) return notificationsMeta(need("calls", id[0]));
        if (is(route, "POST calls/*/notifications/send", id)) return sendNotification(need("calls", id[0]), body(ex));
        if (is(route, "GET contacts/all", id)) return briefs("contacts");
        if (is(route, "GET contacts/list", id)) return contactsList(q);
        if (is(route, "GET contacts/details/*", id)) return contactDetails(need("contacts", id[0]));
        if (is(route, "GET contacts/meta", id)) return contactsMeta();
        if (is(route, "PUT contacts/update", id)) return updateContact(body(ex));
        if (is(route, "GET events/meta", id)) return eventsMeta();
        if (is(route, "GET events/list", id)) return eventsList(q);
        if (is(route, "GET events/details/*", id)) return eventDetails(need("events", id[0]));
        if (is(route, "PUT events/update", id)) return updateEvent(body(ex));
        if (is(route, "DELETE events/delete/*", id)) { rows("events").remove(need("events", id[0])); return new JsonObject(); }
        throw new Fail(404, "no such endpoint: " + route);
    }

    /** Matches "METHOD path" against a pattern whose "*" stands for one path segment, kept in id[0]. */
    private static boolean is(String route, String pattern, String[] id) {
        Matcher m = Pattern.compile(Pattern.quote(pattern).replace("*", "\\E([^/]+)\\Q")).matcher(route);
        if (!m.matches()) return false;
        id[0] = m.groupCount() > 0 ? m.group(1) : null;
        return true;
    }

    // ---------------------------------------------------------------- auth and home

    private JsonElement login(JsonObject body) {
        String email = str(body, "email"), password = str(body, "password");
        for (JsonElement e : rows("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && account.get("password").getAsString().equals(password)) {
                return issue(account);
            }
        }
        throw new Fail(401, "wrong e-mail or password");
    }

    /**
     * A new token set for the refresh token's account. The refresh token stays valid, since the
     * app's requests that meet a 401 together each refresh with the same stored one; a logout ends it.
     */
    private JsonElement refresh(String refreshToken) {
        Session old = byRefresh.get(refreshToken);
        if (old == null) throw new Fail(401, "unknown refresh token");
        return issue(old.account);
    }

    private JsonObject issue(JsonObject account) {
        Session s = new Session(account, UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                System.currentTimeMillis() + expiresIn * 1000);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", s.access);
        token.addProperty("expiresIn", expiresIn);
        token.addProperty("refreshToken", s.refresh);
        return token;
    }

    private void end(Session s) {
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
    }

    private JsonElement deviceInfo(Session session, JsonObject body) {
        if (blank(str(body, "deviceId"))) throw new Fail(400, "deviceId is empty");
        session.account.add("device", body);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- calls

    private JsonElement callsMeta() {
        JsonObject meta = new JsonObject();
        meta.add("users", briefs("users"));
        meta.add("callTypes", rows("callTypes").deepCopy());
        return meta;
    }

    private JsonElement callsList(Map<String, String> q) {
        List<JsonObject> calls = list("calls");
        calls.sort(Comparator.comparing((JsonObject c) -> c.get("timestamp").getAsString()).reversed());
        Predicate<JsonObject> keep = c -> true;
        String search = q.get("search"), from = q.get("from"), to = q.get("to");
        String clientId = q.get("clientid"), typeId = q.get("calltypeid"), status = q.get("callstatus"), events = q.get("hasevents");
        if (!blank(search)) keep = keep.and(c -> contains(name(find("contacts", str(c, "contactId"))), search));
        if (!blank(from)) { LocalDate d = day(from); keep = keep.and(c -> !callDay(c).isBefore(d)); }
        if (!blank(to)) { LocalDate d = day(to); keep = keep.and(c -> !callDay(c).isAfter(d)); }
        if (!blank(clientId)) keep = keep.and(c -> clientId.equals(str(c, "clientId")));
        if (!blank(typeId)) keep = keep.and(c -> typeId.equals(str(c, "callTypeId")));
        if (!blank(status)) {
            boolean answered = flag(status, "callstatus");
            keep = keep.and(c -> Boolean.parseBoolean(str(c, "responded")) == answered);
        }
        if (!blank(events)) {
            boolean some = flag(events, "hasevents");
            keep = keep.and(c -> !eventsOf(str(c, "id")).isEmpty() == some);
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : page(filter(calls, keep), q)) {
            JsonObject brief = new JsonObject();
            brief.addProperty("id", str(c, "id"));
            brief.addProperty("contact", name(find("contacts", str(c, "contactId"))));
            brief.addProperty("message", str(c, "message"));
            brief.addProperty("timestamp", str(c, "timestamp"));
            brief.addProperty("callNumber", str(c, "callNumber"));
            brief.addProperty("responded", str(c, "responded"));
            data.add(brief);
        }
        return paged(data);
    }

    private JsonElement callDetails(JsonObject call) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "responded", "message", "responder", "timestamp", "callNumber"}) d.add(key, call.get(key));
        d.add("callType", find("callTypes", str(call, "callTypeId")));
        JsonArray events = new JsonArray();
        for (JsonObject e : eventsOf(str(call, "id"))) {
            JsonObject brief = new JsonObject();
            for (String key : new String[]{"id", "title", "start", "end"}) brief.add(key, e.get(key));
            events.add(brief);
        }
        d.add("events", events);
        d.add("operator", person(find("users", str(call, "operatorId"))));
        JsonObject contact = find("contacts", str(call, "contactId"));
        JsonObject c = person(contact); // null for a number that no contact holds
        if (c != null) {
            c.add("phones", contact.get("phones").deepCopy());
            c.add("emails", contact.get("emails").deepCopy());
        }
        d.add("contact", c);
        d.add("client", person(find("users", str(call, "clientId"))));
        d.add("customFields", call.get("customFields").deepCopy());
        d.add("lastsms", call.get("lastsms"));
        d.add("lastemail", call.get("lastemail"));
        return d;
    }

    private JsonElement updateCall(JsonObject body) {
        JsonObject call = need("calls", str(body, "id"));
        if (body.has("responded") && !body.get("responded").isJsonNull()) {
            call.addProperty("responded", Boolean.toString(Boolean.parseBoolean(str(body, "responded"))));
        }
        call.addProperty("responder", str(body, "responder"));
        String clientId = body.has("client") && !body.get("client").isJsonNull() ? str(body.getAsJsonObject("client"), "id") : null;
        if (clientId != null && find("users", clientId) == null) throw new Fail(400, "unknown client user " + clientId);
        call.addProperty("clientId", clientId);
        return new JsonObject();
    }

    private JsonElement notificationsMeta(JsonObject call) {
        JsonObject meta = new JsonObject();
        meta.add("users", briefs("users"));
        String contact = name(find("contacts", str(call, "contactId")));
        meta.addProperty("emailMessage", (contact == null ? "" : "Κλήση από: " + contact + "\n")
                + "Τηλέφωνο: " + str(call, "callNumber")
                + "\nΗμερομηνία: " + LocalDateTime.parse(str(call, "timestamp")).format(SHOWN)
                + "\nΜήνυμα: " + str(call, "message"));
        return meta;
    }

    private JsonElement sendNotification(JsonObject call, JsonObject body) {
        boolean recipient = false;
        for (String key : new String[]{"recipients", "otherRecipients"}) {
            if (body.has(key) && body.get(key).isJsonArray()) {
                for (JsonElement r : body.getAsJsonArray(key)) recipient |= !r.isJsonNull() && !blank(r.getAsString());
            }
        }
        if (!recipient) throw new Fail(400, "no recipient");
        String type = str(body, "type");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail(400, "type must be 1 (e-mail) or 2 (SMS)");
        String now = LocalDateTime.now().format(STAMP);
        JsonObject record = body.deepCopy();
        record.addProperty("callid", str(call, "id"));
        record.addProperty("sent", now);
        rows("notifications").add(record);
        call.addProperty("1".equals(type) ? "lastemail" : "lastsms", now);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- contacts

    private JsonElement contactsList(Map<String, String> q) {
        List<JsonObject> contacts = list("contacts");
        Collator greek = Collator.getInstance(new Locale("el", "GR"));
        contacts.sort((a, b) -> greek.compare(name(a), name(b)));
        String search = q.get("search");
        JsonArray data = new JsonArray();
        for (JsonObject c : page(filter(contacts, c -> blank(search) || contains(name(c), search)
                || contains(joined(c, "phones"), search) || contains(joined(c, "emails"), search)), q)) {
            JsonObject brief = new JsonObject();
            brief.addProperty("id", str(c, "id"));
            brief.addProperty("fullname", name(c));
            brief.addProperty("phones", joined(c, "phones"));
            brief.addProperty("emails", joined(c, "emails"));
            data.add(brief);
        }
        return paged(data);
    }

    private JsonObject contactDetails(JsonObject contact) {
        return contact.deepCopy();
    }

    private JsonElement contactsMeta() {
        JsonArray labels = new JsonArray();
        for (JsonObject c : list("contacts")) {
            for (JsonElement f : c.getAsJsonArray("customFields")) {
                if (!labels.contains(f.getAsJsonObject().get("label"))) labels.add(f.getAsJsonObject().get("label"));
            }
        }
        JsonObject meta = new JsonObject();
        meta.add("customFields", labels);
        return meta;
    }

    private JsonElement updateContact(JsonObject body) {
        String id = str(body, "id");
        if (blank(id)) throw new Fail(400, "id is missing (\"0\" creates a contact)");
        JsonObject contact;
        if (id.equals("0")) {
            contact = new JsonObject();
            contact.addProperty("id", nextId("contacts"));
            for (String key : new String[]{"phones", "emails", "customFields"}) contact.add(key, new JsonArray());
            rows("contacts").add(contact);
        } else {
            contact = need("contacts", id);
        }
        for (String key : new String[]{"firstName", "lastName", "mobile"}) if (body.has(key)) contact.addProperty(key, str(body, key));
        for (String key : new String[]{"phones", "emails", "customFields"}) {
            if (body.has(key) && body.get(key).isJsonArray()) contact.add(key, body.get(key).deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", str(contact, "id"));
        return answer;
    }

    // ---------------------------------------------------------------- events (appointments)

    private JsonElement eventsMeta() {
        JsonObject meta = new JsonObject();
        meta.add("eventCallTypes", rows("eventCallTypes").deepCopy());
        return meta;
    }

    private JsonElement eventsList(Map<String, String> q) {
        String from = q.get("from"), to = q.get("to");
        Predicate<JsonObject> keep = e -> true;
        if (!blank(from)) { LocalDateTime t = day(from).atStartOfDay(); keep = keep.and(e -> !start(e).isBefore(t)); }
        if (!blank(to)) { LocalDateTime t = day(to).atStartOfDay(); keep = keep.and(e -> start(e).isBefore(t)); }
        List<JsonObject> events = filter(list("events"), keep);
        events.sort(Comparator.comparing(WebApiStub::start));
        JsonArray out = new JsonArray();
        for (JsonObject e : events) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "title", "start", "end"}) row.add(key, e.get(key));
            JsonObject type = find("eventCallTypes", str(e, "eventCallTypeId"));
            row.addProperty("backgroundColor", type == null ? null : str(type, "color"));
            row.addProperty("contact", name(find("contacts", str(e, "contactId"))));
            row.addProperty("callid", str(e, "callid"));
            out.add(row);
        }
        return out;
    }

    private JsonElement eventDetails(JsonObject e) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"id", "title", "start", "end", "notificationType", "notificationDate", "confirmed", "confirmedNote", "callid"}) {
            d.add(key, e.get(key));
        }
        d.add("eventCallType", find("eventCallTypes", str(e, "eventCallTypeId")));
        JsonObject contact = find("contacts", str(e, "contactId"));
        d.add("contact", contact == null ? JsonNull.INSTANCE : contactDetails(contact));
        return d;
    }

    /** No id creates an appointment; an id updates that one (fields absent from the body are kept). */
    private JsonElement updateEvent(JsonObject body) {
        String id = str(body, "id");
        JsonObject old = blank(id) ? null : need("events", id);
        JsonObject e = old != null ? old.deepCopy() : new JsonObject();
        if (old == null) {
            for (String key : new String[]{"eventCallTypeId", "notificationDate", "confirmedNote", "contactId", "callid"}) e.add(key, JsonNull.INSTANCE);
            e.addProperty("notificationType", "0");
            e.addProperty("confirmed", "false");
        }
        for (String key : new String[]{"title", "notificationType", "confirmedNote"}) if (body.has(key)) e.addProperty(key, str(body, key));
        for (String key : new String[]{"start", "end", "notificationDate"}) { // the app sends yyyy-MM-dd'T'HH:mm
            if (body.has(key) && !body.get(key).isJsonNull()) e.addProperty(key, LocalDateTime.parse(str(body, key)).format(STAMP));
        }
        if (body.has("confirmed")) e.addProperty("confirmed", Boolean.toString(Boolean.parseBoolean(str(body, "confirmed"))));
        if (body.has("eventCallType") && !body.get("eventCallType").isJsonNull()) {
            e.addProperty("eventCallTypeId", str(body.getAsJsonObject("eventCallType"), "id"));
        }
        if (body.has("contact") && !body.get("contact").isJsonNull()) e.addProperty("contactId", str(body.getAsJsonObject("contact"), "id"));
        if (body.has("callid") && !body.get("callid").isJsonNull()) e.addProperty("callid", body.get("callid").getAsInt());

        String type = str(e, "notificationType"), typeId = str(e, "eventCallTypeId"), contactId = str(e, "contactId"), callId = str(e, "callid");
        if (blank(str(e, "title"))) throw new Fail(400, "title is missing");
        if (!e.has("start") || !e.has("end")) throw new Fail(400, "start and end are required");
        if (start(e).isAfter(LocalDateTime.parse(str(e, "end")))) throw new Fail(400, "end is before start");
        if (!"0".equals(type) && !"1".equals(type) && !"2".equals(type)) throw new Fail(400, "notificationType must be 0, 1 or 2");
        if (typeId != null && find("eventCallTypes", typeId) == null) throw new Fail(400, "unknown eventCallType " + typeId);
        if (contactId != null && find("contacts", contactId) == null) throw new Fail(400, "unknown contact " + contactId);
        if (callId != null && find("calls", callId) == null) throw new Fail(400, "unknown call " + callId);

        JsonArray events = rows("events");
        if (old == null) {
            e.addProperty("id", nextId("events"));
            events.add(e);
        } else {
            for (int i = 0; i < events.size(); i++) if (events.get(i) == old) events.set(i, e);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", str(e, "id"));
        return answer;
    }

    // ---------------------------------------------------------------- data helpers

    private JsonArray rows(String name) { return db.getAsJsonArray(name); }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        rows(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (keep.test(r)) out.add(r);
        return out;
    }

    /** The row with this id, or null (also for a null id). */
    private JsonObject find(String name, String id) {
        if (id == null) return null;
        for (JsonElement e : rows(name)) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject need(String name, String id) {
        if (blank(id)) throw new Fail(400, "id is missing");
        JsonObject row = find(name, id);
        if (row == null) throw new Fail(404, "no " + name + " with id " + id);
        return row;
    }

    private String nextId(String name) {
        int max = 0;
        for (JsonObject r : list(name)) max = Math.max(max, Integer.parseInt(str(r, "id")));
        return Integer.toString(max + 1);
    }

    private List<JsonObject> eventsOf(String callId) {
        return filter(list("events"), e -> callId.equals(str(e, "callid")));
    }

    /** {id, title} of every user or contact, the title being the full name. */
    private JsonArray briefs(String table) {
        JsonArray briefs = new JsonArray();
        for (JsonObject row : list(table)) {
            JsonObject brief = new JsonObject();
            brief.addProperty("id", str(row, "id"));
            brief.addProperty("title", name(row));
            briefs.add(brief);
        }
        return briefs;
    }

    /** {id, firstName, lastName} of a user or contact, or JSON null. */
    private static JsonObject person(JsonObject row) {
        if (row == null) return null;
        JsonObject p = new JsonObject();
        for (String key : new String[]{"id", "firstName", "lastName"}) p.add(key, row.get(key));
        return p;
    }

    /** The full name of a user or contact, or null for no row. */
    private static String name(JsonObject row) {
        if (row == null) return null;
        return ((row.has("firstName") ? str(row, "firstName") : "") + " " + (row.has("lastName") ? str(row, "lastName") : "")).trim();
    }

    /** A list field as comma-separated text, or null when empty. */
    private static String joined(JsonObject row, String key) {
        List<String> parts = new ArrayList<>();
        row.getAsJsonArray(key).forEach(e -> parts.add(e.getAsString()));
        return parts.isEmpty() ? null : String.join(",", parts);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static LocalDate callDay(JsonObject call) { return LocalDateTime.parse(str(call, "timestamp")).toLocalDate(); }

    private static LocalDateTime start(JsonObject event) { return LocalDateTime.parse(str(event, "start")); }

    /** "0" or "1" as a boolean, else 400. */
    private static boolean flag(String value, String param) {
        if (!value.equals("0") && !value.equals("1")) throw new Fail(400, param + " must be 0 or 1");
        return value.equals("1");
    }

    /** A d-M-yyyy date (zero padding optional); a day the month lacks is refused. */
    private static LocalDate day(String text) {
        String[] p = text.split("-");
        if (p.length != 3) throw new Fail(400, "date must be d-M-yyyy: " + text);
        return LocalDate.of(Integer.parseInt(p[2].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[0].trim()));
    }

    /** Applies start (default 0) and length (default: all the rest). */
    private static List<JsonObject> page(List<JsonObject> rows, Map<String, String> q) {
        int start = blank(q.get("start")) ? 0 : Integer.parseInt(q.get("start"));
        int length = blank(q.get("length")) ? rows.size() : Integer.parseInt(q.get("length"));
        if (start < 0 || length < 0) throw new Fail(400, "start and length must not be negative");
        return rows.subList(Math.min(start, rows.size()), Math.min(start + length, rows.size()));
    }

    /** {data, length}: length is this page's item count as text. */
    private static JsonObject paged(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("length", Integer.toString(data.size()));
        return o;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new Fail(400, "a JSON object body is required");
            return e.getAsJsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }
}
