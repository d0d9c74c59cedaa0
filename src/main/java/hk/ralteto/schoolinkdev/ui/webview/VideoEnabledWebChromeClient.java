/*
 * Swaps the page's layout for the full-screen view the web view hands over, and swaps back when
 * full screen ends. It keeps the callback so it can tell the web view when the view is gone.
 * customViewShowing records which state is current, and toggledFullscreenCallback, when set, hears
 * each change.
 */
package hk.ralteto.schoolinkdev.ui.webview;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's full-screen video in videoLayout in place of nonVideoLayout.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void onFullscreenToggled(boolean enterFullscreen);
    }

    public ToggledFullscreenCallback toggledFullscreenCallback;
    public boolean customViewShowing = false;

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private CustomViewCallback customViewCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        customViewShowing = true;
        customViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page layout's size and position while the video
        // covers it.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.onFullscreenToggled(true);
    }

    @Override
    public void onHideCustomView() {
        // With no video showing there is nothing to remove or report, so an extra call returns
        // early and no callback is told twice.
        if (!customViewShowing) return;
        customViewShowing = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeAllViews();
        nonVideoLayout.setVisibility(View.VISIBLE);
        // The web view is told the video is gone only after the page layout is visible again.
        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
        if (toggledFullscreenCallback != null) toggledFullscreenCallback.onFullscreenToggled(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The view given to the constructor, shown while a full-screen video loads.
        return loadingView;
    }

    /** File input of older web views; subclasses take the file. */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }
}
