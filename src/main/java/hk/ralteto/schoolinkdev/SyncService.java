/*
 * Background service that syncs the default user's app data and downloads message lists for every
 * stored user. A start intent with a fetchMessages extra launches the message download, and any
 * other start requests message types and user info instead. The device check and verification
 * callbacks lead back into this class: a verified device triggers fetchAllUserMessages, which
 * walks the user list from last to first, page by page, and stores each page in a
 * HandleMessageTask. The userInfoSyncing and fetchingMessages flags keep a repeated start from
 * beginning an overlapping run, and pendingUserCount decides when the whole download is finished.
 */
package hk.ralteto.schoolinkdev;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.base.BaseTask;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.MessageTypesCallback;
import hk.ralteto.schoolinkdev.managers.RelatedUsersResponseCallback;
import hk.ralteto.schoolinkdev.managers.UserInfoResponseCallback;
import hk.ralteto.schoolinkdev.managers.VerifyDeviceCallback;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SyncService extends Service {
    /**
     * Set in onCreate; holds the firstTimeLogin flag that chooses between a full and an
     * incremental message fetch.
     */
    public SharedPreferences preferences;
    /**
     * Set when a user-info sync starts; UserVerifiedCallback clears it once the device is
     * verified.
     */
    public boolean userInfoSyncing = false;
    /**
     * True while a message download runs; cleared when the last user finishes or when no default
     * user is found mid-download.
     */
    public boolean fetchingMessages = false;
    /**
     * Number of users still to be fetched in the current download; it stays -1 until
     * fetchAllUserMessages sets it to the list size.
     */
    public int pendingUserCount = -1;

    public SyncService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceHelper.getSharedPreferences(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no default user there is nothing to sync, so the service asks not to
        // be recreated.
        if (intent == null || AppUser.getDefaultUser() == null)
            return START_NOT_STICKY;

        // The extra's presence selects message fetching, and its boolean value says whether only
        // updates are requested.
        if (intent.hasExtra("fetchMessages")) {
            if (!fetchingMessages) {
                fetchingMessages = true;
                fetchAllUserMessages(intent.getBooleanExtra("fetchMessages", false));
            }

        } else if (!userInfoSyncing) {
            // Marked before the requests go out, so a repeated start while they run skips this
            // branch.
            userInfoSyncing = true;

            AppManager.updateAppInfo(null);
            // Handed to MessageTypesCallback; each onUpdate is sent as an UPDATED_MESSAGE_TYPES
            // broadcast within the app's package.
            AppManager.UpdateCallback updateCallback = new AppManager.UpdateCallback() {
                @Override
                public void onUpdate() {
                    broadcastAction(SyncService.this, "UPDATED_MESSAGE_TYPES");
                }
            };

            APIHttpClient.getJsonObject("/api/getMessageTypes", new MessageTypesCallback(updateCallback));

            // The user-info response is handled by UserInfoCallback, which receives this service.
            UserInfoCallback userInfoCallback = new UserInfoCallback(this);
            AppUser user = AppUser.getDefaultUser();
            if (user != null) {
                Map<String, String> params = new WeakHashMap<>();
                params.put("userID", Integer.toString(user.userID));
                APIHttpClient.post("/api/getUserInfo", params, new UserInfoResponseCallback(userInfoCallback));
            }
        }

        // If the process is killed, the system may recreate a sticky service with a null intent,
        // and the first check turns that away.
        return Service.START_STICKY;
    }

    /** Sends a package-local broadcast whose extra key and value are both the given action. */
    public static void broadcastAction(SyncService service, String action) {
        Intent intent = new Intent("hk.selnonor.network.data.action");
        intent.putExtra(action, action);
        intent.setPackage(service.getPackageName());
        service.sendBroadcast(intent);
    }

    /**
     * RelatedUsersResponseCallback receives both the related-user handler and a
     * DeviceCheckCallback, which goes on to device verification.
     */
    public static void fetchRelatedUsers(SyncService service) {
        RelatedUsersCallback relatedUsersCallback = new RelatedUsersCallback(service);
        DeviceCheckCallback callback = new DeviceCheckCallback(service);

        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            Map<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            APIHttpClient.post("/api/getRelatedUsers", params, new RelatedUsersResponseCallback(callback, relatedUsersCallback));
        }
    }

    /** Called when all pages of one user are handled; continues with the previous user or finishes. */
    public void onUserMessagesDone(final List<AppUser> users, int userIndex, boolean incremental) {
        // Counts down the users left. With three users the count goes from 3 to 2 (fetch index 1),
        // from 2 to 1 (fetch index 0), then from 1 to 0, which finishes the run.
        if (--pendingUserCount == 0) {
            // commit writes synchronously, so the next start reads firstTimeLogin as false and
            // asks for updates only.
            preferences.edit().putBoolean("firstTimeLogin", false).commit();
            broadcastAction(this, "UPDATED_MESSAGES");
            fetchingMessages = false;
            stopSelf();

        } else {
            // Users are handled from the end of the list toward index 0, and each one starts again
            // at page 0.
            fetchMessagePage(users, userIndex - 1, 0, incremental);
        }
    }

    /**
     * Starts with the last stored user at page 0; an empty list sends no request.
     */
    public final void fetchAllUserMessages(boolean incremental) {
        List<AppUser> list = AppUser.getAllUsers();
        pendingUserCount = list.size();
        if (pendingUserCount > 0)
            fetchMessagePage(list, list.size() - 1, 0, incremental);
    }


    public final void fetchMessagePage(final List<AppUser> users, final int userIndex, final int page, final boolean updatesOnly) {
        // An index outside the list ends this chain without a request.
        if (userIndex < 0 || userIndex >= users.size())
            return;

        final AppUser user = users.get(userIndex);
        AppUser defaultUser = AppUser.getDefaultUser();
        // Without a default user the download is abandoned and the service stops.
        if (defaultUser == null) {
            fetchingMessages = false;
            stopSelf();
            return;
        }

        // A full fetch clears the user's stored messages once, before its first page, so the pages
        // that follow rebuild them. Incremental fetches keep them.
        if (!updatesOnly && page == 0)
            Messages.removeAllUserMessages(Integer.toString(user.userID));

        Map<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(user.userID));
        params.put("defaultUserID", Integer.toString(defaultUser.userID));
        params.put("page", Integer.toString(page));
        params.put("lastUpdateTime", Messages.getLastUpdateTime(user.userID));

        final APIHttpClient.FutureCallback callback = new APIHttpClient.FutureCallback() {
            @Override
            public void onException(int status, Exception e) {
                // A request exception repeats the same page with the same arguments.
                requestMessagePage(SyncService.this, users, userIndex, page, updatesOnly);
            }

            @Override
            public void onGetData(int status, Object data) {
                JsonObject jsonResp = (JsonObject) data;
                boolean success = jsonResp.get("success").getAsBoolean();
                if (!success) {
                    // An unsuccessful response ends this user's fetch and moves to the next user,
                    // or finishes the sync after the last one.
                    onUserMessagesDone(users, userIndex, updatesOnly);
                } else {
                    // A data array is handed to a background task, which stores the page and
                    // decides what to request next.
                    if (jsonResp.get("data").isJsonArray()) {
                        HandleMessageTask task = new HandleMessageTask(users, userIndex, page, updatesOnly, user, defaultUser, jsonResp, SyncService.this);
                        // Parsing and storage run on the task's executor, not inside this
                        // callback.
                        task.executor.execute(task);
                    }
                }
            }
        };

        // The endpoint follows the mode: only updated messages, or the full list.
        APIHttpClient.post(updatesOnly ? "/api/getUpdatedMessageList" : "/api/getMessageList", params, callback);
    }

    /**
     * Static entry the request callback uses to run fetchMessagePage again for a given page.
     */
    public static void requestMessagePage(SyncService service, List<AppUser> users, int userIndex, int page, boolean incremental) {
        service.fetchMessagePage(users, userIndex, page, incremental);
    }

    public static boolean hasExtra(Intent intent, String key) {
        return intent.hasExtra(key);
    }

    /**
     * Posts the device's udid with the default user's ID. On success UserVerifiedCallback saves
     * the device and starts the message download; on failure it broadcasts FORCE_LOGOUT.
     */
    public static void verifyUserDevice(final SyncService service) {
        String deviceName = SystemHelper.getDeviceName(service.getApplicationContext());
        String udid = SystemHelper.getUdid(service.getApplicationContext());

        UserVerifiedCallback userVerifiedCallback = new UserVerifiedCallback(service, udid, deviceName);
        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            Map<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            params.put("udid", udid);
            APIHttpClient.post("/api/verifyUserDevice", params, new VerifyDeviceCallback(userVerifiedCallback));
        }
    }

    /**
     * Stores one page of a user's messages on a worker, then hands control back to the service
     * through the task's handler, carrying every argument needed to request the next page.
     */
    public static class HandleMessageTask extends BaseTask {
        public List<AppUser> users;
        public int userIndex, page;
        public boolean updatesOnly;
        public AppUser user, defaultUser;
        public JsonObject response;
        public SyncService service;

        public HandleMessageTask(List<AppUser> users, int userIndex, int page, boolean updatesOnly, AppUser user, AppUser defaultUser, JsonObject response, SyncService service) {
            this.users = users;
            this.userIndex = userIndex;
            this.page = page;
            this.updatesOnly = updatesOnly;
            this.user = user;
            this.defaultUser = defaultUser;
            this.response = response;
            this.service = service;
        }

        @Override
        public void run() {
            JsonArray msgArray = response.getAsJsonArray("data");
            Messages.handleMultipleMessages(user.userID, msgArray);
            Messages.removeNonExistingMessages(user, user.getUserType(), defaultUser.getUserType());
            // The broadcast and the next request go through the handler instead of being run from
            // the worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    broadcastAction(service, "UPDATED_MESSAGES");
                    // Treats total as a page count. With total 3, pages 0 and 1 request the next
                    // page, and page 2 finishes the user.
                    if (page < response.get("total").getAsInt() - 1) {
                        service.fetchMessagePage(users, userIndex, page + 1, updatesOnly);
                    } else {
                        service.onUserMessagesDone(users, userIndex, updatesOnly);
                    }
                }
            });
        }
    }


}
