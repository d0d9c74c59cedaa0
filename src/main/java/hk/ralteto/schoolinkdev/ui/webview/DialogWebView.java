package hk.ralteto.schoolinkdev.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of a dialog: a tapped link is handed to the listener instead of being loaded.
 */
public class DialogWebView extends WebView {

    public interface Listener {
        void onLinkClicked(String url);
    }

    private Listener listener;

    public DialogWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) listener.onLinkClicked(url);
                // true even without a listener, so a tap never navigates this view; loads made in
                // code do not pass through here.
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
