package hk.ralteto.schoolinkdev.helpers;

import android.app.Activity;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;

import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Readers for the server's JSON values, password encoding, and the message-list password check.
 */
public class APIHelper {

    /** The last message-list password check: the server's reply when the password was right, else null. */
    private static JsonElement currentResponse;

    /** A missing or JSON null value gives null. */
    public static String optString(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** A missing or JSON null value gives 0. */
    public static int optInt(JsonElement element) {
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    /** A setting flag sent as true/false, 1/0 or "1"/"0"; missing or null is false. */
    public static boolean isTrue(JsonElement element) {
        if (element == null || element.isJsonNull()) return false;
        // getAsString turns JSON true into "true" and the number 1 into "1", so all three forms
        // meet one check; anything else, such as "yes" or 2, is false.
        String value = element.getAsString();
        return value.equals("true") || value.equals("1");
    }

    /** How a password is sent: its SHA-256 as lowercase hex. */
    public static String encodePassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" keeps a leading zero, so every byte gives two digits and the result is
                // always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MIME type from the path's extension, e.g. "docs/a.pdf" gives "application/pdf"; null
     * when there is no extension or the type is unknown.
     */
    public static String getMimeType(String path) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
    }

    /**
     * Checks the logged-in user's encoded password with the server, then runs done on the UI thread;
     * getCurrentResponse() then gives the reply, or null for a wrong password or no answer.
     */
    public static void checkMessageListTabPassword(final Activity activity, String encodedPassword, final Runnable done) {
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(AppUser.getDefaultUser().userID));
        params.put("password", encodedPassword);
        APIHttpClient.post("/api/validatePassword", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject reply = (JsonObject) data;
                // A reply whose Success is false counts as a wrong password, the same as a failed
                // call.
                currentResponse = reply.get("Success").getAsBoolean() ? reply : null;
                // done is posted to the UI thread so it can touch views; currentResponse is set
                // first, so done sees it.
                activity.runOnUiThread(done);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                currentResponse = null;
                activity.runOnUiThread(done);
            }
        });
    }

    /**
     * Shared by all callers; each check overwrites the last.
     */
    public static JsonElement getCurrentResponse() {
        return currentResponse;
    }
}
