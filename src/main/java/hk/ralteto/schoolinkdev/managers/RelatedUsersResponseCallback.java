/*
 * Reads the stored default user once, before the related users are rewritten, and edits that same
 * object; saveUsersFromJson skips the default user's own entry, so the object stays current. A
 * refusal or an exception leaves storage as it was and only calls onFailure.
 */
package hk.ralteto.schoolinkdev.managers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * The reply to /api/getRelatedUsers: stores the related users and the default user's new token,
 * then tells the update callback (if any) and the completion callback.
 */
public class RelatedUsersResponseCallback implements APIHttpClient.FutureCallback {

    public final AppManager.CompletionCallback callback;
    public final AppManager.UpdateCallback updateCallback;

    public RelatedUsersResponseCallback(AppManager.CompletionCallback callback, AppManager.UpdateCallback updateCallback) {
        this.callback = callback;
        this.updateCallback = updateCallback;
    }

    @Override
    public void onGetData(int code, Object result) {
        JsonObject jsonObj = (JsonObject) result;
        boolean success = jsonObj.get("Success").getAsBoolean();
        AppUser defaultUser = AppUser.getDefaultUser();

        if (success) {
            JsonObject jsonData = jsonObj.get("Data").getAsJsonObject();
            JsonArray relatedUsers = jsonData.get("relatedUsers").getAsJsonArray();
            AppUser.saveUsersFromJson(jsonData.get("relatedUsers"));
            long userID = jsonData.get("userID").getAsLong();
            String token = jsonData.get("token").getAsString();

            // This sets the token in memory only; it is saved below only when the list is
            // non-empty and the reply's userID, narrowed to int, matches the default user.
            if (defaultUser != null) defaultUser.token = token;

            // User information change
            // save new token to default user token variable
            if (relatedUsers.size() > 0
                    && defaultUser != null
                    && defaultUser.userID == (int)userID) {
                defaultUser.token = token;
                defaultUser.replace();
            }

            // The update callback hears before the completion callback, and a null update callback
            // is skipped.
            if (updateCallback != null) updateCallback.onUpdate();
            callback.onSuccess();
        }
        else {
            callback.onFailure();
        }
    }

    @Override
    public void onException(int code, Exception error) {
        callback.onFailure();
    }
}
