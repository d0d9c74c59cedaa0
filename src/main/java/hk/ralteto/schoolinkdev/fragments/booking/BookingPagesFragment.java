/*
 * Shows one booking information page in the web view; the "pageID" argument picks both the page in
 * the URL and the title shown on resume.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.booking.BookingPages;

/** One information page of the booking module, "pageID", as the server shows it. */
public class BookingPagesFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing; "pageID" is read with getInt, so a missing key gives 0 in
        // the URL.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/booking/page?access_token=%s&pageID=%d", token, getArguments().getInt("pageID")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(BookingPages.findPage(getArguments().getInt("pageID")).getPageTitle());
    }
}
