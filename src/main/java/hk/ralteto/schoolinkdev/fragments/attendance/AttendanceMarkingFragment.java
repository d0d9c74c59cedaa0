/*
 * Opens the server's attendance-taking page for one lesson in the web view. The URL is built from
 * the access token, the default user's ID and the lesson JSON passed under the item argument.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

public class AttendanceMarkingFragment extends BaseOAuthWebFragment
{
  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void loadPage(String accessToken)
  {
    // A null token requests no page.
    if (accessToken != null)
    {
      AppUser defaultUser = AppUser.getDefaultUser();
      // The item argument is the lesson's get object as serialized by AttendanceTimetableFragment.
      // groupID must be an integer and date and periodTime must be strings, or the get calls below
      // fail.
      JsonObject item = APIHttpClient.parseForJsonObject(getArguments().getString("item"));
      Object[] args = new Object[5];
      args[0] = accessToken;
      args[1] = Integer.valueOf(defaultUser.userID);
      args[2] = Integer.valueOf(item.get("groupID").getAsInt());
      args[3] = item.get("date").getAsString();
      args[4] = item.get("periodTime").getAsString();
      String url = OAuthManager.getBaseUrl(application) + String.format("/attendance/takeAttendance?access_token=%s&userID=%d&groupID=%d&date=%s&periodTime=%s", args);
      this.webView.loadUrl(url);
    }
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.attendance_menu_check_records);
  }
}
