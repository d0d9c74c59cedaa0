package hk.ralteto.schoolinkdev.fragments.messages;

import android.app.Dialog;

import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.helpers.UIHelpers;

/**
 * Answer of the message password dialog: once the password is right, the message is drawn again.
 */
public class PasswordInputListener implements UIHelpers.MessageListTabInputPasswordInterface {
    public final BaseMessageDetailFragment fragment;

    public PasswordInputListener(BaseMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JsonElement response) {
        // A null response or a message not loaded yet leaves the screen as it is.
        if (response != null && fragment.message != null) fragment.runOnUiThread(fragment::refreshContent);
    }

    @Override
    public void onDialogShown(Dialog dialog) {
    }

    @Override
    public void run() {
    }
}
