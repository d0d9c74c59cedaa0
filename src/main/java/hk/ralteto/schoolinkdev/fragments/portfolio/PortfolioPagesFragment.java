/*
 * Loads the portfolio page named by the "pageID" argument, using the access token. The title comes
 * from the PortfolioPages entry with the same ID, named with the app's resources.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioPages;

/** One information page of the portfolio module, "pageID", as the server shows it. */
public class PortfolioPagesFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        if (token != null) {
            // A null token loads nothing. The ID is read from the same argument as in onResume, so
            // the page and its title match.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/portfolio/page?access_token=%s&pageID=%d", token, getArguments().getInt("pageID")));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(PortfolioPages.findPage(getArguments().getInt("pageID")).getName(getResources()));
    }
}
