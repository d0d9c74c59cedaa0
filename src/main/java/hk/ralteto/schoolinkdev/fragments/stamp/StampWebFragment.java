package hk.ralteto.schoolinkdev.fragments.stamp;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;

/**
 * A stamp page of the server, at the subclass's path, for the user "userID". The stamp menu sets
 * the title; without one the module's menu name is shown.
 */
public abstract class StampWebFragment extends BaseOAuthWebFragment {
    /**
     * This is null unless the menu sets it, in which case onResume falls back to the menu name.
     */
    public String title;

    public abstract String getPath();

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // A missing "userID" argument is sent as 0.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("%s?access_token=%s&userID=%d", getPath(), token, getArguments().getInt("userID")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is read at resume, so setting it before the fragment is shown is enough.
        setTitle(title != null ? title : StampSettings.findByCustomer(application.getCustomer().customerID).getMenuName());
    }
}
