/*
 * Loads the activities page for the default user once a token is at hand; the title is the name
 * from ECASettings, read again at each resume.
 */
package hk.ralteto.schoolinkdev.fragments.eca;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.eca.ECASettings;

/** The web page where a teacher manages the extra-curricular activities. */
public class ECAFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // The URL is the OAuthManager base plus this path and query.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/eca/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(ECASettings.ecaSettings().getName());
    }
}
