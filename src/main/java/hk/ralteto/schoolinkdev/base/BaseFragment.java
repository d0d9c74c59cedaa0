package hk.ralteto.schoolinkdev.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.Tracker;

import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.ui.ScreenWatermark;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the screens shown in BaseActionBarActivity: navigation, title, progress and dialog calls
 * go to the activity, and do nothing once the fragment is detached.
 */
public abstract class BaseFragment extends Fragment {

    public SelnoNorApplication application;
    public Tracker tracker;
    public List<ScreenWatermark> watermarks = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach, so application and tracker are null before the first attach.
        application = (SelnoNorApplication) context.getApplicationContext();
        tracker = application.getTracker();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Watermarks last only until the next pause; showWatermark must be called again after each
        // resume.
        for (ScreenWatermark watermark : watermarks) {
            watermark.hide();
        }
        watermarks.clear();
    }

    private BaseActionBarActivity activity() {
        // Null when detached; the host must be a BaseActionBarActivity or the cast fails.
        return (BaseActionBarActivity) getActivity();
    }

    public void pushFragment(Fragment fragment) {
        if (activity() != null) activity().pushContent(fragment);
    }

    public void popFragment() {
        if (activity() != null) activity().popContent();
    }

    public void replaceFragment(Fragment fragment) {
        if (activity() != null) activity().replaceContent(fragment);
    }

    public void switchFragment(Fragment fragment) {
        if (activity() != null) activity().switchContent(fragment);
    }

    /** True when there is a screen to go back to in this section. */
    public boolean canGoBack() {
        // Counts the entries of the activity's whole fragment back stack.
        return activity() != null && activity().getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    public void goToLanding() {
        if (activity() != null) activity().goToLanding();
    }

    public void setTitle(int resId) {
        if (activity() != null) activity().setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        if (activity() != null) activity().setTitle(title);
    }

    public void setSubTitle(CharSequence subTitle) {
        if (activity() != null) activity().setSubTitle(subTitle);
    }

    public void setTitleClickable(ChatGroups group) {
        if (activity() != null) activity().setTitleClickable(group);
    }

    public void hideTab() {
        if (activity() != null) activity().hideTab();
    }

    public void enableSlidingMenu() {
        if (activity() != null) activity().enableDrawer();
    }

    public void disableSlidingMenu() {
        if (activity() != null) activity().disableDrawer();
    }

    public void checkBackButtonState() {
        if (activity() != null) activity().checkBackButtonState();
    }

    public void showProgress() {
        showProgress(true);
    }

    public void showProgress(boolean withNetwork) {
        if (activity() != null) activity().showProgress(withNetwork);
    }

    public void hideProgress() {
        if (activity() != null) activity().hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        // getActivity is read once, so the check and the call use the same value.
        if (activity != null) activity.runOnUiThread(action);
    }

    public Intent registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return activity() == null ? null : activity().registerPackageReceiver(receiver, filter);
    }

    public void openFile(String url, String fileName, boolean updateContent) {
        if (activity() != null) activity().openFile(url, fileName, updateContent);
    }

    public void showDialog(String message) {
        showDialog(null, message);
    }

    public void showDialog(String title, String message) {
        UIHelpers.showMessageDialog(getActivity(), title, message, null);
    }

    /**
     * Covers the screen with five rows of the user's name when the app settings ask for a
     * watermark at this location; they are removed in onPause.
     */
    public void showWatermark(String location) {
        AppSetting setting = AppSetting.defaultSetting();
        AppUser user = AppUser.getDefaultUser();
        // The location must match one comma-separated entry exactly; spaces are not trimmed, so
        // "a, b" does not match "b".
        if (setting == null || !setting.showWatermarkInApp || user == null || setting.watermarkLocation == null
                || !Arrays.asList(setting.watermarkLocation.split(",")).contains(location)) {
            return;
        }
        String maskingText = user.username.toUpperCase();
        // Five copies joined by spaces, for example "ABC ABC ABC ABC ABC".
        maskingText = maskingText + " " + maskingText + " " + maskingText + " " + maskingText + " " + maskingText;
        for (int i = 0; i < 5; i++) {
            ScreenWatermark watermark = new ScreenWatermark(getActivity());
            // Vertical positions 0.25, 0.40, 0.55, 0.70 and 0.85.
            watermark.setVerticalPosition(0.25f + 0.15f * i);
            // Grey at alpha 40 of 255, about 16% opaque, so content stays readable.
            watermark.color = Color.argb(40, 128, 128, 128);
            watermark.textSize = 22;
            watermark.text = maskingText;
            watermark.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            watermark.angle = 30;
            // Kept in the list so onPause can hide it.
            watermarks.add(watermark);
            watermark.show();
        }
    }
}
