/*
 * Loads the booking-management web page for the default user into the inherited web view, with the
 * OAuth token and user ID as query parameters; pull-to-refresh is off and the title is set again
 * on each resume.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class ManageBookingFragment extends BaseOAuthWebFragment {

    @Override
    public final void loadPage(String authToken) {
        // A null token loads nothing, and the web view keeps whatever it showed before.
        if(authToken != null) {
            AppUser currentUser = AppUser.getDefaultUser();
            String uri = OAuthManager.getBaseUrl(application) + String.format("/booking/manage?access_token=%s&userID=%d", authToken, currentUser.userID);
            webView.loadUrl(uri);
        }
    }

    @Override
    public final boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public final void onResume() {
    	super.onResume();
        setTitle(R.string.booking_menu_manage_bookings);
    }
}
