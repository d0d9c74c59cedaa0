package hk.ralteto.schoolinkdev.fragments.homework;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.homework.HWSetting;

/** The web page of the homework a teacher sets and a student (or parent) submits. */
public class HomeworkMainFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // Loads only with a token, and always for the default user.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/homework/main?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is the module name from the homework settings.
        setTitle(HWSetting.hwSetting().getName());
    }
}
