/*
 * Opens the school's activity page with the OAuth token and the default user's id in the query,
 * and sets the activities title on every resume.
 */
package hk.ralteto.schoolinkdev.fragments.activities;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web page of the school's activities, where a user enrols in them. */
public class ActivityMainFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token leaves the web view as it is.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/activity/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than once, so the title is applied again each time the screen
        // resumes.
        setTitle(R.string.menu_activity);
    }
}
