/*
 * Shows a substitution schedule as a popup over a background layout. onCreate reads the schedule
 * id from the intent and asks for an access token, and the token callback hands building the
 * dialog to the UI thread, where views must be touched.
 */
package hk.ralteto.schoolinkdev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

public class SchedulePopupActivity
  extends Activity
  implements OAuthManager.OAuthListener
{
  public Dialog dialog;
  public int substituteScheduleId;
  public WebView webView;
  
  @Override
  public final void onAccessTokenReceived(String accessToken)
  {
    runOnUiThread(new SchedulePopupActivity$1(this, accessToken));
  }
  
  @Override
  public final void attachBaseContext(Context context)
  {
    super.attachBaseContext(MyContextWrapper.wrap(context));
  }
  
  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.dialog_background);
    this.substituteScheduleId = getIntent().getIntExtra("substituteScheduleID", 0);
    // A missing extra reads as 0, so without an id the activity closes at once and never asks for
    // a token.
    if (this.substituteScheduleId != 0)
    {
      OAuthManager.requestAccessToken(this, this);
      return;
    }
    finish();
  }
}
