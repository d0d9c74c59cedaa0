// Stand-in for DSBridge's DWebView (com.github.wendux:DSBridge-Android): a WebView whose pages call @JavascriptInterface methods of added objects by namespace.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A page calls {@code _dsbridge.call("namespace.method", JSON.stringify({data: arg, _dscbstub: "cbName"}))}.
 * A method {@code (Object arg)} answers at once: the call returns {@code {"data": result}} as a string.
 * A method {@code (Object arg, CompletionHandler handler)} answers later: {@code handler.complete(value)}
 * calls the page's global {@code cbName(value)} once, then deletes it. {@code arg} is the JSON value
 * (JSONObject, JSONArray, String, Number, Boolean) or null.
 */
public class DWebView extends WebView {
    /** Objects the page may call, by namespace ("" for none). */
    public final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Calls the page's global function {@code method} with the given arguments. */
    public void callHandler(String method, Object[] args) {
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            list.put(arg);
        }
        // Only window globals are called here; DSBridge calls the handlers the page registered
        // with dsBridge.register.
        String script = "window." + method + " && window." + method + ".apply(window, " + list + ")";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private void sendToPage(String callback, Object value) {
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("data", value);
        } catch (JSONException e) {
            Log.w("DWebView", e);
        }
        String script = "if (window." + callback + ") { window." + callback + "(" + wrapper + ".data); delete window." + callback + "; }";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    private class Bridge {

        @JavascriptInterface
        public String call(String name, String argJson) {
            int dot = name.lastIndexOf('.');
            Object target = javascriptInterfaces.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            JSONObject result = new JSONObject();
            // A missing object or method gives "{}" here; DSBridge answers with a nonzero code
            // beside data.
            if (target == null) {
                Log.w("DWebView", "No object for " + name);
                return result.toString();
            }
            try {
                JSONObject request = new JSONObject(argJson == null ? "{}" : argJson);
                Object arg = request.isNull("data") ? null : request.get("data");
                String callback = request.optString("_dscbstub", null);
                Method method = find(target, methodName, true);
                if (method != null) {
                    method.invoke(target, arg, new CompletionHandler<Object>() {
                        @Override
                        public void complete() {
                            complete(null);
                        }

                        @Override
                        public void complete(Object retValue) {
                            if (callback != null) {
                                sendToPage(callback, retValue);
                            }
                        }
                    });
                } else if ((method = find(target, methodName, false)) != null) {
                    result.put("data", method.invoke(target, arg));
                } else {
                    Log.w("DWebView", "No @JavascriptInterface method " + name);
                }
            } catch (Exception e) {
                Log.w("DWebView", "Call to " + name + " failed", e);
            }
            return result.toString();
        }

        private Method find(Object target, String name, boolean async) {
            try {
                Method method = async
                        ? target.getClass().getMethod(name, Object.class, CompletionHandler.class)
                        : target.getClass().getMethod(name, Object.class);
                return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
