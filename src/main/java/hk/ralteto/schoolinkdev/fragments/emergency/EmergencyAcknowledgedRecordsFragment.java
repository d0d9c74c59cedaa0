/*
 * Shows the default user's acknowledged emergency records in a web view. The page is loaded from
 * the OAuth base URL, with the access token and that user's userID as query parameters.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class EmergencyAcknowledgedRecordsFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // With a null token no page is loaded.
        if (token != null) {
            final AppUser currentUser = AppUser.getDefaultUser();
            webView.loadUrl(OAuthManager.getBaseUrl(this.application) +
                    String.format("/emergency/acknowledgedRecords?access_token=%s&userID=%d",
                            token, currentUser.userID));
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        // Refresh is turned off for this page.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.emergency_receiving_record);
    }
}
