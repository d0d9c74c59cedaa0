/*
 * Loads the menu item's server page in the web view, adding the OAuth token and the default user's
 * id to its query, once a token is given.
 */
package hk.ralteto.schoolinkdev.fragments;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/** The web page of a home-grid item of type 100, at the item's apiEndPoint ("menuItem"). */
public class AppMenuAPIFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // With a null token no page is loaded.
        if (token != null) {
            String path = ((AppMenuItems) getArguments().getSerializable("menuItem")).apiEndPoint;
            // The separator keeps any existing query: "/x?a=1" gets "&access_token=…", while "/x"
            // gets "?access_token=…".
            webView.loadUrl(APIHttpClient.getAbsoluteUrl(path) + (path.contains("?") ? "&" : "?")
                    + String.format("access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }
}
