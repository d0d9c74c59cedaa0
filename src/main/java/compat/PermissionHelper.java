package compat;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionHelper {

    /** Whether the notification permission was refused before, so a rationale is due instead of a new request. */
    public static boolean shouldShowRationale(Activity activity) {
        // Gives false both before the first request and after the user has chosen not to be asked
        // again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }
}
