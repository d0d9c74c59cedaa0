package hk.ralteto.schoolinkdev.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.push.helpers.NotificationHelper;

/**
 * Push setup, at boot, at every launch and when the push token changes: the notification channel,
 * then the stored push token ("hcm-token" where Huawei's services are, else "gcm-token") sent to the
 * server for this device, once the device has its udid.
 */
public class PushBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The channel is set up first, on every call, before any notification can need it.
        NotificationHelper.configureChannel(context);

        // The key must match the one the token was stored under; PushMessagingService writes
        // "gcm-token".
        String key = SystemHelper.isHuaweiMobileServicesAvailable(context) ? "hcm-token" : "gcm-token";
        String token = PreferenceHelper.getSharedPreferences(context).getString(key, null);
        String udid = SystemHelper.getUdid(context);
        // Nothing is sent until both values exist. The next boot, launch or new token tries again.
        if (token != null && udid != null) {
            AppManager.updateUserDevice(context, udid, token);
        }
    }
}
