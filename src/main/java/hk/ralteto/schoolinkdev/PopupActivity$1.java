/*
 * Builds and shows the message popup for a PopupActivity on the UI thread: a non-cancelable dialog
 * whose web view renders the stored message's HTML under its title and the user's name. The open
 * button passes the message and user IDs to LoginActivity, and closing or dismissing the dialog
 * finishes the activity, so the activity lasts only as long as the dialog.
 */
package hk.ralteto.schoolinkdev;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class PopupActivity$1 implements Runnable {
    /**
     * message and user are read from the activity, so PopupActivity assigns them before posting
     * this runnable.
     */
    public final PopupActivity activity;

    public PopupActivity$1(PopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dialog = new Dialog(activity);
        // Back and taps outside do not close the dialog; the two buttons are the way out.
        activity.dialog.setCancelable(false);
        activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.dialog.setContentView(R.layout.dialog);

        RelativeLayout layout = (RelativeLayout)activity.dialog.findViewById(R.id.layout);
        layout.setBackgroundColor(UIHelpers.getTopBarColor(activity.getApplicationContext()));

        activity.webView = (WebView) activity.dialog.findViewById(R.id.webView);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        ((TextView)activity.dialog.findViewById(R.id.messageTitle)).setText(activity.message.getTitle());
        ((TextView)activity.dialog.findViewById(R.id.messageSubTitle)).setText(activity.user.getName());

        Button button = (Button)activity.dialog.findViewById(R.id.openButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP brings an existing LoginActivity to the front and closes the
                // activities above it; the extras carry the notification flag and the message and
                // user IDs.
                intent.setFlags(intent.getFlags()
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_FROM_NOTIFICATION", true);
                intent.putExtra("Message", activity.messageId);
                intent.putExtra("USER", activity.userId);
                activity.startActivity(intent);
                activity.finish();
            }

        });
        button = (Button)activity.dialog.findViewById(R.id.closeButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Any dismissal finishes the activity, so its background screen never stays without the
        // dialog.
        activity.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                activity.finish();
            }
        });

        activity.dialog.show();

        // Content is loaded after show(), with the URL that APIHttpClient.getAbsoluteUrl returns
        // for an empty path as base, so relative links and images in the HTML resolve against it.
        activity.webView.loadDataWithBaseURL(APIHttpClient.getAbsoluteUrl(""), activity.message.getHTML(), "text/html", "UTF-8", null);
    }
}
