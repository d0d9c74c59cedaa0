// Part of the stand-in for the school's server (SchoolServer.java): one request, its parameters, files and session.
package schoolserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Req {
    record Upload(String name, String fileName, String type, byte[] bytes) {}

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    final SchoolServer server;
    final String method, path, body, token;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Upload> files = new ArrayList<>();

    Req(SchoolServer server, HttpExchange ex) throws IOException {
        this.server = server;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        body = new String(bytes, UTF_8);
        if (type.startsWith("multipart/")) multipart(new String(bytes, ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        else if (type.startsWith("application/x-www-form-urlencoded")) form(body);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : str("access_token");
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private void multipart(String all, String boundary) {
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attr(head, "\\bname"), file = attr(head, "filename");
            if (name == null) continue;
            if (file == null) add(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            else files.add(new Upload(name, file, head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim(), content.getBytes(ISO_8859_1)));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(ISO_8859_1), UTF_8) : null;
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    String str(String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    String need(String key) {
        String value = str(key);
        if (value == null || value.isEmpty()) throw new Fail(400, "Missing " + key);
        return value;
    }

    int num(String key) {
        try {
            return Integer.parseInt(need(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + key);
        }
    }

    Upload file(String name) {
        return files.stream().filter(f -> f.name().equals(name)).findFirst().orElse(null);
    }

    /** The user whose session token came with the request. */
    JsonObject me() {
        Integer id = token == null ? null : server.sessions.get(token);
        if (id == null) throw new Fail(403, "Session expired");
        return server.user(id);
    }

    /** The user named by a parameter, who must be the session's user, one of its related users, or a student it teaches. */
    JsonObject user(String key) {
        int id = num(key);
        if (!server.mayActFor(me(), id)) throw new Fail(403, "Not allowed for user " + id);
        return server.user(id);
    }

    int id(String key) {
        return SchoolServer.n(user(key), "userID");
    }
}
