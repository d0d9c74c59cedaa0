/*
 * Serves as the network callback for the message-types request: a successful reply replaces every
 * stored MessageTypes row via JsonUtils.saveListJson, and the held update callback then runs on
 * the same thread.
 */
package hk.ralteto.schoolinkdev.managers;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** The reply to /api/getMessageTypes: stores the types, then tells the update callback. */
public class MessageTypesCallback implements APIHttpClient.FutureCallback {

    public final AppManager.UpdateCallback callback;

    public MessageTypesCallback(AppManager.UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetData(int code, Object result) {
        Log.d("SelnoNorLog", "get message types result => " + result.toString());
        JsonObject jsonObj = (JsonObject) result;
        boolean success = jsonObj.get("Success").getAsBoolean();
        JsonArray messageTypes = jsonObj.get("Data").getAsJsonArray();
        if (success) {
            JsonUtils.saveListJson(messageTypes, MessageTypes.class);
        }
        // Runs whether Success was true or false; when it was false, the stored types are left
        // untouched.
        callback.onUpdate();
    }

    /**
     * A network failure stores nothing and never calls onUpdate.
     */
    @Override
    public void onException(int code, Exception error) {
    }
}
