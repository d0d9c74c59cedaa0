package hk.ralteto.schoolinkdev.fragments.contact;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web page where a user sends comments to the school and reads the replies. */
public class UserCommentsFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // Always for the default user.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/contact/userComments?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the contact menu's.
        setTitle(R.string.menu_contact);
    }
}
