package hk.ralteto.schoolinkdev.fragments.messages;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/**
 * A server page about the replies to one message ("messageID"), for a default user who may view
 * the message's status.
 */
public class MessageStatusWebFragment extends BaseOAuthWebFragment {

    /**
     * Server path of the page, and the string resource of its title.
     */
    private final String path;
    private final int title;

    public MessageStatusWebFragment(String path, int title) {
        this.path = path;
        this.title = title;
    }

    @Override
    public void loadPage(String accessToken) {
        // Without a token nothing loads and the page stays blank.
        if (accessToken != null) {
            // The path becomes part of the format string, so it must not contain '%'. userID is
            // always the default user's, not the message's user.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format(path + "?messageID=%d&userID=%d&access_token=%s",
                    getArguments().getInt("messageID"), AppUser.getDefaultUser().userID, accessToken));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(title);
    }
}
