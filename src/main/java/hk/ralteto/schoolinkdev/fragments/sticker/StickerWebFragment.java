/*
 * Loads the sticker main page for the default user, using the access token given to loadPage. The
 * title is the menu name of the StickerSetting found for the current customer.
 */
package hk.ralteto.schoolinkdev.fragments.sticker;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.sticker.StickerSetting;

/** The web page of the school's sticker packs. */
public class StickerWebFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing and leaves the web view as it was.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/sticker/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is looked up by the current customer's customerID on each resume.
        setTitle(StickerSetting.findByCustomer(application.getCustomer().customerID).getMenuName());
    }
}
