/*
 * Sends the app's asynchronous GET and POST calls to the school server through one shared
 * OkHttpClient, held in a lazily created singleton. Each public method builds a Request from a
 * path resolved by getAbsoluteUrl, enqueues it, and wraps the caller's listener in an OkHttp
 * Callback that reads the whole body and tells success from HTTPError. The authorize interceptor
 * runs on every call but adds the token only when the URL starts with the server address. The
 * static context must be set through configure, setupAPIHttpClient, attach or reinitialize before
 * any URL is built, because the server setting is read through it.
 */
package hk.ralteto.schoolinkdev.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.selnonor.chw.R;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client for the school server. Every address comes from the server setting: the
 * "serverURL" preference, or else the server_url string. Replies reach the callbacks on OkHttp's
 * threads; a status outside 2xx reaches onException with that status, a dropped connection with 0.
 * The logged-in user's token goes with every request to the server as "Authorization: Bearer".
 */
public class APIHttpClient {

    /**
     * onGetData gets a String from getString and a Gson JsonElement from okJsonObjectCallback;
     * onException gets 0 when no reply arrived.
     */
    public interface FutureCallback {
        void onGetData(int statusCode, Object data);

        void onException(int statusCode, Exception e);
    }

    /**
     * Hears the raw body text; a non-2xx reply reaches onFailure as an HTTPError.
     */
    public interface ResponseHandler {
        void onSuccess(String response);

        void onFailure(Exception e);
    }

    /**
     * Created on first use; after resetInstance the next getInstance builds a new OkHttpClient
     * with its own connection pool.
     */
    private static APIHttpClient instance;
    /**
     * Static and shared across instances, so it survives resetInstance; getAbsoluteUrl and
     * authorize read the server setting through it.
     */
    private static Context context;

