package hk.ralteto.schoolinkdev.managers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import okhttp3.FormBody;

/** The booking calls. Lists reach the callback as Data; a submitted request as the whole reply. */
public class BookingManager {

    /** A form of the logged-in user's ID and the given fields; a field that is an object or a list goes as its JSON text. */
    private static FormBody form(JsonObject fields) {
        // The logged-in user's ID always comes first; a "userID" among the fields would be sent as
        // a second value.
        FormBody.Builder form = new FormBody.Builder().add("userID", Integer.toString(AppUser.getDefaultUser().userID));
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            JsonElement value = field.getValue();
            // JSON null fields are left out; a primitive goes as its plain text (true as "true", 3
            // as "3"); an array or object as JSON text, e.g. the bookings list.
            if (!value.isJsonNull()) form.add(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return form.build();
    }

    /** Data: {canManage, pendingCount}. */
    public static void fetchBookingStatus(AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/getBookingStatus", form(new JsonObject()), AppManager.dataCallback(callback));
    }

    public static void getResourceTypes(AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/getBookingResourceTypes", form(new JsonObject()), AppManager.dataCallback(callback));
    }

    /** Data: the current semester, {endDate, cycleDays}. */
    public static void getSemesters(AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/getBookingSemesters", form(new JsonObject()), AppManager.dataCallback(callback));
    }

    public static void getResources(int resourceTypeID, AppManager.GetJsonCallback callback) {
        JsonObject fields = new JsonObject();
        fields.addProperty("resourceTypeID", resourceTypeID);
        APIHttpClient.post("/api/getBookingResources", form(fields), AppManager.dataCallback(callback));
    }

    /**
     * The form is sent as given, so no user ID is added here.
     */
    public static void getPeriods(FormBody form, AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/getBookingPeriods", form, AppManager.dataCallback(callback));
    }

    /** request: BookingRequestForm.toJson(); Data: the BookableDates. */
    public static void getBookableDates(JsonObject request, AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/getBookableDates", form(request), AppManager.dataCallback(callback));
    }

    /** request: BookingRequestForm.toJson() plus "bookings", [{calendarDate, resourceID}]; the reply is {success, data: {resultCode}}. */
    public static void submitBooking(JsonObject request, AppManager.GetJsonCallback callback) {
        // The whole reply is passed on so the caller can read Data.resultCode as well as success.
        APIHttpClient.post("/api/submitBookingRequest", form(request), AppManager.replyCallback(callback));
    }
}
