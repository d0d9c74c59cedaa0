/*
 * Loads the booking timetable page for the default user into the web view once a token is
 * available, and titles the screen with a fixed string.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web page of the bookings of each resource by date. */
public class BookingTimetableFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // The URL is the base from OAuthManager plus this path, with the token and the default
            // user's ID in the query.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/booking/timetable?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.booking_menu_timetable);
    }
}
