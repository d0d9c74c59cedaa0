package hk.ralteto.schoolinkdev.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.ui.ScreenWatermark;

import java.util.ArrayList;
import java.util.List;

/**
 * The BaseFragment helpers for list screens, which need ListFragment as their superclass.
 */
public abstract class BaseListFragment extends ListFragment {

    public SelnoNorApplication application;
    public List<ScreenWatermark> watermarks = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        application = (SelnoNorApplication) context.getApplicationContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Watermarks are hidden and dropped on every pause, as in BaseFragment.
        for (ScreenWatermark watermark : watermarks) {
            watermark.hide();
        }
        watermarks.clear();
    }

    private BaseActionBarActivity activity() {
        // Null when detached; the host must be a BaseActionBarActivity.
        return (BaseActionBarActivity) getActivity();
    }

    /** Runs the task on a new thread. */
    public void runTask(Runnable task) {
        // The task runs off the UI thread; it must reach views through runOnUiThread, which does
        // nothing once detached.
        new Thread(task).start();
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(action);
    }

    public void pushFragment(Fragment fragment) {
        if (activity() != null) activity().pushContent(fragment);
    }

    public void setTitle(int resId) {
        if (activity() != null) activity().setTitle(resId);
    }

    public void setTitleText(String title) {
        if (activity() != null) activity().setTitle(title);
    }

    public void showProgress() {
        if (activity() != null) activity().showProgress(true);
    }

    public void hideProgress() {
        if (activity() != null) activity().hideProgress();
    }

    public void showDialog(String title, String message) {
        UIHelpers.showMessageDialog(getActivity(), title, message, null);
    }
}
