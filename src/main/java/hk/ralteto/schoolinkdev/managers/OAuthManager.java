package hk.ralteto.schoolinkdev.managers;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.WeakHashMap;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** Access tokens for the server's web pages, which take them as the access_token parameter. */
public class OAuthManager {

    public interface OAuthListener {
        /** The token, or null when the server gave none; called off the UI thread. */
        void onAccessTokenReceived(String accessToken);
    }

    /** The server's address, which the web pages' paths are joined to. */
    public static String getBaseUrl(Context context) {
        // An empty path gives the server's absolute address alone.
        return APIHttpClient.getAbsoluteUrl("");
    }

    public static void requestAccessToken(Context context, final OAuthListener listener) {
        // The request carries no fields of its own.
        APIHttpClient.post("/api/getAccessToken", new WeakHashMap<>(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int statusCode, Object data) {
                JsonObject reply = (JsonObject) data;
                // A reply whose Success is false gives null, as a failed call does; Data must be
                // the token's text.
                listener.onAccessTokenReceived(reply.get("Success").getAsBoolean() ? reply.get("Data").getAsString() : null);
            }

            @Override
            public void onException(int statusCode, Exception e) {
                // A transport error also gives null, so the listener hears back either way.
                listener.onAccessTokenReceived(null);
            }
        });
    }
}