    /**
     * One client per instance; the interceptor is added here, so every call made with it passes
     * through authorize.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(APIHttpClient::authorize).build();

    /**
     * Synchronized so that two threads asking at once cannot each create an instance.
     */
    public static synchronized APIHttpClient getInstance() {
        if (instance == null) instance = new APIHttpClient();
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Creates the singleton if needed and stores the context in one step.
     */
    public static void setupAPIHttpClient(Context context) {
        getInstance().configure(context);
    }

    /**
     * Keeps the application context rather than the one passed in, so an Activity given to attach
     * is not held by this static field.
     */
    public void configure(Context context) {
        APIHttpClient.context = context.getApplicationContext();
    }

    /**
     * Only stores the activity's application context; it is no different from configure.
     */
    public void attach(Activity activity) {
        configure(activity);
    }

    public void reinitialize(Context context) {
        configure(context);
    }

    /** Closes the idle connections; calls in flight still complete. */
    public void releaseResources() {
        // Only idle pooled connections are closed; the client stays usable and opens new
        // connections on the next call.
        httpClient.connectionPool().evictAll();
    }

    public static OkHttpClient getHttpClient() {
        return getInstance().httpClient;
    }

    /** The server address joined with a server path; an address that is already absolute stays as it is. */
    public static String getAbsoluteUrl(String path) {
        // Any path starting with "http", which includes https, is taken as absolute and returned
        // untouched.
        if (path != null && path.startsWith("http")) return path;
        // Read on every call, so a changed serverURL preference applies to the next request at
        // once.
        String server = PreferenceHelper.getSharedPreferences(context).getString("serverURL", context.getString(R.string.server_url));
        // Trimming one trailing slash keeps the join below to a single slash, whether the setting
        // ends in "/" or not.
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        // An empty path yields the bare server address, which authorize uses as the prefix to
        // match.
        if (path == null || path.isEmpty()) return server;
        return server + (path.startsWith("/") ? path : "/" + path);
    }

    private static Response authorize(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Only requests to the server address get the token; other URLs, such as those passed to
        // getExternalString, go out without it.
        if (request.url().toString().startsWith(getAbsoluteUrl(""))) {
            AppUser user = AppUser.getDefaultUser();
            // With no logged-in user or no token the request goes on unchanged.
            if (user != null && user.token != null) {
                // header() replaces any Authorization value the request already had.
                request = request.newBuilder().header("Authorization", "Bearer " + user.token).build();
            }
        }
        return chain.proceed(request);
    }

    /**
     * Asynchronous: the callback later runs on one of OkHttp's threads, not the caller's.
     */
    private static void enqueue(Request request, Callback callback) {
        getHttpClient().newCall(request).enqueue(callback);
    }

    private static Request get(String path) {
        return new Request.Builder().url(getAbsoluteUrl(path)).build();
    }

    private static Request post(String path, RequestBody body) {
        return new Request.Builder().url(getAbsoluteUrl(path)).post(body).build();
    }

    /**
     * Entries with a null value are left out of the form, not sent as empty fields.
     */
    private static RequestBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) form.add(param.getKey(), param.getValue());
        }
        return form.build();
    }

    public static void post(String path, Map<String, String> params, FutureCallback callback) {
        post(path, form(params), callback);
    }

    public static void post(String path, RequestBody body, FutureCallback callback) {
        enqueue(post(path, body), okJsonObjectCallback(callback));
    }

    /**
     * Transport failures reach handleError with a null second argument; a non-2xx reply passes the
     * same HTTPError as both arguments. The boolean handleError returns is not used here.
     */
    public static void post(String path, Map<String, String> params, BlockResponseHandler handler) {
        enqueue(post(path, form(params)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.handleError(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check because it can be read only once, and
                // the error path needs it too.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    handler.onSuccess(body);
                } else {
                    HTTPError error = new HTTPError(response.code(), body);
                    handler.handleError(error, error);
                }
            }
        });
    }

    public static void post(String path, RequestBody body, ResponseHandler handler) {
        enqueue(post(path, body), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (response.isSuccessful()) handler.onSuccess(text);
                else handler.onFailure(new HTTPError(response.code(), text));
            }
        });
    }

    public static void getJsonObject(String path, FutureCallback callback) {
        enqueue(get(path), okJsonObjectCallback(callback));
    }

    /** The loopj form: the handler hears back on the thread that created it. */
    public static void getJsonObject(String path, JsonHttpResponseHandler handler) {
        // The failure path passes status 0 and a null body; header arrays are always empty,
        // because the reply's headers are not copied.
        enqueue(get(path), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendFailureMessage(0, new Header[0], null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read as bytes, because the loopj handler takes a byte array for both success and
                // failure.
                byte[] body = response.body().bytes();
                if (response.isSuccessful()) handler.sendSuccessMessage(response.code(), new Header[0], body);
                else handler.sendFailureMessage(response.code(), new Header[0], body, new HTTPError(response.code(), new String(body)));
            }
        });
    }

    /** The body as a String. */
    public static void getString(String path, FutureCallback callback) {
        enqueue(get(path), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onException(0, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) callback.onGetData(response.code(), body);
                else callback.onException(response.code(), new HTTPError(response.code(), body));
            }
        });
    }

    /**
     * Same as getString; an absolute URL is kept by getAbsoluteUrl, and authorize adds no token
     * unless it starts with the server address.
     */
    public static void getExternalString(String url, FutureCallback callback) {
        getString(url, callback);
    }

    /**
     * Gson throws when the text is not JSON, and getAsJsonObject throws when it is JSON but not an
     * object.
     */
    public static JsonObject parseForJsonObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static JsonArray parseForJsonArray(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    /** Hands the reply on as Gson JSON: a JsonObject, or a JsonArray for a list. */
    public static Callback okJsonObjectCallback(final FutureCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onException(0, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check because a non-2xx reply needs the body for its
                // HTTPError.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    callback.onException(response.code(), new HTTPError(response.code(), body));
                    return;
                }
                Object data;
                try {
                    // Parsed as a generic JsonElement so objects and arrays both pass; callers
                    // cast the data to the shape they expect.
                    data = JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    // A 2xx reply whose body is not JSON goes to onException with that 2xx status,
                    // not with 0.
                    callback.onException(response.code(), e);
                    return;
                }
                callback.onGetData(response.code(), data);
            }
        };
    }

    /**
     * This form never reports failures: a dropped call or a body that is not a JSON object is only
     * logged, and the listener is not called. The status is not checked, so an error reply whose
     * body is a JSON object still reaches the listener.
     */
    public static Callback okJsonObjectCallback(final OnJsonObjectResponseListener listener) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("SelnoNorLog", "Upload failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    listener.onResponse(new JSONObject(response.body().string()));
                } catch (org.json.JSONException e) {
                    Log.d("SelnoNorLog", "Not a JSON object", e);
                }
            }
        };
    }
}
