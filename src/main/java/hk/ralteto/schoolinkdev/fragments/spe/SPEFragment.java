/*
 * Loads the SPE main page for the default user, using the access token given to loadPage. The
 * title is the name from the SPE settings.
 */
package hk.ralteto.schoolinkdev.fragments.spe;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.spe.SPESettings;

/** The web page where a teacher enters the students' evaluations. */
public class SPEFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing and leaves the web view as it was.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/spe/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the customer-based titles of the other web screens, this name comes from the
        // single speSettings object.
        setTitle(SPESettings.speSettings().getName());
    }
}
