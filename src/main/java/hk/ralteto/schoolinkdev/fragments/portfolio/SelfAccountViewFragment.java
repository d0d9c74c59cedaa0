/*
 * Shows a student's self account description page in the OAuth web view. loadPage builds the
 * portfolio description URL from the base URL, the login and viewed user IDs taken from the
 * arguments, and the access token, then loads it. A null token loads nothing.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.Bundle;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

public class SelfAccountViewFragment extends BaseOAuthWebFragment
{
    public int viewUserId;
    public int loginUserId;

    @Override
    public void loadPage(String token)
    {
        if (token != null)
        {
            Bundle bundle = getArguments();
            // Without arguments the two IDs keep their current values, which are 0 for a new
            // instance.
            if (bundle != null)
            {
                loginUserId = bundle.getInt("loginUserID");
                viewUserId = bundle.getInt("viewUserID");
            }

            // Puts the login user ID in userID, the viewed student ID in studentUserID and the
            // token in access_token.
            String url = String.format("%s/portfolio/description?userID=%d&studentUserID=%d&access_token=%s", OAuthManager.getBaseUrl(application), loginUserId, viewUserId, token);

            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setTitle(R.string.portfolio_self_account_chi);
    }

    /**
     * Turns off refresh for this page.
     */
    @Override
    public boolean isRefreshEnabled()
    {
        return false;
    }
}
