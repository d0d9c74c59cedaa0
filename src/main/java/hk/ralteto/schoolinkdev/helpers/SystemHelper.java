package hk.ralteto.schoolinkdev.helpers;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.jaredrummler.android.device.DeviceName;

import hk.selnonor.chw.BuildConfig;
import hk.selnonor.chw.R;

public class SystemHelper {

    public static boolean isHuaweiMobileServicesAvailable(Context context) {
        return HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** The push service the device registers with: Huawei's where it is present, as MainActivity picks it. */
    public static String getDeviceType(Context context) {
        // Where both Huawei and Google services are present, Huawei wins.
        return isHuaweiMobileServicesAvailable(context) ? "huawei" : "android";
    }

    public static String getDeviceName(Context context) {
        return DeviceName.getDeviceName();
    }

    /** The device id the server issued, kept in the "udid" setting; null until there is one. */
    public static String getUdid(Context context) {
        return PreferenceHelper.getSharedPreferences(context).getString("udid", null);
    }

    public static String getVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /** Positive when version a is newer than b, e.g. "6.1.10" against "6.1.5"; missing parts count as 0. */
    public static Integer compareVersions(String a, String b) {
        // Surrounding spaces are trimmed; parts are split on dots.
        String[] left = a.trim().split("\\."), right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // Non-digits are dropped and "0" is prefixed, so an empty or letter-only part counts
            // as 0 and "5-beta" as 5; "6.1" and "6.1.0" are equal. A part of more than ten digits
            // can overflow int and throw NumberFormatException.
            int l = i < left.length ? Integer.parseInt("0" + left[i].replaceAll("\\D", "")) : 0;
            int r = i < right.length ? Integer.parseInt("0" + right[i].replaceAll("\\D", "")) : 0;
            // Parts compare as numbers, so 10 is above 5; only the sign of the result matters.
            if (l != r) return Integer.compare(l, r);
        }
        return 0;
    }

    private static String installer(Context context) {
        // Null when the installing package is not known, e.g. an install from a development
        // machine.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static boolean isGooglePlayInstall(Context context) {
        return "com.android.vending".equals(installer(context));
    }

    /** Installed from a store other than Google Play; a package installer (a side-loaded file) is no store. */
    public static boolean isOtherStoreInstall(Context context) {
        String installer = installer(context);
        // A null installer counts as no store.
        return installer != null && !isGooglePlayInstall(context) && !installer.contains("packageinstaller");
    }

    public static CharSequence getAboutSummary(Context context) {
        return context.getString(R.string.settings_about_summary, getVersionName(context));
    }
}
