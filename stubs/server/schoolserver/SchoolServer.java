// A stand-in for the school's server: the app's /api and /rest calls and its web pages, for one school
// held in memory (loaded from seed.json beside this file), on 127.0.0.1. For tests and the start only.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    public static final String SEED = "stubs/server/schoolserver/seed.json";
    static final int PAGE_SIZE = 4;
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** One endpoint: returns a JsonElement (sent as JSON) or a Body. */
    interface Route { Object handle(Req r) throws Exception; }

    record Body(String type, byte[] bytes) {}

    final JsonObject db;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final Map<String, Body> uploads = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "school-server");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private ServerSocket front;

    SchoolServer(JsonObject db) {
        this.db = db;
        for (JsonElement u : db.getAsJsonArray("users"))
            u.getAsJsonObject().addProperty("password", encodePassword(s(u.getAsJsonObject(), "password")));
        apiRoutes();
        WebPages.add(this);
    }

    public static SchoolServer start() throws IOException {
        return start(Paths.get(SEED));
    }

    public static SchoolServer start(Path seed) throws IOException {
        SchoolServer server = new SchoolServer(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(server.pool);
        server.http.start();
        server.front = new ServerSocket(0, 50, loopback);
        server.pool.execute(server::accept);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** How the app encodes a password before sending it (APIHelper.encodePassword and encode): SHA-256, lowercase hex. */
    public static String encodePassword(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plain.getBytes(UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a session for a user; the app sends the token as "Authorization: Bearer <token>" (web pages: access_token). */
    public String issueToken(int userID) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userID);
        return token;
    }

    /** The user whose username and encoded password match, with a new session "token", or null: for the login endpoint. */
    public synchronized JsonObject login(String username, String encodedPassword) {
        JsonObject u = row("users", "username", username);
        if (u == null || b(u, "isGuest") || !s(u, "password").equals(encodedPassword)) return null;
        JsonObject out = userJson(u);
        out.addProperty("token", issueToken(n(u, "userID")));
        return out;
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(this, ex);
            Route route = routes.get(r.path);
            if (route == null) route = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1));
            if (route == null) throw new Req.Fail(404, "No such path: " + r.path);
            synchronized (this) {
                out = route.handle(r);
            }
        } catch (Req.Fail f) {
            status = f.status;
            out = failure(f.getMessage());
        } catch (Exception e) {
            status = 500;
            out = failure(String.valueOf(e));
        }
        Body body = out instanceof Body ? (Body) out : new Body("application/json; charset=utf-8", out.toString().getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", body.type());
        ex.sendResponseHeaders(status, body.bytes().length == 0 ? -1 : body.bytes().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body.bytes());
        }
    }

    // The app puts the raw braces of JSON into /rest query strings, which java.net.URI and so HttpServer
    // refuse; a front socket escapes each request line and passes the connection on.
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            pool.execute(() -> {
                try (client) {
                    back.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = back.getOutputStream();
            for (String head; (head = readHead(in)) != null; out.flush()) {
                int from = head.indexOf(' ') + 1, to = head.indexOf(" HTTP/");
                StringBuilder line = new StringBuilder(head.substring(0, from));
                for (char c : head.substring(from, to).toCharArray())
                    line.append(c > 126 || "{}|\\^`\"<> ".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
                out.write(line.append(head.substring(to)).toString().getBytes(ISO_8859_1));
                Matcher length = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(head);
                if (length.find()) out.write(in.readNBytes(Integer.parseInt(length.group(1))));
                else if (head.toLowerCase().contains("chunked")) in.transferTo(out);
            }
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; (c = in.read()) >= 0; ) {
            head.append((char) c);
            if (c == '\n' && head.length() > 3 && head.substring(head.length() - 4).equals("\r\n\r\n")) return head.toString();
        }
        return null;
    }

    // ---- data helpers ----

    /** The stored rows of a table (the tests read what the app sent, e.g. "devices"). */
    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    Stream<JsonObject> rows(String name) {
        return stream(list(name));
    }

    static Stream<JsonObject> stream(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    JsonObject row(String name, String key, Object value) {
        return rows(name).filter(o -> s(o, key).equals(String.valueOf(value))).findFirst().orElse(null);
    }

    JsonObject user(int id) {
        return row("users", "userID", id);
    }

    int nextId(String name, String key) {
        return rows(name).mapToInt(o -> n(o, key)).max().orElse(0) + 1;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v.equals("true") || v.equals("1");
    }

    static boolean inCsv(String csv, Object value) {
        return Arrays.asList(csv.split("\\s*,\\s*")).contains(String.valueOf(value));
    }

    static JsonArray arr(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonElement json(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String typeName(JsonObject u) {
        return s(row("userTypes", "typeID", n(u, "userTypeID")), "name");
    }

    boolean isTeacher(JsonObject u) {
        return typeName(u).equals("Teacher");
    }

    boolean mayActFor(JsonObject me, int id) {
        JsonObject u = user(id);
        return u != null && (n(me, "userID") == id || inCsv(s(me, "relatedUserIDs"), id) || isTeacher(me) && typeName(u).equals("Student"));
    }

    /** Menu items for a user's type: userTypeIDs (app menu) or applyUserTypes (side menu) is empty (all), lists userTypeIDs, or names the type's allPermissions (custom menus). */
    Stream<JsonObject> forType(String list, JsonObject u) {
        return rows(list).filter(i -> i.has("userTypeIDs") ? i.getAsJsonArray("userTypeIDs").isEmpty() || i.getAsJsonArray("userTypeIDs").contains(new JsonPrimitive(n(u, "userTypeID")))
                : s(i, "applyUserTypes").isEmpty() || inCsv(s(i, "applyUserTypes"), n(u, "userTypeID"))
                || s(i, "applyUserTypes").equals(s(row("userTypes", "typeID", n(u, "userTypeID")), "allPermissions")));
    }

    /** A user as the app reads it: the type's rights lists on the user, the type itself beside them. */
    JsonObject userJson(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password");
        JsonObject type = row("userTypes", "typeID", n(u, "userTypeID")).deepCopy();
        for (String rights : List.of("permissions", "replyMessageTypes", "viewStatusMessageTypes")) out.add(rights, type.remove(rights));
        out.add("userType", type);
        return out;
    }

    boolean can(JsonObject u, String permission) {
        return row("userTypes", "typeID", n(u, "userTypeID")).getAsJsonArray("permissions").contains(new JsonPrimitive(permission));
    }

    JsonArray students(String csv) {
        return arr(Arrays.stream(csv.split(",")).filter(id -> !id.isEmpty()).map(id -> user(Integer.parseInt(id)))
                .map(u -> obj("userID", n(u, "userID"), "name", s(u, "name"), "className", s(u, "className"), "classNumber", n(u, "classNumber"))));
    }

    String saveUpload(Req.Upload file) {
        String path = "/uploads/" + (uploads.size() + 1) + "-" + file.fileName().replaceAll("[^\\w.-]", "_");
        uploads.put(path, new Body(file.type(), file.bytes()));
        return path;
    }

    // ---- envelopes ----

    static JsonObject envelope(boolean success, JsonElement data) {
        JsonObject o = obj("Success", success, "success", success);
        o.add("Data", data);
        o.add("data", data);
        return o;
    }

    static JsonObject ok(Object data) {
        return envelope(true, json(data));
    }

    /** The envelope, with the data also under a top-level key where the caller reads it there. */
    static JsonObject okAlso(String key, Object value, Object data) {
        JsonObject o = ok(data);
        o.add(key, json(value));
        return o;
    }

    static JsonObject failure(String message) {
        JsonObject o = envelope(false, new JsonPrimitive(message));
        o.addProperty("ErrorMsg", message);
        return o;
    }

    /** A /rest list, narrowed by the query's filter=[{property,value,operator}] and ordered by sort=[{property,direction}]. */
    static JsonArray rest(Stream<JsonObject> rows, Req r) {
        List<JsonObject> out = rows.collect(Collectors.toCollection(ArrayList::new));
        if (r.str("filter") != null)
            for (JsonElement f : JsonParser.parseString(r.str("filter")).getAsJsonArray())
                out.removeIf(o -> !s(o, s(f.getAsJsonObject(), "property")).equals(s(f.getAsJsonObject(), "value")));
        if (r.str("sort") != null) {
            JsonObject sort = JsonParser.parseString(r.str("sort")).getAsJsonArray().get(0).getAsJsonObject();
            Comparator<JsonObject> by = Comparator.comparing(o -> s(o, s(sort, "property")),
                    (a, b) -> a.matches("-?[\\d.]+") && b.matches("-?[\\d.]+") ? Double.compare(Double.parseDouble(a), Double.parseDouble(b)) : a.compareTo(b));
            out.sort(s(sort, "direction").equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        return arr(out.stream());
    }

    // ---- /api and /rest ----

    private void apiRoutes() {
        route("/api/getCustomerInfo", r -> db.has("customer") ? ok(db.getAsJsonObject("customer")) : failure("No school is set up"));
        route("/api/getStartupPages", r -> ok(arr(rows("pages").filter(p -> b(p, "isStartup")))));
        route("/api/getPages", r -> {
            boolean signedIn = r.str("userID") != null && r.user("userID") != null;
            return ok(arr(rows("pages").filter(p -> signedIn || b(p, "isPublic"))));
        });
        route("/rest/appMenuItems", r -> rest(forType("appMenuItems", r.me()), r));
        route("/api/getMobileSideMenu", r -> ok(arr(forType("mobileSideMenu", r.user("userID")))));
        route("/api/getAppPolicies", r -> ok(obj("policies", list("policies"))));
        // the user is verified once every policy of the school is among those accepted
        route("/api/verifyAppPolicy", r -> {
            JsonObject u = r.user("userID");
            JsonArray accepted = u.has("acceptedPolicyIDs") ? u.getAsJsonArray("acceptedPolicyIDs") : new JsonArray();
            for (int i = 0; i == 0 || r.str("appPolicyIDs[" + i + "]") != null; i++) {
                if (row("policies", "appPolicyID", r.num("appPolicyIDs[" + i + "]")) == null) return failure("No such policy");
                accepted.add(r.num("appPolicyIDs[" + i + "]"));
            }
            u.add("acceptedPolicyIDs", accepted);
            u.addProperty("policyVerified", rows("policies").allMatch(p -> accepted.contains(p.get("appPolicyID"))));
            return ok(true);
        });
        route("/api/getWebViewNotificationCount", r -> {
            int id = r.id("userID");
            String path = r.need("path");
            long count = rows("webViewNotifications").filter(x -> n(x, "userID") == id && s(x, "path").equals(path)).count();
            return okAlso("res", count, obj("res", count));
        });
        route("/api/getFacebookLink", r -> {
            if (s(db, "facebookLink").isEmpty()) throw new Req.Fail(404, "No Facebook link");
            return new Body("text/plain; charset=utf-8", s(db, "facebookLink").getBytes(UTF_8));
        });
        route("/api/getAppInfo", r -> okAlso("webpageInfo", db.get("webpageInfo"), db.get("webpageInfo")));
        route("/api/getCalendars", r -> {
            Map<String, List<JsonObject>> months = rows("calendarEvents").sorted(Comparator.comparing(e -> s(e, "eventDate")))
                    .collect(Collectors.groupingBy(e -> s(e, "eventDate").substring(0, 7), java.util.TreeMap::new, Collectors.toList()));
            JsonObject events = obj("Month", arr(months.entrySet().stream().map(m -> obj("id", m.getKey(), "Day", arr(m.getValue().stream())))));
            return okAlso("EventsByMonths", events, events);
        });

        // users, devices and passwords
        route("/api/getUserInfo", r -> ok(userJson(r.user("userID"))));
        route("/api/getRelatedUsers", r -> {
            JsonObject u = r.user("userID");
            JsonArray related = arr(Arrays.stream(s(u, "relatedUserIDs").split(",")).filter(id -> !id.isEmpty()).map(id -> userJson(user(Integer.parseInt(id)))));
            return ok(obj("relatedUsers", related, "userID", n(u, "userID"), "token", r.token));
        });
        route("/api/registerUserDevice", r -> {
            String udid = UUID.randomUUID().toString();
            list("devices").add(obj("udid", udid, "userIDs", r.id("userID"), "deviceType", r.str("deviceType")));
            return ok(udid);
        });
        route("/api/updateUserDevice", r -> {
            for (String id : r.need("userID").split(","))
                if (!mayActFor(r.me(), Integer.parseInt(id.trim()))) throw new Req.Fail(403, "Not allowed for user " + id);
            JsonObject device = row("devices", "udid", r.need("udid"));
            if (device == null) list("devices").add(device = obj("udid", r.need("udid")));
            for (String key : List.of("deviceType", "deviceModel", "enableSound", "enableVibration", "deviceToken"))
                device.addProperty(key, r.str(key));
            device.addProperty("userIDs", r.need("userID"));
            return ok(true);
        });
        route("/api/unRegisterUserDevice", r -> {
            String id = String.valueOf(r.id("userID"));
            JsonObject device = row("devices", "udid", r.need("udid"));
            if (device != null)
                device.addProperty("userIDs", Arrays.stream(s(device, "userIDs").split(",")).filter(x -> !x.trim().equals(id)).collect(Collectors.joining(",")));
            sessions.remove(r.token);
            return ok(true);
        });
        route("/api/verifyUserDevice", r -> {
            String id = String.valueOf(r.id("userID"));
            JsonObject device = row("devices", "udid", r.need("udid"));
            return device == null || inCsv(s(device, "userIDs"), id) ? ok(true) : failure("Device signed out");
        });
        route("/api/updateLastLoginTime", r -> {
            r.user("userID").addProperty("lastLoginTime", r.need("lastLoginTime"));
            return ok(true);
        });
        route("/api/validatePassword", r -> s(r.user("userID"), "password").equals(r.str("password"))
                ? ok(true) : failure("Incorrect password"));
        route("/api/changePassword", r -> {
            JsonObject u = r.user("userID");
            if (!s(u, "password").equals(r.str("currentPassword")) || !r.need("newPassword").equals(r.str("confirmPassword"))
                    || r.str("newPassword").equals(encodePassword(""))) throw new Req.Fail(403, "Password not changed");
            u.addProperty("password", r.str("newPassword"));
            return ok(true);
        });
        route("/api/grantLoginPageAccess", r -> {
            if (!encodePassword(s(db, "loginPagePassword")).equals(r.str("loginPagePassword"))) throw new Req.Fail(403, "Wrong password");
            JsonObject guest = userJson(rows("users").filter(u -> b(u, "isGuest")).findFirst().get());
            guest.addProperty("token", issueToken(n(guest, "userID")));
            return ok(guest);
        });
        route("/api/contactCustomer", r -> {
            JsonObject enquiry = obj("enquiryID", nextId("enquiries", "enquiryID"), "time", now());
            r.params.forEach((k, v) -> enquiry.addProperty(k, v.get(0)));
            boolean known = row("users", "username", r.need("username")) != null;
            if (!known || r.need("enquiryType").equals("technical") && r.str("technicalSupport") == null) return failure("Unknown username or empty enquiry");
            list("enquiries").add(enquiry);
            return ok(enquiry);
        });

        // messages
        route("/api/getMessageList", r -> messageList(r, false));
        route("/api/getUpdatedMessageList", r -> messageList(r, true));
        // opening a message reads it
        route("/api/getMessageDetail", r -> {
            int id = r.id("userID[0]"), messageID = r.num("messageID");
            return rows("messageStatuses").filter(st -> n(st, "userID") == id && n(st, "messageID") == messageID).findFirst()
                    .map(st -> {
                        st.addProperty("isRead", true);
                        return ok(message(st));
                    }).orElseThrow(() -> new Req.Fail(404, "No such message"));
        });
        route("/api/getMessageTypes", r -> ok(list("messageTypes")));
        route("/rest/messageQuestions", r -> {
            int id = r.id("userID");
            return rest(rows("messageQuestions").filter(q -> rows("messageStatuses")
                    .anyMatch(st -> n(st, "userID") == id && n(st, "messageID") == n(q, "messageID"))), r);
        });
        route("/rest/messageReplies", r -> {
            JsonObject me = r.me();
            return rest(rows("messageReplies").filter(x -> mayActFor(me, n(row("messageStatuses", "statusID", n(x, "statusID")), "userID"))), r);
        });

        // attendance and courses
        route("/api/getAttendanceSetting", r -> {
            if (!isTeacher(r.user("userID"))) return failure("Not a teacher");
            JsonObject out = ok(db.get("attendanceSetting"));
            db.getAsJsonObject("attendanceSetting").entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
            return out;
        });
        route("/api/getAwayOptions", r -> {
            boolean teacher = isTeacher(r.user("userID"));
            // a school that has set no away options answers without data
            return db.has("awayOptions") ? ok(obj("canView", teacher && b(db.getAsJsonObject("awayOptions"), "canView"))) : obj("Success", true, "success", true);
        });
        route("/api/getLessonsList", r -> {
            int id = r.id("userID");
            String date = r.need("date");
            int weekDay = LocalDate.parse(date).getDayOfWeek().getValue();
            JsonArray lessons = arr(rows("lessons").filter(l -> n(l, "teacherUserID") == id && inCsv(s(l, "weekDays"), weekDay)).map(l -> {
                JsonObject p = row("periods", "periodID", n(l, "periodID"));
                return obj("name", s(l, "name"), "period", p,
                        "get", obj("groupID", n(l, "groupID"), "date", date, "periodTime", s(p, "startTime") + "-" + s(p, "endTime")));
            }));
            return okAlso("lessons", lessons, lessons);
        });
        route("/api/getCheckInRecords", r -> {
            int id = r.id("userID");
            String from = r.need("startDate"), to = r.need("endDate");
            return ok(arr(rows("checkInRecords").filter(c -> n(c, "userID") == id
                    && s(c, "checkInDate").compareTo(from) >= 0 && s(c, "checkInDate").compareTo(to) <= 0)));
        });
        route("/api/getCourseSchedules", r -> {
            int id = r.id("userID"), calendarID = r.num("calendarID");
            List<String> ids = r.params.getOrDefault("scheduleIDs[]", List.of());
            return ok(arr(rows("courseScheduleMaps").filter(m -> ids.contains(s(m, "courseScheduleID")) && inCsv(s(m, "studentUserIDs"), id)).map(m -> {
                JsonObject mark = courseMark(n(m, "mapID"), calendarID, id);
                JsonObject attendance = obj("attendance", mark == null ? null : mark.get("attendanceFlag"),
                        "courseUnit", obj("courseUnitCode", s(m, "courseUnitCode"), "courseUnitName", s(m, "courseUnitName")), "room", obj("roomName", s(m, "roomName")));
                // An unmarked lesson has no attendance key: the timetable takes a present key for a mark.
                if (mark == null) attendance.remove("attendance");
                return obj("courseScheduleID", n(m, "courseScheduleID"), "attendance", attendance);
            })));
        });
        route("/api/getCourseAttendances", r -> {
            JsonObject map = teachersMap(r, r.num("courseScheduleMapID"));
            int calendarID = r.num("calendarID");
            return ok(arr(stream(students(s(map, "studentUserIDs"))).map(st -> {
                JsonObject mark = courseMark(n(map, "mapID"), calendarID, n(st, "userID"));
                st.add("attendanceFlag", mark == null ? null : mark.get("attendanceFlag"));
                st.addProperty("statusCode", mark == null ? "" : "IOLA".substring(n(mark, "attendanceFlag"), n(mark, "attendanceFlag") + 1));
                return st;
            })));
        });
        route("/api/saveCourseAttendances", r -> {
            if (r.num("teacherUserID") != n(r.me(), "userID")) throw new Req.Fail(403, "Not this teacher");
            JsonObject map = teachersMap(r, r.num("courseScheduleMapID"));
            int calendarID = r.num("calendarID");
            r.params.forEach((key, values) -> {
                Matcher m = Pattern.compile("participants\\[(\\d+)]").matcher(key);
                if (!m.matches()) return;
                int userID = Integer.parseInt(m.group(1));
                JsonObject mark = courseMark(n(map, "mapID"), calendarID, userID);
                if (mark == null) list("courseAttendances").add(mark = obj("mapID", n(map, "mapID"), "calendarID", calendarID, "userID", userID));
                mark.addProperty("attendanceFlag", Integer.parseInt(values.get(values.size() - 1)));
            });
            return ok(true);
        });
        route("/api/getAttendanceReport", r -> {
            int id = r.id("userID");
            return ok(arr(rows("courseScheduleMaps").filter(m -> inCsv(s(m, "studentUserIDs"), id)).map(m -> {
                List<JsonObject> marks = rows("courseAttendances").filter(a -> n(a, "mapID") == n(m, "mapID") && n(a, "userID") == id).collect(Collectors.toList());
                long punctual = marks.stream().filter(a -> n(a, "attendanceFlag") == 0).count();
                return obj("courseUnitCode", s(m, "courseUnitCode"), "courseUnitName", s(m, "courseUnitName"), "punctualCount", punctual,
                        "currentLessonCount", marks.size(), "currentPercentage", marks.isEmpty() ? 0 : 100.0 * punctual / marks.size(),
                        "totalPercentage", 100.0 * punctual / Math.max(1, n(m, "totalLessons")),
                        "courseAttendances", arr(marks.stream().map(a -> obj("date", s(row("courseCalendars", "calendarID", n(a, "calendarID")), "calendarDate"),
                                "periodName", s(m, "periodName"), "attendanceFlag", a.get("attendanceFlag")))));
            })));
        });
        route("/api/getAttendanceReportTeacher", r -> {
            int id = r.id("userID");
            return ok(arr(rows("courseScheduleMaps").filter(m -> n(m, "teacherUserID") == id).map(m -> {
                List<JsonObject> marks = rows("courseAttendances").filter(a -> n(a, "mapID") == n(m, "mapID")).collect(Collectors.toList());
                long punctual = marks.stream().filter(a -> n(a, "attendanceFlag") == 0).count();
                int pupils = Math.max(1, students(s(m, "studentUserIDs")).size());
                return obj("courseGroupName", s(m, "courseGroupName"), "courseUnitName", s(m, "courseUnitName"),
                        "currentPercentage", marks.isEmpty() ? 0 : 100.0 * punctual / marks.size(),
                        "totalPercentage", 100.0 * punctual / Math.max(1, n(m, "totalLessons") * pupils),
                        "lessons", arr(marks.stream().map(a -> n(a, "calendarID")).distinct().map(cal -> obj(
                                "date", s(row("courseCalendars", "calendarID", cal), "calendarDate"), "periodName", s(m, "periodName"),
                                "lessonPercentage", 100.0 * marks.stream().filter(a -> n(a, "calendarID") == cal && n(a, "attendanceFlag") == 0).count() / pupils,
                                "mapID", String.valueOf(n(m, "mapID")), "calendarID", String.valueOf(cal)))));
            })));
        });
        route("/api/getMentorGroups", r -> {
            int id = r.id("userID"), semester = r.num("courseSemesterID");
            return ok(arr(rows("mentorGroups").filter(g -> n(g, "teacherUserID") == id && n(g, "courseSemesterID") == semester)
                    .map(g -> obj("mentorGroupID", n(g, "mentorGroupID"), "groupName", s(g, "groupName"), "students", students(s(g, "studentUserIDs"))))));
        });
        route("/api/courseGetActiveSemester", r -> {
            // the semester with its school days and timetables, which the app keeps for the timetable pages
            JsonObject semester = rows("courseSemesters").filter(x -> b(x, "active")).findFirst().orElse(new JsonObject()).deepCopy();
            for (String key : new String[] {"courseCalendars", "timetables", "timetableDays", "timetablePeriods", "courseSchedules"}) semester.add(key, list(key));
            return ok(semester);
        });
        route("/api/getAllCourses", r -> ok(list("courses")));
        route("/api/getClasses", r -> {
            int id = r.id("userID");
            return ok(arr(rows("classes").filter(c -> n(c, "teacherUserID") == id).map(c -> obj("classID", n(c, "classID"), "className", s(c, "className")))));
        });
        route("/api/getClassStudents", r -> {
            JsonObject c = row("classes", "classID", r.num("classID"));
            if (c == null || n(c, "teacherUserID") != n(r.me(), "userID")) throw new Req.Fail(403, "Not your class");
            return ok(students(s(c, "studentUserIDs")));
        });

        // albums
        route("/api/getAlbums", r -> {
            boolean teacher = isTeacher(r.user("userID"));
            String folder = r.str("folderID");
            return ok(arr(rows("albums").filter(a -> (teacher || n(a, "accessLevelID") == 1) && (folder == null || s(a, "folderID").equals(folder)))));
        });
        route("/api/getFolders", r -> ok(obj("data", arr(rows("albumFolders").filter(f -> n(f, "parentFolderID") == 0).map(f -> {
            JsonObject out = f.deepCopy();
            out.add("subFolders", arr(rows("albumFolders").filter(x -> n(x, "parentFolderID") == n(f, "folderID"))));
            return out;
        })))));
        route("/rest/photoAlbums", r -> {
            r.me();
            Req.Upload image = r.file("PhotoAlbums[albumImage]");
            String path = image == null ? "" : saveUpload(image);
            JsonObject album = obj("albumID", nextId("albums", "albumID"), "folderID", 0, "albumName", r.need("PhotoAlbums[albumName]"), "albumLocation", "",
                    "createdDate", LocalDate.now().toString(), "albumImage", path, "coverImage", path, "accessLevelID", 1, "siteID", 1,
                    "published", r.str("PhotoAlbums[published]"));
            list("albums").add(album);
            return album;
        });

        // contact records
        route("/api/contactGetRecords", r -> {
            JsonObject u = r.user("userID");
            return ok(arr(rows("contactRecords").filter(c -> isTeacher(u) || n(c, "submitUserID") == n(u, "userID") || mayActFor(u, n(c, "relatedUserID")))
                    .map(this::contactRecord)));
        });
        route("/api/contactSubmitRecord", r -> {
            JsonObject me = r.user("ContactRecords[submitUserID]"), about = r.user("ContactRecords[relatedUserID]");
            if (!s(me, "password").equals(r.str("password"))) throw new Req.Fail(403, "Incorrect password");
            if (s(about, "className").isEmpty()) throw new Req.Fail(500, "The student has no class");
            if (r.str("ContactRecords[content]") == null || r.str("ContactRecords[content]").isEmpty()) return failure("Content cannot be blank.");
            Req.Upload file = r.file("ContactRecords[attachmentFile]");
            JsonObject record = obj("recordID", nextId("contactRecords", "recordID"), "submitUserID", n(me, "userID"), "relatedUserID", n(about, "userID"),
                    "content", r.need("ContactRecords[content]"), "attachmentFile", file == null ? "" : saveUpload(file), "isRead", false, "lastUpdateTime", now());
            list("contactRecords").add(record);
            return ok(contactRecord(record));
        });
        route("/api/contactMarkRead", r -> {
            if (!isTeacher(r.me())) throw new Req.Fail(403, "Only staff mark records read");
            JsonObject record = row("contactRecords", "recordID", r.num("recordID"));
            if (record == null) throw new Req.Fail(404, "No such record");
            record.addProperty("isRead", true);
            return ok(contactRecord(record));
        });

        // access tokens for the web pages
        route("/api/getAccessToken", r -> ok(issueToken(n(r.me(), "userID"))));

        // booking
        route("/api/getBookingStatus", r -> {
            boolean manager = isTeacher(r.user("userID"));
            return ok(obj("canManage", manager, "pendingCount", manager ? rows("bookings").filter(b -> s(b, "status").equals("pendingApproval")).count() : 0));
        });
        route("/api/getBookingResourceTypes", r -> {
            r.me();
            return ok(list("bookingResourceTypes"));
        });
        route("/api/getBookingSemesters", r -> ok(semester(r)));
        route("/api/getBookingResources", r -> {
            int type = r.num("resourceTypeID");
            r.me();
            return ok(arr(rows("bookingResources").filter(x -> n(x, "resourceTypeID") == type)));
        });
        route("/api/getBookingPeriods", r -> {
            r.me();
            boolean weekend = LocalDate.parse(r.need("calendarDate")).getDayOfWeek().getValue() > 5;
            return ok(arr(rows("periods").filter(x -> !weekend).map(x -> obj("periodID", n(x, "periodID"), "periodName", s(x, "name")))));
        });
        route("/api/getBookableDates", r -> ok(arr(bookingDates(r).stream().map(d -> {
            int wanted = r.num("resourceID");
            JsonObject taken = wanted < 0 ? null : bookingsAt(r, d).filter(b -> n(b, "resourceID") == wanted).findFirst().orElse(null);
            return obj("calendarDate", d.toString(), "bookedBefore", taken != null, "bookedPerson", taken == null ? "" : s(user(n(taken, "userID")), "name"),
                    "availableResources", arr(freeResources(r, d)));
        }))));
        route("/api/submitBookingRequest", r -> {
            JsonObject u = r.user("userID");
            if (!can(u, "bookResources")) throw new Req.Fail(403, "Not allowed to book");
            String purpose = r.need("bookingPurpose");
            String[] times = bookingTimes(r);
            List<JsonObject> added = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(r.need("bookings")).getAsJsonArray()) {
                LocalDate d = LocalDate.parse(s(e.getAsJsonObject(), "calendarDate"));
                int resourceID = n(e.getAsJsonObject(), "resourceID");
                if (freeResources(r, d).noneMatch(x -> n(x, "resourceID") == resourceID)) return failure("Resource " + resourceID + " is not free on " + d);
                boolean approval = b(row("bookingResourceTypes", "resourceTypeID", r.num("resourceTypeID")), "needApproval");
                added.add(obj("bookingID", nextId("bookings", "bookingID") + added.size(), "userID", n(u, "userID"), "resourceID", resourceID, "calendarDate", d.toString(),
                        "startTime", times[0], "endTime", times[1], "bookingPurpose", purpose, "destination", r.str("destination"), "remarks", r.str("remarks"),
                        "status", approval ? "pendingApproval" : "approved"));
            }
            if (added.isEmpty()) throw new Req.Fail(400, "Missing bookings");
            added.forEach(list("bookings")::add);
            return ok(obj("resultCode", added.stream().anyMatch(x -> s(x, "status").equals("pendingApproval")) ? 1 : 0));
        });

        // emergency
        route("/api/getEmergencyOptions", r -> {
            r.user("userID");
            return ok(obj("floors", list("emergencyFloors"), "situations", list("emergencySituations")));
        });
        route("/api/getEmergencyLocations", r -> {
            int floor = r.num("floorID");
            r.me();
            return ok(arr(rows("emergencyLocations").filter(x -> n(x, "floorID") == floor)));
        });
        route("/api/sendEmergency", r -> {
            JsonObject u = r.user("userID");
            if (!can(u, "sendEmergency")) throw new Req.Fail(403, "Not allowed to send emergencies");
            int location = r.num("locationID"), situation = r.num("situationID");
            if (row("emergencyLocations", "locationID", location) == null || row("emergencySituations", "situationID", situation) == null)
                return failure("No such location or situation");
            list("emergencyRecords").add(obj("recordID", nextId("emergencyRecords", "recordID"), "userID", n(u, "userID"), "locationID", location,
                    "situationID", situation, "sentTime", now()));
            return ok(true);
        });

        // portfolio
        route("/api/getPortfolioConfig", r -> {
            JsonObject u = r.user("userID"), config = db.getAsJsonObject("portfolioConfig").deepCopy();
            config.addProperty("PendingCount", rows("portfolioRecords").filter(x -> s(x, "approvalStatus").equals("pendingApproval") && n(x, "approvalTeacherID") == n(u, "userID")).count());
            config.addProperty("ReIntegration", b(config, "ReIntegration") && can(u, "managePortfolio"));
            return ok(config);
        });
        route("/api/getPortfolioPages", r -> {
            r.me();
            return ok(list("portfolioPages"));
        });
        route("/api/getPortfolioYears", r -> {
            r.user("userID");
            return ok(list("portfolioYears"));
        });
        route("/api/getPortfolioYear", r -> {
            int id = r.id("userID"), year = r.num("startYear");
            return ok(obj("startYear", year, "sections", sections(), "activityTypes", list("portfolioActivityTypes"),
                    "records", arr(rows("portfolioRecords").filter(x -> n(x, "userID") == id && n(x, "startYear") == year))));
        });
        route("/api/getPortfolioCategories", r -> {
            r.me();
            return ok(list("portfolioCategories"));
        });
        route("/api/getPortfolioTeachers", r -> {
            r.me();
            return ok(obj("teachers", arr(rows("users").filter(this::isTeacher).map(t -> obj("teacherID", n(t, "userID"), "teacherName", s(t, "name")))),
                    "roles", list("portfolioRoles")));
        });
        route("/api/getPortfolioSections", r -> {
            r.user("userID");
            return ok(obj("sections", sections()));
        });
        route("/api/submitPortfolioRecord", r -> {
            JsonObject u = r.user("userID");
            if (!can(u, "applyPortfolio")) throw new Req.Fail(403, "Not allowed to apply");
            JsonObject section = row("portfolioSections", "sectionID", r.num("sectionID"));
            if (section == null) throw new Req.Fail(400, "No such section");
            if (row("portfolioYears", "startYear", r.num("startYear")) == null) return failure("No portfolio for the school year " + r.num("startYear"));
            JsonObject record = r.str("activityID") == null ? null : ownRecord(r, u);
            if (record == null) list("portfolioRecords").add(record = obj("activityID", nextId("portfolioRecords", "activityID"), "userID", n(u, "userID"), "activityType", 1));
            for (String key : List.of("activityName", "activityNameChi", "activityDescriptionChi", "organization", "prizeNameEng", "prizeNameChi", "location", "endDate"))
                record.addProperty(key, r.str(key));
            for (String key : List.of("sectionID", "startYear", "endYear", "roleID", "approvalTeacherID"))
                record.addProperty(key, r.str(key) == null ? 0 : r.num(key));
            record.add("serviceHours", r.str("serviceHours") == null ? JsonNull.INSTANCE : new JsonPrimitive(Double.parseDouble(r.str("serviceHours"))));
            record.add("categories", arr(r.params.getOrDefault("sLPCategories[]", List.of()).stream().map(c -> obj("categoryID", Integer.parseInt(c)))));
            record.add("attachments", arr(r.files.stream().filter(f -> f.name().equals("attachments[]")).map(f -> new JsonPrimitive(saveUpload(f)))));
            record.addProperty("approvalStatus", n(section, "needApproval") == 1 ? "pendingApproval" : "approved");
            return ok(arr(Stream.of(record)));
        });
        route("/api/deletePortfolioRecord", r -> {
            JsonObject record = ownRecord(r, r.user("userID"));
            list("portfolioRecords").remove(record);
            return ok(true);
        });

        // chat
        route("/api/getChatGroups", r -> {
            int id = r.id("userID");
            List<JsonObject> groups = rows("chatGroups").filter(g -> inGroup(g, id)).collect(Collectors.toList());
            return ok(obj("groups", arr(groups.stream().map(g -> obj("groupID", n(g, "groupID"), "groupName", s(g, "groupName"), "adminUserIDs", g.get("adminUserIDs")))),
                    "users", arr(groups.stream().flatMap(g -> StreamSupport.stream(g.getAsJsonArray("memberUserIDs").spliterator(), false)).map(JsonElement::getAsInt).distinct()
                            .map(this::user).map(m -> obj("userID", n(m, "userID"), "name", s(m, "name"), "isAdmin", b(m, "isAdmin"))))));
        });
        route("/api/getChatMessages", r -> {
            int id = r.id("userID");
            String group = r.str("groupID");
            return ok(arr(rows("chatMessages").filter(m -> inGroup(row("chatGroups", "groupID", n(m, "groupID")), id) && (group == null || s(m, "groupID").equals(group)))
                    .map(m -> chatMessage(m, id))));
        });
        route("/api/sendChatMessage", r -> {
            int id = r.id("userID"), group = r.num("groupID");
            if (!inGroup(row("chatGroups", "groupID", group), id)) throw new Req.Fail(403, "Not in this group");
            Req.Upload file = r.file("attachment");
            JsonObject m = obj("chatMessageID", nextId("chatMessages", "chatMessageID"), "groupID", group, "userID", id, "content", r.str("content"),
                    "attachmentName", file == null ? null : file.fileName(), "attachmentType", file == null ? null : file.type(),
                    "attachmentPath", file == null ? null : saveUpload(file), "lastUpdateTime", now(), "isDeleted", 0, "readUserIDs", arr(Stream.of(new JsonPrimitive(id))));
            list("chatMessages").add(m);
            JsonObject out = chatMessage(m, id);
            out.addProperty("localID", r.num("localID"));
            return ok(out);
        });
        route("/api/markChatMessagesRead", r -> {
            int id = r.id("userID");
            for (String messageID : r.params.getOrDefault("messageIDs[]", List.of())) {
                JsonObject m = row("chatMessages", "chatMessageID", messageID);
                if (m != null && inGroup(row("chatGroups", "groupID", n(m, "groupID")), id) && !m.getAsJsonArray("readUserIDs").contains(new JsonPrimitive(id)))
                    m.getAsJsonArray("readUserIDs").add(id);
            }
            return ok(true);
        });

        // files
        route("/uploads/", r -> {
            Body b = uploads.get(r.path);
            if (b == null) throw new Req.Fail(404, "No such file");
            return b;
        });
        route("/files/", r -> new Body("image/png", PNG));

        // update check (UpdateManager): the newest version, its store page and its installer's address
        route("/api/getAppVersion", r -> {
            JsonObject version = db.getAsJsonObject("appVersion").deepCopy();
            version.addProperty("downloadLink", baseUrl() + s(version, "downloadLink"));
            return ok(version);
        });

        // start, login, account, messages and chat screens
        route("/api/login", r -> {
            JsonObject u = login(r.need("username"), r.str("password"));
            if (u == null) throw new Req.Fail(403, "Incorrect username or password");
            return ok(u);
        });
        route("/api/resetPassword", r -> {
            JsonObject me = r.me(), u = r.user("userID");
            if (n(u, "userID") == n(me, "userID") || !b(row("userTypes", "typeID", n(me, "userTypeID")), "canResetPassword") || !r.need("newPassword").equals(r.str("confirmPassword"))
                    || r.str("newPassword").equals(encodePassword(""))) throw new Req.Fail(403, "Password not reset");
            u.addProperty("password", r.str("newPassword"));
            return ok(true);
        });
        route("/api/replyMessage", r -> {
            JsonObject me = r.me(), st = status(r.user("userID"), r.num("messageID")), m = row("messages", "messageID", n(st, "messageID"));
            String password = r.str("password");
            if (password != null && !password.isEmpty() && !s(me, "password").equals(password)) throw new Req.Fail(403, "Incorrect password");
            if (!s(m, "actualExpiryDate").isEmpty() && now().compareTo(s(m, "actualExpiryDate")) > 0 || !s(st, "replyTime").isEmpty() && !b(m, "modifyBeforeDeadline"))
                throw new Req.Fail(403, "Replies are closed");
            if (r.str("replyArray") == null) {
                for (int i = 1; i <= 5; i++) {
                    String type = s(m, i == 1 ? "replyType" : "reply" + i + "Type"), reply = r.str("reply" + i);
                    if (!type.isEmpty() && (reply == null || reply.isEmpty())) throw new Req.Fail(400, "Missing answer " + i);
                    st.addProperty(i == 1 ? "userReply" : "userReply" + i, reply == null ? "" : reply);
                }
            } else {
                JsonArray replies = JsonParser.parseString(r.str("replyArray")).getAsJsonArray();
                rows("messageReplies").filter(x -> n(x, "statusID") == n(st, "statusID")).collect(Collectors.toList()).forEach(list("messageReplies")::remove);
                for (JsonObject q : rows("messageQuestions").filter(q -> n(q, "messageID") == n(m, "messageID")).collect(Collectors.toList())) {
                    JsonObject reply = stream(replies).filter(x -> n(x, "questionID") == n(q, "questionID")).findFirst().orElse(null);
                    Req.Upload image = r.file("image[" + n(q, "questionID") + "]");
                    if (image == null && s(reply, "replyValue").isEmpty()) throw new Req.Fail(400, "Missing answer to question " + n(q, "questionNumber"));
                    list("messageReplies").add(obj("replyID", nextId("messageReplies", "replyID"), "statusID", n(st, "statusID"), "questionID", n(q, "questionID"),
                            "replyValue", s(reply, "replyValue"), "filePath", image == null ? null : saveUpload(image)));
                }
            }
            st.addProperty("replyTime", now());
            st.addProperty("lastUpdateTime", now());
            st.addProperty("isRead", true);
            return ok(message(st));
        });
        route("/api/getChatGroupMembers", r -> {
            JsonObject group = chatGroup(r.id("userID"), r.num("groupID"), false);
            return ok(arr(StreamSupport.stream(group.getAsJsonArray("memberUserIDs").spliterator(), false).map(JsonElement::getAsInt).map(this::user)
                    .map(u -> obj("userID", n(u, "userID"), "name", s(u, "name"), "isAdmin", group.getAsJsonArray("adminUserIDs").contains(new JsonPrimitive(n(u, "userID")))))));
        });
        route("/api/saveChatGroup", r -> {
            JsonObject me = r.user("userID");
            JsonObject group = r.str("groupID") == null ? null : chatGroup(n(me, "userID"), r.num("groupID"), true);
            if (group == null) {
                if (!b(db.getAsJsonObject("customer"), "allowCreateGroup") && !b(me, "isAdmin")) throw new Req.Fail(403, "Not allowed to create groups");
                list("chatGroups").add(group = obj("groupID", nextId("chatGroups", "groupID"), "adminUserIDs", arr(Stream.of(new JsonPrimitive(n(me, "userID"))))));
            }
            JsonArray members = arr(Stream.concat(Stream.of(String.valueOf(n(me, "userID"))), r.params.getOrDefault("memberUserIDs[]", List.of()).stream())
                    .map(Integer::parseInt).distinct().filter(id -> user(id) != null).map(JsonPrimitive::new));
            group.addProperty("groupName", r.need("groupName"));
            group.add("memberUserIDs", members);
            group.addProperty("lastUpdateTime", now());
            return ok(group);
        });

        // album photos (PhotosGridFragment)
        route("/api/getAlbumPhotos", r -> {
            boolean teacher = isTeacher(r.user("userID"));
            JsonObject album = row("albums", "albumID", r.num("albumID"));
            if (album == null || !teacher && n(album, "accessLevelID") != 1) throw new Req.Fail(403, "Not your album");
            return ok(arr(rows("albumPhotos").filter(p -> n(p, "albumID") == n(album, "albumID"))));
        });
    }

    /** The user's status row of a message (its copy of the message), or 403. */
    JsonObject status(JsonObject u, int messageID) {
        return rows("messageStatuses").filter(st -> n(st, "userID") == n(u, "userID") && n(st, "messageID") == messageID).findFirst()
                .orElseThrow(() -> new Req.Fail(403, "Not a recipient of message " + messageID));
    }

    /** A chat group the user belongs to (or, with admin, one the user manages), or 403. */
    JsonObject chatGroup(int userID, int groupID, boolean admin) {
        JsonObject group = row("chatGroups", "groupID", groupID);
        if (group == null || !group.getAsJsonArray(admin ? "adminUserIDs" : "memberUserIDs").contains(new JsonPrimitive(userID))) throw new Req.Fail(403, "Not your group");
        return group;
    }

    JsonObject semester(Req r) {
        r.me();
        return rows("bookingSemesters").filter(x -> s(x, "endDate").compareTo(LocalDate.now().toString()) >= 0).findFirst()
                .orElseThrow(() -> new Req.Fail(404, "No current semester"));
    }

    /** The dates a booking request asks for: one date, consecutive days, or repeating weekdays until a date or the semester's end. */
    List<LocalDate> bookingDates(Req r) {
        LocalDate start = LocalDate.parse(r.need("calendarDate"));
        if ("true".equals(r.str("isConsecutive")))
            return Stream.iterate(start, d -> d.plusDays(1)).limit(Math.max(1, r.num("consecutiveDays"))).collect(Collectors.toList());
        if (!"true".equals(r.str("isRecurring"))) return List.of(start);
        LocalDate until = LocalDate.parse("specificDate".equals(r.str("repeatUntil")) ? r.need("repeatEndDate") : s(semester(r), "endDate"));
        String days = r.str("weekDayTypes") == null ? "Mon,Tue,Wed,Thu,Fri" : r.str("weekDayTypes");
        return start.datesUntil(until.plusDays(1)).filter(d -> inCsv(days, d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.US)))
                .collect(Collectors.toList());
    }

    /** The request's start and end time, "HH:mm:ss": its own times, or its periods' times. */
    String[] bookingTimes(Req r) {
        if (r.num("timeType") == 2) return new String[] {r.need("startTime"), r.need("endTime")};
        return new String[] {s(row("periods", "periodID", r.num("startPeriodID")), "startTime"), s(row("periods", "periodID", r.num("endPeriodID")), "endTime")};
    }

    Stream<JsonObject> bookingsAt(Req r, LocalDate d) {
        String[] t = bookingTimes(r);
        return rows("bookings").filter(b -> s(b, "calendarDate").equals(d.toString()) && !s(b, "status").equals("rejected")
                && s(b, "startTime").compareTo(t[1]) < 0 && t[0].compareTo(s(b, "endTime")) < 0);
    }

    /** The resources of the request's type (or the one it names) that no booking holds at its time on that date. */
    Stream<JsonObject> freeResources(Req r, LocalDate d) {
        int type = r.num("resourceTypeID"), wanted = r.num("resourceID");
        List<Integer> taken = bookingsAt(r, d).map(b -> n(b, "resourceID")).collect(Collectors.toList());
        return rows("bookingResources").filter(x -> n(x, "resourceTypeID") == type && (wanted < 0 || n(x, "resourceID") == wanted) && !taken.contains(n(x, "resourceID")));
    }

    JsonArray sections() {
        return arr(rows("portfolioSections").sorted(Comparator.comparingInt(x -> n(x, "order"))));
    }

    /** The user's record named by activityID, while it is not approved. */
    JsonObject ownRecord(Req r, JsonObject u) {
        JsonObject record = row("portfolioRecords", "activityID", r.num("activityID"));
        if (record == null || n(record, "userID") != n(u, "userID")) throw new Req.Fail(403, "Not your record");
        if (s(record, "approvalStatus").equals("approved")) throw new Req.Fail(403, "An approved record cannot change");
        return record;
    }

    static boolean inGroup(JsonObject group, int userID) {
        return group != null && group.getAsJsonArray("memberUserIDs").contains(new JsonPrimitive(userID));
    }

    /** A chat message as one member sees it: "read" once that member read it, or wrote it. */
    static JsonObject chatMessage(JsonObject m, int viewer) {
        JsonObject out = m.deepCopy();
        boolean read = n(m, "userID") == viewer || out.remove("readUserIDs").getAsJsonArray().contains(new JsonPrimitive(viewer));
        out.remove("readUserIDs");
        out.addProperty("status", read ? "read" : "sent");
        return out;
    }

    JsonObject contactRecord(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.addProperty("relatedUser", s(user(n(c, "relatedUserID")), "name"));
        return out;
    }

    JsonObject courseMark(int mapID, int calendarID, int userID) {
        return rows("courseAttendances").filter(a -> n(a, "mapID") == mapID && n(a, "calendarID") == calendarID && n(a, "userID") == userID)
                .findFirst().orElse(null);
    }

    JsonObject teachersMap(Req r, int mapID) {
        JsonObject map = row("courseScheduleMaps", "mapID", mapID);
        if (map == null || n(map, "teacherUserID") != n(r.me(), "userID")) throw new Req.Fail(403, "Not your lesson");
        return map;
    }

    /** A message as one recipient sees it: the message's fields with that recipient's status, read and reply fields. */
    JsonObject message(JsonObject status) {
        JsonObject m = row("messages", "messageID", n(status, "messageID")).deepCopy();
        status.entrySet().forEach(e -> m.add(e.getKey(), e.getValue()));
        m.addProperty("recipientCount", rows("messageStatuses").filter(st -> n(st, "messageID") == n(status, "messageID")).count());
        m.addProperty("isCompleted", !s(status, "replyTime").isEmpty());
        m.addProperty("status", b(status, "isDraft") ? "draft" : "completed");
        return m;
    }

    /** One page (PAGE_SIZE, newest first) of a user's messages; "total" is the page count. Never fails with a status, so the sync never retries. */
    JsonObject messageList(Req r, boolean updatesOnly) {
        try {
            int id = r.id("userID");
            if (r.str("defaultUserID") != null && r.num("defaultUserID") != n(r.me(), "userID")) return failure("Not the signed-in user");
            String since = updatesOnly ? r.str("lastUpdateTime") : null, type = r.str("messageTypeID");
            List<JsonObject> all = rows("messageStatuses").filter(st -> n(st, "userID") == id).map(this::message)
                    .filter(m -> since == null || s(m, "lastUpdateTime").compareTo(since) > 0)
                    .filter(m -> type == null || s(m, "messageTypeID").equals(type))
                    .sorted(Comparator.comparing((JsonObject m) -> s(m, "sentTime")).reversed()).collect(Collectors.toList());
            // the updates come in one page: the app asks each next page with its newest stored time
            int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE), page = r.str("page") == null || updatesOnly ? -1 : r.num("page");
            JsonObject out = ok(arr(page < 0 ? all.stream() : all.stream().skip((long) page * PAGE_SIZE).limit(PAGE_SIZE)));
            out.addProperty("total", page < 0 ? 1 : pages);
            return out;
        } catch (RuntimeException e) {
            return failure(String.valueOf(e.getMessage()));
        }
    }
}
