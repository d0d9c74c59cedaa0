/*
 * Loads the teacher-leave web page once the base fragment hands over an access token, and titles
 * the screen with the leave module's name each time it resumes.
 */
package hk.ralteto.schoolinkdev.fragments.teacherLeave;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.TeacherLeave.TeacherLeaveSettings;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * The web page of a teacher's leave: the page a notification names ("leaveReactUrl"), else the
 * leave overview.
 */
public class TeacherLeaveMainFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String token) {
        // A null token loads nothing.
        if (token != null) {
            String path = getArguments() != null && getArguments().containsKey("leaveReactUrl") ? getArguments().getString("leaveReactUrl") : "/teacherLeave/main";
            // The token and user ID are joined with & when the path already has a query, e.g.
            // "/teacherLeave/x?id=3" gets "&access_token=...", and with ? otherwise.
            webView.loadUrl(APIHttpClient.getAbsoluteUrl(path) + (path.contains("?") ? "&" : "?")
                    + String.format("access_token=%s&userID=%d", token, AppUser.getDefaultUser().userID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(TeacherLeaveSettings.teacherLeaveSettings().getName());
    }
}
