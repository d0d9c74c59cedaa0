/*
 * Maps the device-verification reply to a CompletionCallback, on whichever thread the HTTP client
 * calls back.
 */
package hk.ralteto.schoolinkdev.managers;

import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** The reply to /api/verifyUserDevice: Success is onSuccess, anything else onFailure. */
public class VerifyDeviceCallback implements APIHttpClient.FutureCallback {

    public final AppManager.CompletionCallback callback;

    public VerifyDeviceCallback(AppManager.CompletionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetData(int code, Object result) {
        JsonObject jsonObj = (JsonObject) result;
        // The reply must be a JsonObject with a boolean Success; the status code is ignored, so
        // only Success true counts as verified.
        boolean verified = jsonObj.get("Success").getAsBoolean();
        if (verified)
            callback.onSuccess();
        else
            callback.onFailure();
    }

    @Override
    public void onException(int code, Exception error) {
        callback.onFailure();
    }
}
