package hk.ralteto.schoolinkdev.network;

import android.app.Activity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The client for the server's /rest lists; it shares APIHttpClient's setting, token and connections. */
public class RestClient {

    private static RestClient instance;

    /**
     * This is APIHttpClient's client as it was when this instance was built, so the token and pool
     * are shared. It is kept even after APIHttpClient.resetInstance.
     */
    public final OkHttpClient client = APIHttpClient.getHttpClient();

    public static synchronized RestClient getInstance() {
        if (instance == null) instance = new RestClient();
        return instance;
    }

    public void attach(Activity activity) {
        APIHttpClient.getInstance().attach(activity);
    }

    public static Request.Builder requestBuilder(String url) {
        // The URL must already be absolute; no server address is joined here.
        return new Request.Builder().url(url);
    }

    /** The reply reaches the callback as a JsonArray (a list) or a JsonObject. */
    public static void get(String path, APIHttpClient.FutureCallback callback) {
        getInstance().client.newCall(requestBuilder(APIHttpClient.getAbsoluteUrl(path)).build())
                .enqueue(APIHttpClient.okJsonObjectCallback(callback));
    }
}
