/*
 * Wraps one server reply, parsed straight away into a Gson object, and maps each element of its
 * Data array onto a ContactRecords with Gson.
 */
package hk.ralteto.schoolinkdev.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.models.ContactRecords;

/** Reads a server reply's Data list into models. */
public class SelnoNorParser {

    private final JsonObject response;

    private SelnoNorParser(JsonObject response) {
        this.response = response;
    }

    /**
     * Throws at once when the text is not JSON or is not an object.
     */
    public static SelnoNorParser parseJsonFromString(String json) {
        return new SelnoNorParser(APIHttpClient.parseForJsonObject(json));
    }

    /** The records need nothing from the application. */
    public SelnoNorParser setupParser(SelnoNorApplication application) {
        // Returns the same parser so that calls can be chained.
        return this;
    }

    public List<ContactRecords> readRecords() {
        List<ContactRecords> records = new ArrayList<>();
        Gson gson = new Gson();
        // The reply must contain a Data array; records come back in that array's order.
        for (JsonElement record : response.getAsJsonArray("Data")) {
            records.add(gson.fromJson(record, ContactRecords.class));
        }
        return records;
    }
}
