/*
 * Wraps the server's portfolio endpoints: each public method builds a form carrying a user ID,
 * either the stored default user's or the one passed in, and posts it. Replies of the shape
 * {Success, Data} go through post, which moves to the UI thread and hands Data to a DataHandler.
 * The forCallback overloads adapt that DataHandler to the three callback styles the callers use. A
 * Reading turns Data into the object a PortfolioCallback receives, and some Readings store part of
 * the data before returning it.
 */
package hk.ralteto.schoolinkdev.managers;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hk.ralteto.schoolinkdev.base.SimpleJSONCallback;
import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioActivityType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioCategoryType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioPages;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioYear;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import okhttp3.FormBody;
import okhttp3.MultipartBody;

/**
 * The portfolio calls. Their callbacks hear back on the UI thread, except the GetJsonCallbacks of
 * a submitted or deleted record, which get the whole reply as the HTTP client delivers it.
 */
public class PortfolioManager {

    /**
     * Bound to the main looper, so every DataHandler call made from post runs on the UI thread,
     * and so does each Reading and the storing some Readings do.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * What post reports: onData gets only the Data element of a successful reply; onFailure gets a
     * null error when the server answered Success false, and the exception when no reply was
     * parsed.
     */
    private interface DataHandler {
        void onData(JsonElement data);

        void onFailure(int statusCode, String message, Exception error);
    }

