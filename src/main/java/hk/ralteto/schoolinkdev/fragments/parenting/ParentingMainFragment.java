/*
 * Loads the parenting main page for the default user, using the access token given to loadPage.
 * The title is the name of the ParentingSetting found for the current customer.
 */
package hk.ralteto.schoolinkdev.fragments.parenting;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.parenting.ParentingSetting;

/** The web page of the parenting articles and talks a parent joins. */
public class ParentingMainFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing and leaves the web view as it was.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/parenting/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, from the customer's setting.
        setTitle(ParentingSetting.findByCustomer(application.getCustomer().customerID).getName());
    }
}
