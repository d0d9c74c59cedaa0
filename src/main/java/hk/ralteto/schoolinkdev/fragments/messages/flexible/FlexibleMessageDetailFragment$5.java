/*
 * Once the dialog returns, the dialog closes, progress shows and the send button locks, and then
 * one multipart request goes to /api/replyMessage. That request carries the fragment's replyForm
 * fields, the answers and every picked image. The $5$1 callback keeps this instance and reaches
 * the fragment through its fragment field to restore the form or mark the message replied.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.app.AlertDialog;

import com.google.gson.JsonArray;

import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends the answers once the reply confirm dialog is confirmed (with the password it asked for, or
 * null), each attached image as "image[questionID]"; $5$1 handles the server's answer.
 */
class FlexibleMessageDetailFragment$5 implements UIHelpers.ConfirmPasswordInterface {
    public final FlexibleMessageDetailFragment fragment;
    /**
     * Sent as its JSON text through toString, under the form part "replyArray".
     */
    public final JsonArray replyArray;
    public final boolean isPaymentQuestions;

    public FlexibleMessageDetailFragment$5(FlexibleMessageDetailFragment fragment, JsonArray replyArray, boolean isPaymentQuestions) {
        this.fragment = fragment;
        this.replyArray = replyArray;
        this.isPaymentQuestions = isPaymentQuestions;
    }

    @Override
    public void verifyPassword(String password, AlertDialog dialog) {
        dialog.dismiss();
        fragment.showProgress();
        // Locked before the post so the form is not sent twice; $5$1$1 and $5$1$2 enable it again.
        fragment.sendReplyButton.setEnabled(false);
        MultipartBody.Builder form = fragment.replyForm(password).addFormDataPart("replyArray", replyArray.toString());
        // imagePaths maps a question key to a local file path. The key goes through
        // adapter.questionIDs to get the server's question ID, so if that gives 57 the part is
        // named "image[57]".
        for (Object entry : fragment.imagePaths.entrySet()) {
            Map.Entry image = (Map.Entry) entry;
            File file = new File((String) image.getValue());
            form.addFormDataPart("image[" + fragment.adapter.questionIDs.get(image.getKey()) + "]", file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file));
        }
        APIHttpClient.post("/api/replyMessage", form.build(), new FlexibleMessageDetailFragment$5$1(this));
    }
}
