package hk.ralteto.schoolinkdev.fragments.booking;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web form of a booking of several resources at once, for schools that allow multiple booking. */
public class BookingNewFormFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // Without a token nothing is loaded.
        if (token != null) {
            // The userID is always the default user's.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/booking/newForm?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        // Refresh is turned off for this form page.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.booking_menu_new_request);
    }
}
