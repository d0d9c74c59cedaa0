/*
 * Shows a message popup for the userID and messageID extras of its intent. With no default user it
 * finishes at once; otherwise it shows the locally stored message through PopupActivity$1, or
 * first asks AppManager for the message detail and repeats the local lookup in the callback,
 * finishing if the message still cannot be found.
 */
package hk.ralteto.schoolinkdev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

public class PopupActivity extends Activity implements AppManager.CompletionCallback {

    public int messageId;
    public int userId;
    public Messages message;
    public Dialog dialog;
    public WebView webView;
    public AppUser user;

    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(MyContextWrapper.wrap(base));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_background);

        if(AppUser.getDefaultUser() != null)
        {
            // Missing extras read as 0.
            userId = getIntent().getIntExtra("userID", 0);
            messageId = getIntent().getIntExtra("messageID", 0);

            message = Messages.findMessage(messageId, userId);
            if(message != null)
            {
                user = AppUser.findUser(userId);
                runOnUiThread(new PopupActivity$1(this));
            }
            else
            {
                // Message not stored locally yet: fetch it from the server
                APIHttpClient httpClient = APIHttpClient.getInstance();
                // The shared client is configured with the application context before the request
                // is made.
                httpClient.configure(getApplicationContext());
                AppManager.getMessageDetail(messageId,  userId, PopupActivity.this);
            }
        }
        else
        {
            finish();
        }
    }

    /** The fetched message is stored by now: it shows as a stored one does. */
    @Override
    public void onSuccess() {
        onFailure();
    }

    @Override
    public void onFailure() {
        // Both callbacks end here, so the message shows if it is stored by now, even after a
        // failed request; otherwise the activity finishes.
        message = Messages.findMessage(messageId, userId);
        if(message != null)
        {
            user = AppUser.findUser(userId);
            runOnUiThread(new PopupActivity$1(this));
        }
        else
        {
            finish();
        }
    }
}
