/*
 * Shows the server's user-group attendance page in the inherited web view, with the access token
 * and the default user's ID as query parameters.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class AttendanceUserGroupsFragment extends BaseOAuthWebFragment
{
  @Override
  public final void loadPage(String accessToken)
  {
    // A null token requests no page, so the web view keeps whatever it showed before.
    if (accessToken != null)
    {
      AppUser defaultUser = AppUser.getDefaultUser();
      // Argument order must match the format: the token fills %s first, then the integer user ID
      // fills %d.
      Object[] args = new Object[2];
      args[0] = accessToken;
      args[1] = Integer.valueOf(defaultUser.userID);
      webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/attendance/userGroupAttendance?access_token=%s&userID=%d", args));
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.attendance_menu_all_user_groups);
  }
}
