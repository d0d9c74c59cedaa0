package hk.ralteto.schoolinkdev.fragments.attendance;

import util.StringAppender;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Web page for taking attendance on one lesson, which is described by the JSON string in the
 * "item" argument.
 */
public class AttendanceMarkingFragment extends BaseOAuthWebFragment
{
  public static final int DEFAULT_VALUE = 0;

  @Override
  public final void loadPage(String accessToken)
  {
    if (accessToken != null)
    {
      AppUser defaultUser = AppUser.getDefaultUser();
      // item must be a JSON object with groupID, date and periodTime; AttendanceTimetableFragment
      // supplies it from the tapped lesson.
      JsonObject item = APIHttpClient.parseForJsonObject(getArguments().getString("item"));
      Object[] args = new Object[5];
      args[0] = accessToken;
      args[1] = Integer.valueOf(defaultUser.userID);
      args[2] = Integer.valueOf(item.p("groupID").g());
      args[3] = item.p("date").k();
      args[4] = item.p("periodTime").k();
      // The five args follow the format order: token, userID, groupID, date, periodTime.
      String url = StringAppender.buildUrl("/attendance/takeAttendance?access_token=%s&userID=%d&groupID=%d&date=%s&periodTime=%s", args, new StringBuilder().append(OAuthManager.getBaseUrl(application)));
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
