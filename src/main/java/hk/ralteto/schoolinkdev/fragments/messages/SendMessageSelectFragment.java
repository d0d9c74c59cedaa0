package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/**
 * Writing a message: the server's page picks the message type and the recipients and sends it.
 */
public class SendMessageSelectFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        // Without a token nothing loads and the page stays blank.
        if (accessToken != null) {
            // The page always writes as the default user.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/message/send?userID=%d&access_token=%s",
                    AppUser.getDefaultUser().userID, accessToken));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_send_messages);
    }
}
