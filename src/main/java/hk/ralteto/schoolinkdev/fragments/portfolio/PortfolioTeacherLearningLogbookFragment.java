/*
 * Loads the teacher's learning logbook page for the default user, using the access token given to
 * loadPage. The title comes from a string resource.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/** The web page of the learning logbooks of the teacher's students. */
public class PortfolioTeacherLearningLogbookFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing and leaves the web view as it was.
        if (token != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/portfolio/teacherLearningLogbook?access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume.
        setTitle(R.string.portfolio_teacher_view_learning_logbook);
    }
}
