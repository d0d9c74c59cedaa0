package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.app.Dialog;

import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.helpers.UIHelpers;

/**
 * Answer of the message password dialog: once the password is right, the message is drawn again.
 */
class FlexibleMessageDetailFragment$7 implements UIHelpers.MessageListTabInputPasswordInterface {
    public final FlexibleMessageDetailFragment fragment;

    public FlexibleMessageDetailFragment$7(FlexibleMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JsonElement response) {
        if (response != null && fragment.message != null) fragment.runOnUiThread(fragment::refreshContent);
    }

    @Override
    public void onDialogShown(Dialog dialog) {
    }

    @Override
    public void run() {
    }
}
