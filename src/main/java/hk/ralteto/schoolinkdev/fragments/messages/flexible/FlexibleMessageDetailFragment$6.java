package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.widget.EditText;

import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Sends the simple reply (an empty answer list) once the user confirms, with the password when the
 * dialog asked for one; $6$1 handles the server's answer.
 */
class FlexibleMessageDetailFragment$6 implements UIHelpers.ConfirmPasswordInterface {
    public final FlexibleMessageDetailFragment fragment;

    public FlexibleMessageDetailFragment$6(FlexibleMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // No password was asked for, so the reply goes with null.
        send(null);
    }

    @Override
    public void onPasswordEntered(EditText password) {
        send(password.getText().toString());
    }

    public void send(String password) {
        fragment.showProgress();
        fragment.readButton.setEnabled(false);
        // An empty JSON array marks a reply with no answers. It posts to the same endpoint as the
        // form with answers.
        APIHttpClient.post("/api/replyMessage", fragment.replyForm(password).addFormDataPart("replyArray", "[]").build(),
                new FlexibleMessageDetailFragment$6$1(this));
    }
}
