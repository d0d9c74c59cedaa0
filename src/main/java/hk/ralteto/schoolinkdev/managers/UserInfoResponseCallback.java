/*
 * Passes a getUserInfo reply or a failure on to the given callback without reading the reply.
 */
package hk.ralteto.schoolinkdev.managers;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** The reply to /api/getUserInfo: any reply is onUserInfo, a failure onFailure. */
public class UserInfoResponseCallback implements APIHttpClient.FutureCallback {

    public final AppManager.GetUserInfoCallback callback;

    public UserInfoResponseCallback(AppManager.GetUserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onGetData(int code, Object result) {
        // Neither the status code nor the body is read, so a reply with Success false also lands
        // here.
        callback.onUserInfo();
    }

    @Override
    public void onException(int code, Exception error) {
        callback.onFailure();
    }
}
