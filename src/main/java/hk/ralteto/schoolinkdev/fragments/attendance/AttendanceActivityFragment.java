/*
 * Shows the server's away-activity attendance page in the inherited web view, signed in with the
 * OAuth access token passed to loadPage, and titles the screen with the activity menu label.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class AttendanceActivityFragment extends BaseOAuthWebFragment
{
  @Override
  public final void loadPage(String accessToken)
  {
    // A null token requests no page, so the web view keeps whatever it showed before.
    if (accessToken != null)
    {
      AppUser defaultUser = AppUser.getDefaultUser();
      // Argument order must match the format: the integer user ID fills %d first, then the token
      // fills %s.
      Object[] args = new Object[2];
      args[0] = Integer.valueOf(defaultUser.userID);
      args[1] = accessToken;
      webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/attendance/away?userID=%d&access_token=%s", args));
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.attendance_menu_activity);
  }
}
