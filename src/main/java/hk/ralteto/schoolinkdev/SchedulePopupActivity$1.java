/*
 * Runs on the UI thread once an access token arrives. It builds an untitled dialog that cannot be
 * cancelled, with a background in the top bar colour, and stores the dialog and its
 * JavaScript-enabled web view on the activity. It then wires the confirm button and dismissal to
 * separate listeners, shows the dialog and loads the substitution page for the activity's schedule
 * id, passing the token as a query parameter.
 */
package hk.ralteto.schoolinkdev;

import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

class SchedulePopupActivity$1 implements Runnable
{
  public final SchedulePopupActivity activity;
  public final String accessToken;
  
  public SchedulePopupActivity$1(SchedulePopupActivity activity, String accessToken)
  {
    this.activity = activity;
    this.accessToken= accessToken;
  }
  
  @Override
  public final void run()
  {
    activity.dialog = new Dialog(activity);
    activity.dialog.setCancelable(false);
    activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    activity.dialog.setContentView(R.layout.dialog_schedule);
    ((RelativeLayout)activity.dialog.findViewById(R.id.layout)).setBackgroundColor(UIHelpers.getTopBarColor(activity.getApplicationContext()));
    activity.webView = ((WebView)activity.dialog.findViewById(R.id.webView));
    activity.webView.getSettings().setJavaScriptEnabled(true);
    ((Button)activity.dialog.findViewById(R.id.confirmButton)).setOnClickListener(new SchedulePopupActivity$1$1(this));
    activity.dialog.setOnDismissListener(new SchedulePopupActivity$1$2(this));
    activity.dialog.show();
    StringBuilder builder = new StringBuilder().append(OAuthManager.getBaseUrl(activity.getApplicationContext()));
    // For base B, id 42 and token T, the page loaded is
    // B/schedule/viewSubstitution/42?access_token=T; the id is the one onCreate read from the
    // intent.
    String url = builder.append(String.format("/schedule/viewSubstitution/%d?access_token=%s", activity.substituteScheduleId, accessToken)).toString();
    activity.webView.loadUrl(url);
  }
}
