// Part of the stand-in for the school's server (SchoolServer.java): the web pages the app's web screens load, as small HTML.
package schoolserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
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

        sv.route("/js/pdfjs-2.8/web/viewer.html", r -> html("PDF", "<p><a href=\"" + esc(r.need("file")) + "\">" + esc(r.need("file")) + "</a></p><embed width=\"100%\" height=\"600\" src=\""
                + esc(r.need("file")) + "\" type=\"application/pdf\">"));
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
}
