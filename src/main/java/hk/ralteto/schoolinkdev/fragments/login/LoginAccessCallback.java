package hk.ralteto.schoolinkdev.fragments.login;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Answer to the login-page password: the guest user the server grants is signed in as with
 * LoginFragment's login; a refusal or a network failure restores the form.
 */
class LoginAccessCallback implements APIHttpClient.FutureCallback {
    public final PasswordAccessFragment fragment;

    public LoginAccessCallback(PasswordAccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetData(int statusCode, Object data) {
        JsonObject reply = (JsonObject) data;
        if (!reply.get("Success").getAsBoolean()) {
            // A refusal takes the failure path, so it is tracked as 0 and the form comes back.
            onException(statusCode, null);
            return;
        }
        // Success is tracked with value 1 and failure with 0, under the same category and action.
        PasswordAccessFragment.getTrackerFor(fragment).send(new HitBuilders.EventBuilder().set("&ec", "Login").set("&ea", "PageAccess").setValue(1).build());
        // Signs in as the guest user in the reply's "Data".
        LoginFragment.signIn(fragment, reply.get("Data").getAsJsonObject());
    }

    @Override
    public void onException(int statusCode, Exception e) {
        PasswordAccessFragment.getTrackerFrom(fragment).send(new HitBuilders.EventBuilder().set("&ec", "Login").set("&ea", "PageAccess").setValue(0).build());
        fragment.runOnUiThread(new LoginFailedRunnable(this));
    }
}
