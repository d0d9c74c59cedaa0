package hk.ralteto.schoolinkdev.fragments.groupMessage;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/**
 * The announcements tab: the school's announcements for the user, a web page; the user's count of
 * new announcements is cleared once it shows.
 */
public class GroupMessageWebFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        // Without a token nothing loads, and the count of new announcements stays.
        if (accessToken != null) {
            AppUser user = AppUser.getDefaultUser();
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/groupMessage/list?userID=%d&access_token=%s", user.userID, accessToken));
            // The count clears when the page loads. It is saved before the badges redraw, so the
            // badges show zero.
            user.newGroupMessage = 0;
            user.save();
            UIHelpers.updateTabBadges(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_announcement);
        // the tab bar that the chat tab hid when it was left
        if (application.getCustomer().isDefaultLandingPage()) ((BaseActionBarActivity) getActivity()).showTab();
    }
}
