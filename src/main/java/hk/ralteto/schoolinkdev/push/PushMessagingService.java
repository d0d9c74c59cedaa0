package hk.ralteto.schoolinkdev.push;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;

import java.util.Map;

/**
 * Receives the pushes of Firebase Cloud Messaging and hands their data to PushHandleService; a new
 * token is stored as "gcm-token" and sent on by PushBootReceiver.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, PushHandleService.class);
        // Only the data payload is forwarded, each pair as a String extra.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // PushHandleService must call startForeground soon after starting, as the platform
        // requires of services started this way.
        ContextCompat.startForegroundService(this, intent);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // apply() updates the in-memory preferences at once, so the receiver started next reads
        // the new token.
        PreferenceHelper.getSharedPreferences(this).edit().putString("gcm-token", token).apply();
        // The intent is explicit, so it reaches only this app's receiver.
        sendBroadcast(new Intent(this, PushBootReceiver.class));
    }
}
