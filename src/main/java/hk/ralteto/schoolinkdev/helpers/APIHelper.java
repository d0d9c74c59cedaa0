package hk.ralteto.schoolinkdev.helpers;

import com.google.gson.JsonElement;

public class APIHelper {

    /** A missing or JSON null value gives null. */
    public static String optString(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /** A missing or JSON null value gives 0. */
    public static int optInt(JsonElement element) {
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }
}
