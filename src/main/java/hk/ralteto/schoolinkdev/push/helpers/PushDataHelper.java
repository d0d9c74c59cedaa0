package hk.ralteto.schoolinkdev.push.helpers;

import android.os.Bundle;

import com.google.gson.JsonObject;

/**
 * Turns a push payload (the data of a push message, or the extras it was delivered with) into
 * JSON, one member per key.
 */
public class PushDataHelper {

    public static JsonObject toJsonObject(Bundle bundle) {
        JsonObject data = new JsonObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Numbers and Booleans keep their JSON types. Every other value becomes its toString()
            // text, and null values are left out. String extras therefore stay strings.
            if (value instanceof Number) {
                data.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                data.addProperty(key, (Boolean) value);
            } else if (value != null) {
                data.addProperty(key, value.toString());
            }
        }
        return data;
    }
}
