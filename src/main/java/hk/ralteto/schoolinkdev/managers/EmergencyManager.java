package hk.ralteto.schoolinkdev.managers;

import okhttp3.FormBody;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** The emergency calls. Lists reach the callback as Data; a sent emergency as the whole reply. */
public class EmergencyManager {

    /** Data: {floors: [EmergencyFloorType], situations: [EmergencySituationType]}. */
    public static void getFloorsAndSituations(int userID, AppManager.GetJsonCallback callback) {
        // Lists come back as Data.
        APIHttpClient.post("/api/getEmergencyOptions", new FormBody.Builder().add("userID", Integer.toString(userID)).build(),
                AppManager.dataCallback(callback));
    }

    /** Data: [EmergencyLocationType]. */
    public static void getLocations(int floorID, AppManager.GetJsonCallback callback) {
        // Only the floor is sent, not the user.
        APIHttpClient.post("/api/getEmergencyLocations", new FormBody.Builder().add("floorID", Integer.toString(floorID)).build(),
                AppManager.dataCallback(callback));
    }

    /** The reply's data is true once the emergency is sent. */
    public static void sendEmergency(String userID, int locationID, int situationID, AppManager.GetJsonCallback callback) {
        // userID arrives as text and is sent unchanged.
        FormBody form = new FormBody.Builder()
                .add("userID", userID)
                .add("locationID", Integer.toString(locationID))
                .add("situationID", Integer.toString(situationID))
                .build();
        // The whole reply is passed on, so the caller checks that its data is true.
        APIHttpClient.post("/api/sendEmergency", form, AppManager.replyCallback(callback));
    }
}
