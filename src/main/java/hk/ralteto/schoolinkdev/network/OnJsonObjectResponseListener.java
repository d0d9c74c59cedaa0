/*
 * Receives a reply body parsed as an org.json JSONObject from okJsonObjectCallback.
 */
package hk.ralteto.schoolinkdev.network;

import org.json.JSONObject;

public interface OnJsonObjectResponseListener {
    void onResponse(JSONObject object);
}
