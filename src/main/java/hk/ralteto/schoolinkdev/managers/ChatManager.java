/*
 * Wraps the chat endpoints: each request posts a form or multipart body through APIHttpClient,
 * reply() unwraps the Success/Data envelope, a per-call step writes the data into the local chat
 * tables, and only then is the ChatCallback posted to the main looper. Group syncs and message
 * fetches also report the affected group IDs to listeners registered per user through three
 * RefreshRequestManager channels, each batch ended by finish. getUnreadCount is the exception: its
 * plain FutureCallback is called directly with the raw reply.
 */
package hk.ralteto.schoolinkdev.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The chat calls. What they fetch is stored; the callbacks and the registered screens hear back on
 * the UI thread.
 */
public class ChatManager {

    public interface ChatCallback {
        /** result is the reply's Data; on failure it is null and error says why. */
        void onComplete(JsonElement result, Exception error, String errorMessage);
    }

    /**
     * Every ChatCallback is posted through this, so it runs on the UI thread whichever thread
     * delivered the reply.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One channel per kind of event, so a screen can listen to additions, removals and new
     * messages separately; listeners are keyed by user ID.
     */
    private static final RefreshRequestManager groupAdded = new RefreshRequestManager();
    private static final RefreshRequestManager groupRemoved = new RefreshRequestManager();
    private static final RefreshRequestManager groupMessages = new RefreshRequestManager();

    /** Hears the ID of each group a sync finds new. */
    public static void setOnGroupAddedListener(int userID, RefreshRequestManager.OnHandleMessageListener listener) {
        groupAdded.register(userID, listener);
    }

    /** Hears the ID of each stored group a sync no longer finds. */
    public static void setOnGroupRemovedListener(int userID, RefreshRequestManager.OnHandleMessageListener listener) {
        groupRemoved.register(userID, listener);
    }

    /** Hears the ID (an Integer) of each group whose messages were fetched. */
    public static void setOnGroupMessageListener(int userID, RefreshRequestManager.OnHandleMessageListener listener) {
        groupMessages.register(userID, listener);
    }

    private static void complete(final ChatCallback callback, final JsonElement result, final Exception error) {
        // A null callback is skipped; errorMessage is the exception's own message, and null on
        // success.
        if (callback != null) mainHandler.post(() -> callback.onComplete(result, error, error == null ? null : error.getMessage()));
    }

    /** Reads Data of a successful reply; else tells the callback and gives null. */
    private static JsonElement data(Object reply, ChatCallback callback) {
        JsonObject jsonObj = (JsonObject) reply;
        // On a refused reply Data holds the error text, which becomes the exception message.
        if (jsonObj.get("Success").getAsBoolean()) return jsonObj.get("Data");
        complete(callback, null, new Exception(jsonObj.get("Data").getAsString()));
        return null;
    }

