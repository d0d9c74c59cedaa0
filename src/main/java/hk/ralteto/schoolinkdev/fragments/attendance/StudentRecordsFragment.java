/*
 * Shows a student's attendance records in the web view by loading a server page. The URL is built
 * from the OAuth base URL, the access token, the default user's ID and the user found for the
 * studentUserID argument. Nothing loads while the token is null.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class StudentRecordsFragment extends BaseOAuthWebFragment {
    @Override
    public void loadPage(String token) {
        if (token != null) {
            AppUser appUser = AppUser.getDefaultUser();
            int studentId = getArguments().getInt("studentUserID");
            // The student is resolved from the argument ID, and the URL carries that user's
            // userID.
            AppUser student = AppUser.findUser(studentId);
            StringBuilder builder = new StringBuilder().append(OAuthManager.getBaseUrl(application));
            String path = "/attendance/studentRecords?access_token=%s&userID=%d&studentUserID=%d";
            String url = builder.append(String.format(path, token, appUser.userID, student.userID)).toString();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.attendance_menu_check_records);
    }
}
