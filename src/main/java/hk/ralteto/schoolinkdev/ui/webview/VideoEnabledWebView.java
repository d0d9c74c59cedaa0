package hk.ralteto.schoolinkdev.ui.webview;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * Web view of the web screens; pages reach the app through the JS bridge object "app".
 */
public class VideoEnabledWebView extends DWebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands a read NFC tag number to the page's "nfcResult" handler. */
    public void sendNfcResult(Object[] args) {
        // args become the arguments of the page's handler, in order.
        callHandler("nfcResult", args);
    }
}