    private static APIHttpClient.FutureCallback reply(final ChatCallback callback, final Handling handling) {
        return new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object result) {
                JsonElement data = data(result, callback);
                if (data != null) {
                    // The data is stored before the callback is posted, so a callback that
                    // re-reads the tables sees the new rows; a refused reply runs neither step,
                    // since data() has already reported it.
                    handling.handle(data);
                    complete(callback, data, null);
                }
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // Transport failures skip the handling step entirely.
                complete(callback, null, e);
            }
        };
    }

    private interface Handling {
        void handle(JsonElement data);
    }

    /** Stores the groups and chat users the server has for the user, and tells the screens of groups added or removed. */
    public static void syncChatGroup(final int userID, String authToken, ChatCallback callback) {
        FormBody.Builder form = new FormBody.Builder().add("userID", Integer.toString(userID));
        if (authToken != null) form.add("authToken", authToken);
        APIHttpClient.post("/api/getChatGroups", form.build(), reply(callback, data -> {
            // The stored group IDs must be read before saveListJson below deletes and rewrites the
            // table, or every group would look new.
            Set<Integer> before = new HashSet<>();
            for (ChatGroups group : ChatGroups.getAllGroups()) before.add(group.groupID);
            List<ChatGroups> groups = JsonUtils.saveListJson(data.getAsJsonObject().getAsJsonArray("groups"), ChatGroups.class);
            JsonUtils.saveListJson(data.getAsJsonObject().getAsJsonArray("users"), ChatUsers.class);
            for (ChatGroups group : groups) {
                // remove() returning false means the group was not stored before, and whatever
                // stays in before afterwards was dropped by the server. E.g. stored {1, 2, 3} and
                // fetched {2, 3, 4} post 4 as added and 1 as removed.
                if (!before.remove(group.groupID)) groupAdded.post(userID, group.groupID);
            }
            for (Integer groupID : before) groupRemoved.post(userID, groupID);
            // Both channels are finished after all posts, including when no group changed.
            groupAdded.finish(userID);
            groupRemoved.finish(userID);
        }));
    }

    private static void storeMessages(int userID, JsonElement data) {
        JsonArray messages = data.getAsJsonArray();
        ChatMessages.handleJSONArray(AppUser.getDefaultUser(), messages);
        // A set, so a group with many messages in the reply is posted once; an empty reply posts
        // nothing but still finishes the batch.
        Set<Integer> groups = new HashSet<>();
        for (JsonElement message : messages) groups.add(message.getAsJsonObject().get("groupID").getAsInt());
        for (Integer groupID : groups) groupMessages.post(userID, groupID);
        groupMessages.finish(userID);
    }

    /** Stores the group's messages. */
    public static void fetchMessages(final int userID, int groupID, ChatCallback callback) {
        FormBody form = new FormBody.Builder().add("userID", Integer.toString(userID)).add("groupID", Integer.toString(groupID)).build();
        APIHttpClient.post("/api/getChatMessages", form, reply(callback, data -> storeMessages(userID, data)));
    }

    /** Stores the messages of all the user's groups, so ChatMessages.countAllUnread() is current; then the callback hears the reply. */
    public static void getUnreadCount(final int userID, final APIHttpClient.FutureCallback callback) {
        FormBody form = new FormBody.Builder().add("userID", Integer.toString(userID)).build();
        APIHttpClient.post("/api/getChatMessages", form, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object result) {
                // No ChatCallback is passed here, so a refused reply stores nothing and is not
                // reported separately; the caller still gets the raw reply below and must read
                // Success itself.
                JsonElement data = data(result, null);
                if (data != null) storeMessages(userID, data);
                // callback must be non-null, and it runs on the delivering thread rather than
                // being posted to the UI thread.
                callback.onGetData(statusCode, result);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                callback.onException(statusCode, e);
            }
        });
    }

    /** Sends a queued message; the server's copy, which names the queued one as localID, replaces it. */
    public static void sendMessage(Context context, LocalChatMessages message, ChatCallback callback) {
        // A null content is sent as an empty string, so the part is always present.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userID", Integer.toString(message.userID))
                .addFormDataPart("groupID", Integer.toString(message.groupID))
                .addFormDataPart("localID", Long.toString(message.getId()))
                .addFormDataPart("content", message.content == null ? "" : message.content);
        if (message.attachmentPath != null) {
            File file = new File(message.attachmentPath);
            String type = APIHelper.getMimeType(message.attachmentPath);
            // The upload name falls back to the file's own name when no name is stored, and the
            // type falls back to application/octet-stream when the extension maps to no MIME type.
            body.addFormDataPart("attachment", message.attachmentName == null || message.attachmentName.isEmpty() ? file.getName() : message.attachmentName,
                    RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
        }
        APIHttpClient.post("/api/sendChatMessage", body.build(), reply(callback,
                data -> ChatMessages.createOrUpdateMessage(AppUser.getDefaultUser(), data.getAsJsonObject())));
    }

    public static void markMessagesRead(int userID, int groupID, final List<Integer> messageIDs, ChatCallback callback) {
        FormBody.Builder form = new FormBody.Builder().add("userID", Integer.toString(userID)).add("groupID", Integer.toString(groupID));
        // The IDs go as repeated messageIDs[] fields, and an empty list sends none. Local rows are
        // marked read only after the server accepts.
        for (Integer messageID : messageIDs) form.add("messageIDs[]", messageID.toString());
        APIHttpClient.post("/api/markChatMessagesRead", form.build(), reply(callback, data -> ChatMessages.markAllRead(messageIDs)));
    }
}
