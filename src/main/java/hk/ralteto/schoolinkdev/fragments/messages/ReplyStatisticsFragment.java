package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/**
 * How often each answer of a message's questions ("messageID") was chosen, a web page.
 */
public class ReplyStatisticsFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        if (accessToken != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/message/statistics?messageID=%d&userID=%d&access_token=%s",
                    getArguments().getInt("messageID"), AppUser.getDefaultUser().userID, accessToken));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.message_detail_view_reply_statistics);
    }
}
