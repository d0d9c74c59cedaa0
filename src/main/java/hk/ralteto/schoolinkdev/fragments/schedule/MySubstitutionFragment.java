/*
 * Shows the default user's substitution schedule in the OAuth web view of the base class; loadPage
 * appends "/schedule/mySubstitutions" with the access token and user ID to the OAuth base URL and
 * loads nothing when the token is null.
 */
package hk.ralteto.schoolinkdev.fragments.schedule;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class MySubstitutionFragment extends BaseOAuthWebFragment {

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void loadPage(String accessToken) {
        if (accessToken != null) {
            AppUser defaultUser = AppUser.getDefaultUser();

            StringBuilder builder = new StringBuilder().append(OAuthManager.getBaseUrl(application));
            // For example, token "abc" and userID 42 append
            // "/schedule/mySubstitutions?access_token=abc&userID=42".
            String url = builder.append(String.format("/schedule/mySubstitutions?access_token=%s&userID=%d",
                    accessToken, defaultUser.userID)).toString();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.schedule_my_substitution);
    }

}
