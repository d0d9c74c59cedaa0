/*
 * Opens the server's payment page for one message. When loadPage gets an access token, it builds
 * the URL from the base address, the message's messageID and userID, and that token.
 */
package hk.ralteto.schoolinkdev.fragments.messages.payment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.message.Messages;

/**
 * Payment of the items a reply chose ("message"), a web page for the message's user.
 */
public class MessagePaymentWebFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        if (accessToken != null) {
            // The "message" argument must be a Messages. %d needs whole-number values, so
            // messageID and userID must be integers.
            Messages message = (Messages) getArguments().getSerializable("message");
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/message/payment?messageID=%d&userID=%d&access_token=%s",
                    message.messageID, message.userID, accessToken));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume.
        setTitle(R.string.message_payment_title);
    }
}
