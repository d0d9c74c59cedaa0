/*
 * Builds the emergency dialog for a ReceiveEmergencyActivity on the UI thread and loads the
 * emergency record's page into its web view, authorised by the access token the activity received.
 * The confirm button and any dismissal finish the activity, whose onDestroy then releases the
 * ringtone player.
 */
package hk.ralteto.schoolinkdev;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

class ReceiveEmergencyActivity$1 implements Runnable {
    public final ReceiveEmergencyActivity activity;
    public final String accessToken;

    public ReceiveEmergencyActivity$1(ReceiveEmergencyActivity activity, String accessToken) {
        this.activity = activity;
        this.accessToken = accessToken;
    }

    @Override
    public void run() {
        activity.dialog = new Dialog(activity);
        // Not cancelable, so the confirm button is the only way to acknowledge the alert.
        activity.dialog.setCancelable(false);
        activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.dialog.setContentView(R.layout.dialog_emergency);

        RelativeLayout layout = (RelativeLayout)activity.dialog.findViewById(R.id.layout);
        layout.setBackgroundColor(UIHelpers.getTopBarColor(activity.getApplicationContext()));

        activity.webView = (WebView) activity.dialog.findViewById(R.id.webView);
        activity.webView.getSettings().setJavaScriptEnabled(true);

        Button button = (Button)activity.dialog.findViewById(R.id.confirmButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing closes the dialog window while the activity still exists; the dismiss
                // listener then calls finish as well.
                activity.dialog.dismiss();
                activity.finish();
            }

        });

        activity.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });

        activity.dialog.show();

        // Example: base URL B, record 42 and token T give
        // B/emergency/view?recordID=42&access_token=T, with the token inserted as given.
        String url = new StringBuilder().append(OAuthManager.getBaseUrl(activity.getApplicationContext()))
                .append(String.format("/emergency/view?recordID=%d&access_token=%s", activity.recordId, this.accessToken))
                .toString();
        activity.webView.loadUrl(url);
    }
}
