package hk.ralteto.schoolinkdev.base;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Web view client of the web screens: pages of the school's server stay in the web view.
 */
public class CommonWebViewClient extends WebViewClient {

    /**
     * The fragment is not kept.
     */
    public CommonWebViewClient(BaseWebFragment fragment) {
    }

    /** True for a page of the school's server, which the web view loads itself. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the host is compared; scheme, port and path may differ. A URL without a host gives
        // false.
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(APIHttpClient.getAbsoluteUrl("")).getHost());
    }

    public static Intent createEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that send email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_CC, cc);
        return intent;
    }
}
