package hk.ralteto.schoolinkdev.fragments.messages;

import android.widget.EditText;

import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Sends the five answers of a message once the user confirms, with the password when the confirm
 * dialog asked for one; ReplyCallback handles the server's answer.
 */
class SendReplyListener implements UIHelpers.ConfirmPasswordInterface {
    public final MessageDetailFragment fragment;
    /**
     * All five are always sent, each as its own form part.
     */
    public final String reply1, reply2, reply3, reply4, reply5;

    public SendReplyListener(MessageDetailFragment fragment, String reply1, String reply2, String reply3, String reply4, String reply5) {
        this.fragment = fragment;
        this.reply1 = reply1;
        this.reply2 = reply2;
        this.reply3 = reply3;
        this.reply4 = reply4;
        this.reply5 = reply5;
    }

    @Override
    public void run() {
        // Confirmed without a password dialog: null makes replyForm send the stored message
        // password.
        send(null);
    }

    @Override
    public void onPasswordEntered(EditText password) {
        // The typed password is sent raw to replyForm, which encodes it.
        send(password.getText().toString());
    }

    public void send(String password) {
        APIHttpClient.post("/api/replyMessage", fragment.replyForm(password)
                .addFormDataPart("reply1", reply1).addFormDataPart("reply2", reply2).addFormDataPart("reply3", reply3)
                .addFormDataPart("reply4", reply4).addFormDataPart("reply5", reply5).build(), new ReplyCallback(this));
    }
}