    /**
     * Casting the result assumes the HTTP client delivers a parsed JsonObject; the Success check
     * itself runs on the UI thread. On Success false, Data is read as a string and becomes the
     * failure message.
     */
    private static void post(String path, FormBody form, final DataHandler handler) {
        APIHttpClient.post(path, form, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object result) {
                JsonObject reply = (JsonObject) result;
                mainHandler.post(() -> {
                    if (reply.get("Success").getAsBoolean()) handler.onData(reply.get("Data"));
                    else handler.onFailure(statusCode, reply.get("Data").getAsString(), null);
                });
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // String.valueOf turns a missing exception message into the text "null", so a
                // handler never gets a null message from this path.
                mainHandler.post(() -> handler.onFailure(statusCode, String.valueOf(e.getMessage()), e));
            }
        });
    }

    private static FormBody userForm(int userID) {
        return new FormBody.Builder().add("userID", Integer.toString(userID)).build();
    }

    /**
     * Reads userID straight off the stored default user, so the calls that use this need a default
     * user stored first.
     */
    private static int defaultUserID() {
        return AppUser.getDefaultUser().userID;
    }

    /**
     * Status codes are dropped here: a refusal becomes onFailed with the server's message, a
     * transport error becomes onError, and a success passes the Reading's result to onSuccess.
     */
    private static DataHandler forCallback(final PortfolioCallback callback, final Reading reading) {
        return new DataHandler() {
            @Override
            public void onData(JsonElement data) {
                callback.onSuccess(reading.read(data));
            }

            @Override
            public void onFailure(int statusCode, String message, Exception error) {
                if (error != null) callback.onError(error);
                else callback.onFailed(message);
            }
        };
    }

    /**
     * Gson parses Data into the given type; a refusal and a transport error both reach onFailure
     * with the status code and message, and the exception itself is not passed on.
     */
    private static <T> DataHandler forCallback(final AppManager.Callback<T> callback, final Type type) {
        return new DataHandler() {
            @Override
            public void onData(JsonElement data) {
                callback.onSuccess(new Gson().fromJson(data, type));
            }

            @Override
            public void onFailure(int statusCode, String message, Exception error) {
                callback.onFailure(statusCode, message);
            }
        };
    }

    /**
     * Maps the Data element to the object given to onSuccess; it runs on the UI thread, including
     * any storing it does.
     */
    private interface Reading {
        Object read(JsonElement data);
    }

    /** A HashMap of PendingCount (Integer), NeedApproval, ReportOrderEnabled and ReIntegration (Boolean). */
    public static void getPortfolioConfig(PortfolioCallback callback) {
        post("/api/getPortfolioConfig", userForm(defaultUserID()), forCallback(callback, data -> {
            HashMap<String, Object> config = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                // Each value must be a JSON primitive; booleans stay Boolean and anything else is
                // read as an int, e.g. {"PendingCount": 3, "NeedApproval": true} gives
                // PendingCount=3 and NeedApproval=true.
                JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                config.put(entry.getKey(), value.isBoolean() ? (Object) value.getAsBoolean() : (Object) value.getAsInt());
            }
            return config;
        }));
    }

    /** Stores the portfolio's pages and gives them as a List of PortfolioPages. */
    public static void getPortfolioPages(PortfolioCallback callback) {
        post("/api/getPortfolioPages", userForm(defaultUserID()),
                forCallback(callback, data -> JsonUtils.saveListJson(data.getAsJsonArray(), PortfolioPages.class)));
    }

    public static void getPortfolioYears(int userID, AppManager.Callback<List<PortfolioYear>> callback) {
        // The anonymous TypeToken subclass keeps List<PortfolioYear> past erasure, so Gson builds
        // PortfolioYear elements rather than maps.
        post("/api/getPortfolioYears", userForm(userID), forCallback(callback, new TypeToken<List<PortfolioYear>>() {}.getType()));
    }

    /** A PortfolioYear with its sections and records; the activity types it names are stored. */
    public static void getPortfolioYear(int userID, int startYear, PortfolioCallback callback) {
        FormBody form = new FormBody.Builder().add("userID", Integer.toString(userID)).add("startYear", Integer.toString(startYear)).build();
        post("/api/getPortfolioYear", form, forCallback(callback, data -> {
            // Data must be an object with an activityTypes array; the types are stored before the
            // year is parsed, so they are in place when onSuccess runs.
            JsonUtils.saveListJson(data.getAsJsonObject().getAsJsonArray("activityTypes"), PortfolioActivityType.class);
            return new Gson().fromJson(data, PortfolioYear.class);
        }));
    }

    public static void getPortfolioCategoryTypes(AppManager.Callback<List<PortfolioCategoryType>> callback) {
        post("/api/getPortfolioCategories", userForm(defaultUserID()), forCallback(callback, new TypeToken<List<PortfolioCategoryType>>() {}.getType()));
    }

    /**
     * Reserializes Gson's element to text and parses it again with org.json, so Data must be a
     * JSON object; a JSONException becomes an unchecked exception thrown on the UI thread.
     */
    private static DataHandler forCallback(final SimpleJSONCallback callback) {
        return new DataHandler() {
            @Override
            public void onData(JsonElement data) {
                try {
                    callback.handle(new JSONObject(data.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, String message, Exception error) {
            }
        };
    }

    /** The teachers who approve records and the roles a student can have: {teachers: [{teacherID, teacherName}], roles: [{roleID, name}]}. */
    public static void getApprovalTeachers(SimpleJSONCallback callback) {
        post("/api/getPortfolioTeachers", userForm(defaultUserID()), forCallback(callback));
    }

    /** {sections: [PortfolioSection]}, the user's main section first. */
    public static void getPortfolioSections(SimpleJSONCallback callback) {
        post("/api/getPortfolioSections", userForm(defaultUserID()), forCallback(callback));
    }

    /** Saves a record; with an activityID part it updates that record. The reply is {success, data: [record]}. */
    public static void submitPortfolioRequest(MultipartBody body, AppManager.GetJsonCallback callback) {
        APIHttpClient.post("/api/submitPortfolioRecord", body, AppManager.replyCallback(callback));
    }

    /** The reply is {success}. */
    public static void deletePortfolioRecord(int activityID, int userID, AppManager.GetJsonCallback callback) {
        FormBody form = new FormBody.Builder().add("activityID", Integer.toString(activityID)).add("userID", Integer.toString(userID)).build();
        APIHttpClient.post("/api/deletePortfolioRecord", form, AppManager.replyCallback(callback));
    }
}
