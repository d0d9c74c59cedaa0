package hk.ralteto.schoolinkdev.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's settings: the ones the settings screen shows, and the server address "serverURL". */
public class PreferenceHelper {

    public static SharedPreferences getSharedPreferences(Context context) {
        // The default preferences file, the same one the settings screen's preferences are stored
        // in.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
