// Part of the stand-in for the school's server (SchoolServer.java): the web pages the app's web screens load, as small HTML.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import schoolserver.SchoolServer.Body;

import static java.nio.charset.StandardCharsets.UTF_8;
import static schoolserver.SchoolServer.inCsv;
import static schoolserver.SchoolServer.n;
import static schoolserver.SchoolServer.s;
import static schoolserver.SchoolServer.stream;

final class WebPages {
    private final SchoolServer sv;

    private WebPages(SchoolServer sv) {
        this.sv = sv;
    }

    static void add(SchoolServer sv) {
        WebPages p = new WebPages(sv);
        sv.route("/attendance/takeAttendanceClassesList", r -> p.groups(r, "class", "Take attendance: classes"));
        sv.route("/attendance/generalAttendance", r -> p.groups(r, "group", "Take attendance: groups"));
        sv.route("/attendance/userGroupAttendance", r -> p.groups(r, "userGroup", "Take attendance: user groups"));
        sv.route("/attendance/takeAttendance", p::takeAttendance);
        sv.route("/attendance/specialDay", r -> {
            p.teacher(r, "userID");
            return html("Special days", table(sv.rows("specialDays"), "date", "name"));
        });
        sv.route("/attendance/studentRecordsClassesList", r -> {
            p.teacher(r, "userID");
            return html("Student records", sv.rows("classes").filter(c -> n(c, "teacherUserID") == r.num("userID")).map(c -> "<h2>" + esc(s(c, "className")) + "</h2>"
                    + stream(sv.students(s(c, "studentUserIDs"))).map(st -> p.link(r, "/attendance/studentRecords?userID=" + r.num("userID") + "&studentUserID="
                    + n(st, "userID"), s(st, "classNumber") + " " + s(st, "name"))).collect(Collectors.joining("<br>"))).collect(Collectors.joining()));
        });
        sv.route("/attendance/studentRecords", r -> {
            r.user("userID");
            JsonObject student = r.user("studentUserID");
            return html("Attendance of " + s(student, "name"), table(p.named(sv.rows("attendanceRecords").filter(a -> n(a, "userID") == n(student, "userID"))),
                    "date", "periodTime", "group", "status"));
        });
        sv.route("/attendance/away", r -> {
            p.teacher(r, "userID");
            return html("Away records", table(p.named(sv.rows("attendanceRecords").filter(a -> s(a, "status").equals("away"))), "date", "student", "group"));
        });

        sv.route("/booking/myBookings", r -> {
            int id = r.id("userID");
            return html("My bookings", table(p.bookings(sv.rows("bookings").filter(b -> n(b, "userID") == id)),
                    "calendarDate", "startTime", "endTime", "resource", "bookingPurpose", "status"));
        });
        sv.route("/booking/manage", r -> {
            p.teacher(r, "userID");
            for (String action : new String[] {"approve", "reject"})
                if (r.str(action) != null) sv.row("bookings", "bookingID", r.num(action)).addProperty("status", action + "d");
            return html("Manage bookings", table(p.bookings(sv.rows("bookings")), "bookingID", "calendarDate", "resource", "user", "bookingPurpose", "status")
                    + sv.rows("bookings").filter(b -> s(b, "status").equals("pendingApproval")).map(b -> "<p>#" + n(b, "bookingID") + " " + Stream.of("approve", "reject")
                    .map(a -> p.link(r, "/booking/manage?userID=" + r.num("userID") + "&" + a + "=" + n(b, "bookingID"), a)).collect(Collectors.joining(" ")) + "</p>")
                    .collect(Collectors.joining()));
        });

        sv.route("/emergency/sentRecords", r -> {
            int id = r.id("userID");
            return html("Sent emergencies", table(p.emergencies(sv.rows("emergencyRecords").filter(e -> n(e, "userID") == id)), "sentTime", "location", "situation", "acknowledged"));
        });
        sv.route("/emergency/acknowledgedRecords", r -> {
            int id = r.id("userID");
            return html("Acknowledged emergencies", table(p.emergencies(sv.rows("emergencyRecords").filter(e -> inCsv(s(e, "acknowledgedUserIDs"), id))),
                    "sentTime", "location", "situation", "sender"));
        });
        sv.route("/emergency/view", r -> {
            String me = s(r.me(), "userID");
            JsonObject record = sv.row("emergencyRecords", "recordID", r.num("recordID"));
            if (record == null) throw new Req.Fail(404, "No such emergency");
            if (!inCsv(s(record, "acknowledgedUserIDs"), me))
                record.addProperty("acknowledgedUserIDs", (s(record, "acknowledgedUserIDs") + "," + me).replaceAll("^,", ""));
            return html("Emergency", table(p.emergencies(Stream.of(record)), "situation", "location", "sentTime", "sender"));
        });

        sv.route("/schedule/viewSubstitution/", r -> {
            r.me();
            JsonObject sub = sv.row("substitutions", "substituteScheduleID", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (sub == null) throw new Req.Fail(404, "No such substitution");
            return html("Substitution", table(Stream.of(sub), "date", "periodName", "className", "subject", "absentTeacher"));
        });
        sv.route("/schedule/mySubstitutions", r -> {
            int id = r.id("userID");
            return html("My substitutions", table(sv.rows("substitutions").filter(x -> n(x, "teacherUserID") == id), "date", "periodName", "className", "subject", "absentTeacher"));
        });

        sv.route("/payment/history", r -> {
            JsonObject u = r.user("userID");
            double due = sv.rows("payments").filter(x -> n(x, "userID") == n(u, "userID") && s(x, "status").equals("unpaid"))
                    .mapToDouble(x -> Double.parseDouble(s(x, "amount"))).sum();
            return html("Payments of " + s(u, "name"), "<p>Outstanding: $" + String.format("%.2f", due) + "</p>"
                    + table(sv.rows("payments").filter(x -> n(x, "userID") == n(u, "userID")), "date", "item", "amount", "status"));
        });
        sv.route("/payment/class", r -> {
            p.teacher(r, "userID");
            return html("Class payments", table(p.named(sv.rows("payments").filter(x -> sv.rows("classes")
                    .anyMatch(c -> n(c, "teacherUserID") == r.num("userID") && inCsv(s(c, "studentUserIDs"), n(x, "userID"))))), "student", "item", "amount", "status"));
        });

        sv.route("/portfolio/description", r -> p.selfAccount(r, "description", "Self account"));
        sv.route("/portfolio/descriptionEng", r -> p.selfAccount(r, "descriptionEng", "Self account (English)"));
        sv.route("/portfolio/reorderReportSections", r -> {
            r.user("defaultUserID");
            r.user("userID");
            if (r.str("order") != null) {
                String[] ids = r.str("order").split(",");
                for (int i = 0; i < ids.length; i++) sv.row("portfolioSections", "sectionID", ids[i].trim()).addProperty("order", i + 1);
            }
            return html("Report section order", table(sv.rows("portfolioSections").sorted(Comparator.comparingInt(x -> n(x, "order"))), "order", "sectionID", "sectionName")
                    + "<form method=\"get\"><input type=\"hidden\" name=\"defaultUserID\" value=\"" + r.num("defaultUserID") + "\"><input type=\"hidden\" name=\"userID\" value=\""
                    + r.num("userID") + "\"><input type=\"hidden\" name=\"access_token\" value=\"" + esc(r.token) + "\"><input name=\"order\"><button>Save order</button></form>");
        });

        // Unlike the PDF.js viewer, which reads the file parameter and draws that PDF itself with
        // its own toolbar, this stub page only links to the file and embeds it for the browser to
        // show.
        sv.route("/js/pdfjs-2.8/web/viewer.html", r -> html("PDF", "<p><a href=\"" + esc(r.need("file")) + "\">" + esc(r.need("file")) + "</a></p><embed width=\"100%\" height=\"600\" src=\""
                + esc(r.need("file")) + "\" type=\"application/pdf\">"));

        // start, login, account, messages and chat screens
        sv.route("/customers/select", r -> html("Schools", (sv.db.has("customers") ? sv.rows("customers") : Stream.of(sv.db.getAsJsonObject("customer")))
                .map(c -> "<p><a href=\"?serverURL=" + esc(s(c, "serverURL").isEmpty() ? sv.baseUrl() : s(c, "serverURL")) + "\">" + esc(s(c, "name")) + "</a></p>")
                .collect(Collectors.joining())));
        sv.route("/pages/", r -> {
            JsonObject page = sv.row("pages", "pageID", r.path.substring(r.path.lastIndexOf('/') + 1));
            if (page == null) throw new Req.Fail(404, "No such page");
            return html(s(page, "pageTitle"), s(page, "content"));
        });
        sv.route("/message/results", r -> html("Results", table(p.statuses(r).map(st -> with(st, "name", s(sv.user(n(st, "userID")), "name"), "answers",
                Stream.of("userReply", "userReply2", "userReply3", "userReply4", "userReply5").map(k -> s(st, k)).filter(a -> !a.isEmpty()).collect(Collectors.joining("; "))
                + sv.rows("messageReplies").filter(x -> n(x, "statusID") == n(st, "statusID")).map(x -> s(x, "replyValue")).collect(Collectors.joining("; ")))),
                "name", "replyTime", "answers")));
        sv.route("/message/nonReplies", r -> html("Not replied", table(p.statuses(r).filter(st -> s(st, "replyTime").isEmpty())
                .map(st -> with(st, "name", s(sv.user(n(st, "userID")), "name"))), "name")));
        sv.route("/message/statistics", r -> {
            List<Integer> statusIDs = p.statuses(r).map(st -> n(st, "statusID")).collect(Collectors.toList());
            return html("Statistics", sv.rows("messageQuestions").filter(q -> n(q, "messageID") == r.num("messageID")).map(q -> "<h2>" + esc(s(q, "questionTitle").replaceAll("<[^>]*>", "")) + "</h2>"
                    + table(sv.rows("messageReplies").filter(x -> n(x, "questionID") == n(q, "questionID") && statusIDs.contains(n(x, "statusID")))
                    .flatMap(x -> Stream.of(s(x, "replyValue").split("--;;--"))).collect(Collectors.groupingBy(a -> a, TreeMap::new, Collectors.counting()))
                    .entrySet().stream().map(e -> SchoolServer.obj("answer", e.getKey(), "count", e.getValue())), "answer", "count")).collect(Collectors.joining()));
        });
        sv.route("/message/paymentRecords", r -> {
            p.statuses(r);
            return html("Payment records", table(p.named(sv.rows("payments").filter(x -> n(x, "messageID") == r.num("messageID"))), "student", "item", "amount", "date", "status"));
        });
        sv.route("/message/payment", r -> {
            JsonObject u = r.user("userID"), st = sv.status(u, r.num("messageID"));
            List<JsonObject> items = sv.rows("messageReplies").filter(x -> n(x, "statusID") == n(st, "statusID")).flatMap(x -> {
                JsonObject prices = sv.row("messageQuestions", "questionID", n(x, "questionID")).getAsJsonObject("paymentItems");
                return Stream.of(s(x, "replyValue").split("--;;--")).filter(a -> prices != null && prices.has(a))
                        .map(a -> SchoolServer.obj("item", a, "amount", prices.get(a).getAsDouble()));
            }).collect(Collectors.toList());
            boolean paid = sv.rows("payments").anyMatch(x -> n(x, "messageID") == n(st, "messageID") && n(x, "userID") == n(u, "userID"));
            if (!paid && r.method.equals("POST")) {
                for (JsonObject item : items) sv.list("payments").add(with(item, "paymentID", String.valueOf(sv.nextId("payments", "paymentID")), "userID", s(u, "userID"),
                        "messageID", s(st, "messageID"), "date", LocalDate.now().toString(), "status", "paid"));
                paid = true;
            }
            return html("Payment", table(items.stream(), "item", "amount") + "<p>Total: $" + items.stream().mapToDouble(i -> Double.parseDouble(s(i, "amount"))).sum() + "</p>"
                    + (paid ? "<p>Paid.</p>" : "<form method=\"post\"><button>Pay</button></form>"));
        });
        sv.route("/message/send", r -> {
            JsonObject me = r.user("userID");
            if (!sv.can(me, "sendMessage")) throw new Req.Fail(403, "Not allowed to send messages");
            String sent = "";
            if (r.method.equals("POST")) {
                int messageID = sv.nextId("messages", "messageID");
                sv.list("messages").add(SchoolServer.obj("messageID", messageID, "messageTypeID", r.num("messageTypeID"), "title", r.need("title"),
                        "content", "<p>" + esc(r.need("content")) + "</p>", "senderName", s(me, "name"), "referenceNumber", "M-" + messageID, "sentTime", SchoolServer.now()));
                for (String id : r.params.getOrDefault("userIDs", List.of()))
                    sv.list("messageStatuses").add(SchoolServer.obj("statusID", sv.nextId("messageStatuses", "statusID"), "messageID", messageID, "userID", Integer.parseInt(id),
                            "lastUpdateTime", SchoolServer.now()));
                sent = "<p>Sent.</p>";
            }
            return html("Send a message", sent + "<form method=\"post\"><p><select name=\"messageTypeID\">" + sv.rows("messageTypes").map(t -> "<option value=\""
                    + n(t, "messageTypeID") + "\">" + esc(s(t, "name")) + "</option>").collect(Collectors.joining()) + "</select></p><p><input name=\"title\"></p><p><textarea name=\"content\"></textarea></p>"
                    + sv.rows("users").filter(u -> !SchoolServer.b(u, "isGuest") && n(u, "userID") != n(me, "userID")).map(u -> "<p><label><input type=\"checkbox\" name=\"userIDs\" value=\""
                    + n(u, "userID") + "\">" + esc(s(u, "name")) + "</label></p>").collect(Collectors.joining()) + "<button>Send</button></form>");
        });
        sv.route("/groupMessage/list", r -> {
            r.user("userID").addProperty("newGroupMessage", 0);
            return html("Announcements", table(sv.rows("groupMessages").sorted(Comparator.comparing((JsonObject g) -> s(g, "sentTime")).reversed()), "sentTime", "title", "content"));
        });

        // the pages of the module screens (activities, ECA, homework, leave, stamps, ...)
        p.moduleScreens();
    }

    /** The recipients' status rows of a message, for a user whose type may view its status. */
    private Stream<JsonObject> statuses(Req r) {
        JsonObject m = sv.row("messages", "messageID", r.num("messageID")), me = r.user("userID");
        if (m == null || !sv.row("userTypes", "typeID", n(me, "userTypeID")).getAsJsonArray("viewStatusMessageTypes").contains(new JsonPrimitive(n(m, "messageTypeID"))))
            throw new Req.Fail(403, "Not allowed to view this message's status");
        return sv.rows("messageStatuses").filter(st -> n(st, "messageID") == n(m, "messageID"));
    }

    private Object groups(Req r, String type, String title) {
        teacher(r, "userID");
        return html(title, sv.rows("attendanceGroups").filter(g -> s(g, "groupType").equals(type)).map(g -> link(r, "/attendance/takeAttendance?userID=" + r.num("userID")
                + "&groupID=" + n(g, "groupID") + "&date=" + LocalDate.now() + "&periodTime=", s(g, "groupName"))).collect(Collectors.joining("<br>")));
    }

    /** The attendance form of one group on one date and period; a POST stores status[<userID>] values. */
    private Object takeAttendance(Req r) {
        teacher(r, "userID");
        JsonObject group = sv.row("attendanceGroups", "groupID", r.num("groupID"));
        if (group == null) throw new Req.Fail(404, "No such group");
        String date = r.need("date"), period = String.valueOf(r.str("periodTime"));
        StringBuilder form = new StringBuilder(r.method.equals("POST") ? "<p>Saved.</p>" : "").append("<p>").append(esc(date + " " + period)).append("</p><form method=\"post\">");
        stream(sv.students(s(group, "studentUserIDs"))).forEach(st -> {
            JsonObject record = sv.rows("attendanceRecords").filter(a -> n(a, "userID") == n(st, "userID") && n(a, "groupID") == n(group, "groupID")
                    && s(a, "date").equals(date) && s(a, "periodTime").equals(period)).findFirst().orElse(null);
            String posted = r.str("status[" + n(st, "userID") + "]");
            if (posted != null && r.method.equals("POST")) {
                if (record == null) sv.list("attendanceRecords").add(record = SchoolServer.obj("userID", n(st, "userID"), "groupID", n(group, "groupID"), "date", date, "periodTime", period));
                record.addProperty("status", posted);
            }
            form.append("<p>").append(esc(s(st, "name"))).append(" <select name=\"status[").append(n(st, "userID")).append("]\">");
            for (String status : new String[] {"present", "late", "absent", "away"})
                form.append("<option").append(status.equals(s(record, "status")) ? " selected" : "").append('>').append(status).append("</option>");
            form.append("</select></p>");
        });
        return html("Take attendance: " + s(group, "groupName"), form.append("<button>Save</button></form>").toString());
    }

    private Object selfAccount(Req r, String key, String title) {
        r.user("userID");
        JsonObject student = r.user("studentUserID");
        return html(title + ": " + s(student, "name"), "<p>" + esc(s(sv.row("selfAccounts", "userID", n(student, "userID")), key)) + "</p>");
    }

    private void teacher(Req r, String key) {
        if (!sv.isTeacher(r.user(key))) throw new Req.Fail(403, "Teachers only");
    }

    private Stream<JsonObject> named(Stream<JsonObject> rows) {
        return rows.map(a -> with(a, "student", s(sv.user(n(a, "userID")), "name"), "group", s(sv.row("attendanceGroups", "groupID", n(a, "groupID")), "groupName")));
    }

    private Stream<JsonObject> bookings(Stream<JsonObject> rows) {
        return rows.map(b -> with(b, "resource", s(sv.row("bookingResources", "resourceID", n(b, "resourceID")), "resourceName"), "user", s(sv.user(n(b, "userID")), "name")));
    }

    private Stream<JsonObject> emergencies(Stream<JsonObject> rows) {
        return rows.map(e -> with(e, "location", s(sv.row("emergencyLocations", "locationID", n(e, "locationID")), "locationName"),
                "situation", s(sv.row("emergencySituations", "situationID", n(e, "situationID")), "situationName"), "sender", s(sv.user(n(e, "userID")), "name"),
                "acknowledged", String.valueOf(s(e, "acknowledgedUserIDs").isEmpty() ? 0 : s(e, "acknowledgedUserIDs").split(",").length)));
    }

    private static JsonObject with(JsonObject row, String... keysAndValues) {
        JsonObject out = row.deepCopy();
        for (int i = 0; i < keysAndValues.length; i += 2) out.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    private String link(Req r, String url, String text) {
        return "<a href=\"" + esc(url + (url.contains("?") ? "&" : "?") + "access_token=" + r.token) + "\">" + esc(text) + "</a>";
    }

    static Body html(String title, String body) {
        return new Body("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>").getBytes(UTF_8));
    }

    static String table(Stream<JsonObject> rows, String... keys) {
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr>");
        for (String k : keys) b.append("<th>").append(esc(k)).append("</th>");
        b.append("</tr>");
        int before = b.length();
        rows.forEach(row -> {
            b.append("<tr>");
            for (String k : keys) b.append("<td>").append(esc(s(row, k))).append("</td>");
            b.append("</tr>");
        });
        return b.length() == before ? "<p>No records.</p>" : b.append("</table>").toString();
    }

    static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- the module screens: activities, comments, ECA, homework, leave, parenting, SPE, stickers, teacher leave,
    // custom menu and grid pages, booking timetable/form/pages, portfolio logbooks/approval/pages, stamps ----

    private void moduleScreens() {
        sv.route("/activity/main", r -> {
            String id = String.valueOf(r.id("userID"));
            if (r.str("enrol") != null) {
                JsonObject a = sv.row("activities", "activityID", r.num("enrol"));
                List<String> ids = csv(s(a, "enrolledUserIDs"));
                if (!ids.remove(id) && ids.size() < n(a, "quota")) ids.add(id);
                a.addProperty("enrolledUserIDs", String.join(",", ids));
            }
            return html("Activities", sv.rows("activities").map(a -> {
                List<String> ids = csv(s(a, "enrolledUserIDs"));
                String action = ids.contains(id) ? "Withdraw" : ids.size() < n(a, "quota") ? "Enrol" : null;
                return "<p>" + esc(s(a, "date") + " " + s(a, "name") + " (" + ids.size() + "/" + n(a, "quota") + ") ")
                        + (action == null ? "Full" : link(r, "/activity/main?userID=" + id + "&enrol=" + n(a, "activityID"), action)) + "</p>";
            }).collect(Collectors.joining()));
        });
        sv.route("/contact/userComments", r -> {
            int id = r.id("userID");
            if (r.method.equals("POST"))
                sv.list("userComments").add(SchoolServer.obj("commentID", sv.nextId("userComments", "commentID"), "userID", id, "time", SchoolServer.now(), "comment", r.need("comment"), "reply", ""));
            return html("Comments", table(sv.rows("userComments").filter(c -> n(c, "userID") == id), "time", "comment", "reply")
                    + form("<p><textarea name=\"comment\"></textarea></p>", "Send"));
        });
        sv.route("/eca/main", r -> {
            teacher(r, "userID");
            if (r.method.equals("POST")) {
                JsonObject g = sv.row("ecaGroups", "groupID", r.num("groupID"));
                List<String> ids = csv(s(g, "studentUserIDs"));
                String student = String.valueOf(r.id("studentUserID"));
                if (!ids.contains(student)) ids.add(student);
                g.addProperty("studentUserIDs", String.join(",", ids));
            }
            return html("ECA", sv.rows("ecaGroups").map(g -> "<h2>" + esc(s(g, "name")) + "</h2>" + table(stream(sv.students(s(g, "studentUserIDs"))), "className", "classNumber", "name"))
                    .collect(Collectors.joining()) + form(select("groupID", sv.rows("ecaGroups"), "groupID", "name") + select("studentUserID", students(), "userID", "name"), "Add member"));
        });
        sv.route("/homework/main", r -> {
            JsonObject me = r.user("userID");
            if (sv.isTeacher(me)) {
                if (r.method.equals("POST"))
                    sv.list("homework").add(SchoolServer.obj("homeworkID", sv.nextId("homework", "homeworkID"), "className", r.need("className"), "subject", r.need("subject"),
                            "title", r.need("title"), "dueDate", r.need("dueDate"), "submittedUserIDs", ""));
                return html("Homework", table(sv.rows("homework").map(h -> with(h, "submitted", String.valueOf(csv(s(h, "submittedUserIDs")).size()))),
                        "className", "subject", "title", "dueDate", "submitted") + form(input("className", "Class") + input("subject", "Subject") + input("title", "Title")
                        + input("dueDate", "Due date (yyyy-mm-dd)"), "Set homework"));
            }
            if (r.str("submit") != null) {
                JsonObject h = sv.row("homework", "homeworkID", r.num("submit"));
                List<String> ids = csv(s(h, "submittedUserIDs"));
                ids.add(String.valueOf(r.id("studentUserID")));
                h.addProperty("submittedUserIDs", String.join(",", ids));
            }
            return html("Homework", children(me).stream().map(st -> "<h2>" + esc(s(st, "name")) + "</h2>" + sv.rows("homework").filter(h -> s(h, "className").equals(s(st, "className")))
                    .map(h -> "<p>" + esc(s(h, "dueDate") + " " + s(h, "subject") + ": " + s(h, "title")) + " " + (inCsv(s(h, "submittedUserIDs"), n(st, "userID")) ? "Submitted"
                            : link(r, "/homework/main?userID=" + n(me, "userID") + "&studentUserID=" + n(st, "userID") + "&submit=" + n(h, "homeworkID"), "Submit")) + "</p>")
                    .collect(Collectors.joining())).collect(Collectors.joining()));
        });
        sv.route("/leave/main", r -> {
            JsonObject me = r.user("userID");
            List<JsonObject> kids = children(me);
            if (r.method.equals("POST"))
                sv.list("leaveApplications").add(SchoolServer.obj("leaveID", sv.nextId("leaveApplications", "leaveID"), "userID", r.id("studentUserID"), "appliedBy", n(me, "userID"),
                        "date", r.need("date"), "reason", r.need("reason"), "status", "pendingApproval"));
            return html("Leave applications", table(sv.rows("leaveApplications").filter(l -> kids.stream().anyMatch(k -> n(k, "userID") == n(l, "userID")))
                    .map(l -> with(l, "student", s(sv.user(n(l, "userID")), "name"))), "date", "student", "reason", "status")
                    + form(select("studentUserID", kids.stream(), "userID", "name") + input("date", "Date (yyyy-mm-dd)") + input("reason", "Reason"), "Apply"));
        });
        sv.route("/parenting/main", r -> {
            r.user("userID");
            return html("Parenting", sv.rows("parentingArticles").map(a -> "<h2>" + esc(s(a, "title")) + "</h2><p>" + esc(s(a, "date")) + "</p><p>" + esc(s(a, "content")) + "</p>")
                    .collect(Collectors.joining()));
        });
        sv.route("/spe/main", r -> {
            teacher(r, "userID");
            if (r.method.equals("POST"))
                sv.list("evaluations").add(SchoolServer.obj("userID", r.id("studentUserID"), "teacherUserID", r.num("userID"), "score", r.need("score"),
                        "comment", String.valueOf(r.str("comment")), "time", SchoolServer.now()));
            return html("Student evaluation", table(sv.rows("evaluations").map(e -> with(e, "student", s(sv.user(n(e, "userID")), "name"))), "time", "student", "score", "comment")
                    + form(select("studentUserID", students(), "userID", "name") + input("score", "Grade") + input("comment", "Comment"), "Save"));
        });
        sv.route("/sticker/main", r -> {
            r.user("userID");
            return html("Stickers", table(sv.rows("stickerPacks"), "name", "stickers"));
        });
        sv.route("/teacherLeave/main", r -> {
            teacher(r, "userID");
            int id = r.num("userID");
            if (r.method.equals("POST"))
                sv.list("teacherLeaves").add(SchoolServer.obj("leaveID", sv.nextId("teacherLeaves", "leaveID"), "userID", id, "date", r.need("date"), "reason", r.need("reason"),
                        "status", "pendingApproval"));
            return html("Teacher leave", table(sv.rows("teacherLeaves").filter(l -> n(l, "userID") == id), "date", "reason", "status")
                    + form(input("date", "Date (yyyy-mm-dd)") + input("reason", "Reason"), "Apply"));
        });
        sv.route("/app/customMenuPage", r -> {
            r.user("userID");
            JsonObject page = sv.row("customMenuPages", "pageID", r.num("pageID"));
            if (page == null) throw new Req.Fail(404, "No such page");
            return html(s(page, "pageTitle"), s(page, "content"));
        });
        sv.route("/app/notices", r -> {
            int id = r.id("userID");
            for (Iterator<JsonElement> it = sv.list("webViewNotifications").iterator(); it.hasNext(); ) {
                JsonObject x = it.next().getAsJsonObject();
                if (n(x, "userID") == id && s(x, "path").equals("/app/notices")) it.remove();
            }
            return html("School notices", table(sv.rows("notices"), "date", "title", "content"));
        });

        sv.route("/booking/timetable", r -> {
            r.user("userID");
            return html("Booking timetable", table(bookings(sv.rows("bookings").sorted(Comparator.comparing(b -> s(b, "calendarDate") + s(b, "startTime")))),
                    "calendarDate", "startTime", "endTime", "resource", "user", "status"));
        });
        sv.route("/booking/newForm", r -> {
            int id = r.id("userID");
            String done = "";
            if (r.method.equals("POST")) {
                List<String> ids = r.params.getOrDefault("resourceID", List.of());
                for (String resource : ids)
                    sv.list("bookings").add(SchoolServer.obj("bookingID", sv.nextId("bookings", "bookingID"), "userID", id, "resourceID", Integer.parseInt(resource),
                            "calendarDate", r.need("calendarDate"), "startTime", r.need("startTime"), "endTime", r.need("endTime"), "bookingPurpose", r.need("bookingPurpose"),
                            "status", "pendingApproval"));
                done = "<p>" + ids.size() + " booking(s) requested.</p>";
            }
            return html("New booking", done + form(sv.rows("bookingResources").map(b -> "<p><label><input type=\"checkbox\" name=\"resourceID\" value=\"" + n(b, "resourceID")
                    + "\"> " + esc(s(b, "resourceName")) + "</label></p>").collect(Collectors.joining()) + input("calendarDate", "Date (yyyy-mm-dd)")
                    + input("startTime", "Start (hh:mm:ss)") + input("endTime", "End (hh:mm:ss)") + input("bookingPurpose", "Purpose"), "Book"));
        });
        for (String module : new String[] {"booking", "portfolio"})
            sv.route("/" + module + "/page", r -> {
                r.me();
                JsonObject page = sv.rows("modulePages").filter(x -> s(x, "module").equals(module) && n(x, "pageID") == r.num("pageID")).findFirst()
                        .orElseThrow(() -> new Req.Fail(404, "No such page"));
                return html(s(page, "pageTitle"), s(page, "content"));
            });

        sv.route("/portfolio/learningLogbook", r -> html("Learning logbook", children(r.user("userID")).stream()
                .map(st -> "<h2>" + esc(s(st, "name")) + "</h2>" + logbook(st)).collect(Collectors.joining())));
        sv.route("/portfolio/teacherLearningLogbook", r -> {
            teacher(r, "userID");
            return html("Students' learning logbooks", sv.rows("classes").filter(c -> n(c, "teacherUserID") == r.num("userID")).flatMap(c -> stream(sv.students(s(c, "studentUserIDs"))))
                    .map(st -> "<h2>" + esc(s(st, "className") + " " + s(st, "name")) + "</h2>" + logbook(st)).collect(Collectors.joining()));
        });
        sv.route("/portfolio/approval", r -> {
            teacher(r, "userID");
            for (String action : new String[] {"approve", "reject"})
                if (r.str(action) != null) sv.row("portfolioRecords", "activityID", r.num(action)).addProperty("approvalStatus", action + "d");
            String pending = sv.rows("portfolioRecords").filter(x -> s(x, "approvalStatus").equals("pendingApproval") && n(x, "approvalTeacherID") == r.num("userID"))
                    .map(x -> "<p>" + esc(s(sv.user(n(x, "userID")), "name") + ": " + s(x, "activityName")) + " " + Stream.of("approve", "reject")
                            .map(a -> link(r, "/portfolio/approval?userID=" + r.num("userID") + "&" + a + "=" + n(x, "activityID"), a)).collect(Collectors.joining(" ")) + "</p>")
                    .collect(Collectors.joining());
            return html("Approve student records", pending.isEmpty() ? "<p>No records.</p>" : pending);
        });

        sv.route("/stamp/records", r -> {
            JsonObject student = r.user("userID");
            return html("Stamps of " + s(student, "name"), "<p>Balance: " + balance(student) + "</p>"
                    + table(sv.rows("stamps").filter(x -> n(x, "userID") == n(student, "userID")), "date", "stamps", "reason"));
        });
        sv.route("/stamp/searchStudents", r -> {
            teacher(r, "userID");
            String q = r.str("q") == null ? "" : r.str("q");
            return html("Students' stamp records", "<form method=\"get\"><input type=\"hidden\" name=\"userID\" value=\"" + r.num("userID") + "\"><input type=\"hidden\" "
                    + "name=\"access_token\" value=\"" + esc(r.token) + "\"><input name=\"q\" value=\"" + esc(q) + "\"><button>Search</button></form>"
                    + students().filter(st -> s(st, "name").toLowerCase().contains(q.toLowerCase()))
                    .map(st -> link(r, "/stamp/records?userID=" + n(st, "userID"), s(st, "className") + " " + s(st, "name")) + " (" + balance(st) + ")").collect(Collectors.joining("<br>")));
        });
        sv.route("/stamp/createStamps", r -> {
            teacher(r, "userID");
            String done = "";
            if (r.method.equals("POST")) {
                JsonObject student = r.user("studentUserID");
                if (r.num("stamps") <= 0) throw new Req.Fail(400, "Give at least one stamp");
                sv.list("stamps").add(SchoolServer.obj("stampID", sv.nextId("stamps", "stampID"), "userID", n(student, "userID"), "date", LocalDate.now().toString(),
                        "stamps", r.num("stamps"), "reason", r.need("reason"), "teacherUserID", r.num("userID")));
                done = "<p>" + esc(s(student, "name")) + " now has " + balance(student) + " stamps.</p>";
            }
            return html("Give stamps", done + form(select("studentUserID", students(), "userID", "name") + input("stamps", "Stamps") + input("reason", "Reason"), "Give"));
        });
        sv.route("/stamp/exchangeStamps", r -> {
            teacher(r, "userID");
            String done = "";
            if (r.method.equals("POST")) {
                JsonObject student = r.user("studentUserID"), reward = sv.row("stampRewards", "rewardID", r.num("rewardID"));
                if (balance(student) < n(reward, "stamps")) done = "<p>Not enough stamps.</p>";
                else {
                    sv.list("stamps").add(SchoolServer.obj("stampID", sv.nextId("stamps", "stampID"), "userID", n(student, "userID"), "date", LocalDate.now().toString(),
                            "stamps", -n(reward, "stamps"), "reason", "Exchanged: " + s(reward, "name"), "teacherUserID", r.num("userID")));
                    done = "<p>" + esc(s(student, "name")) + " exchanged " + esc(s(reward, "name")) + ".</p>";
                }
            }
            return html("Exchange rewards", done + table(sv.rows("stampRewards"), "name", "stamps")
                    + form(select("studentUserID", students(), "userID", "name") + select("rewardID", sv.rows("stampRewards"), "rewardID", "name"), "Exchange"));
        });
    }

    private Stream<JsonObject> students() {
        return sv.rows("users").filter(u -> sv.typeName(u).equals("Student"));
    }

    /** The students a user may see for: the user when a student, and the related users. */
    private List<JsonObject> children(JsonObject me) {
        List<JsonObject> kids = new ArrayList<>();
        if (sv.typeName(me).equals("Student")) kids.add(me);
        for (String id : csv(s(me, "relatedUserIDs"))) kids.add(sv.user(Integer.parseInt(id)));
        return kids;
    }

    private int balance(JsonObject student) {
        return sv.rows("stamps").filter(x -> n(x, "userID") == n(student, "userID")).mapToInt(x -> n(x, "stamps")).sum();
    }

    private String logbook(JsonObject student) {
        return table(sv.rows("portfolioRecords").filter(x -> n(x, "userID") == n(student, "userID")), "endDate", "activityName", "organization", "serviceHours", "approvalStatus");
    }

    private static List<String> csv(String value) {
        return Arrays.stream(value.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
    }

    /** A form that posts back to the page's own address, which carries the token and the user. */
    private static String form(String fields, String button) {
        return "<form method=\"post\">" + fields + "<button>" + esc(button) + "</button></form>";
    }

    private static String input(String name, String label) {
        return "<p>" + esc(label) + " <input name=\"" + name + "\"></p>";
    }

    private static String select(String name, Stream<JsonObject> rows, String valueKey, String textKey) {
        return "<p><select name=\"" + name + "\">" + rows.map(x -> "<option value=\"" + esc(s(x, valueKey)) + "\">" + esc(s(x, textKey)) + "</option>")
                .collect(Collectors.joining()) + "</select></p>";
    }
}
