/*
 * Loads the leave page for the default user into the web view once the access token arrives,
 * titled with the leave-application menu string at each resume.
 */
package hk.ralteto.schoolinkdev.fragments.leave;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web page of leave applications: apply for leave and see the records. */
public class LeaveApplicationWebFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // A null token leaves the web view unchanged.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/leave/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_leave_application);
    }
}
