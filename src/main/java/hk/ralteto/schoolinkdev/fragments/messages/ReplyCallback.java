/*
 * Handles the server's answer to a reply sent through a SendReplyListener, and reads that
 * listener's fragment and five answers. A successful response copies the answers onto the stored
 * Messages row, saves it and makes it the fragment's current message, so the next
 * refreshReplyState locks the form. Failures show an error dialog chosen by the status code or by
 * the response's success flag.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.view.View;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class ReplyCallback implements APIHttpClient.FutureCallback {
    public final SendReplyListener callback;

    public ReplyCallback(SendReplyListener callback) {
        this.callback = callback;
    }

    @Override
    public void onGetData(int statusCode, Object responseBody) {
        // The body is cast before the status is checked, but it is only read once the status is
        // 200.
        JsonObject result = (JsonObject) responseBody;

        MessageDetailFragment f = callback.fragment;

        // The web view is shown again and the reply state refreshed whatever the outcome. This is
        // posted before the local message is replaced below, so on success the state is refreshed
        // again after it.
        f.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.webView.setVisibility(View.VISIBLE);
                f.refreshReplyState();
            }
        });

        if (statusCode != 200) {
            UIHelpers.showMessageDialog(f.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
            return;
        }

        if (result.get("success").getAsBoolean()) {
            // The stored row is looked up by message and user ID; if none exists nothing is saved
            // and the fragment keeps its current message.
            Messages storedMessage = Messages.findMessage(f.message.messageID, f.message.userID);
            if (storedMessage != null) {
                storedMessage.userReply = callback.reply1;
                storedMessage.userReply2 = callback.reply2;
                storedMessage.userReply3 = callback.reply3;
                storedMessage.userReply4 = callback.reply4;
                storedMessage.userReply5 = callback.reply5;
                storedMessage.save();
                f.message = storedMessage;
            }

            // Posted after f.message is replaced, so this refresh sees the new answers and locks
            // the form; the unread list is updated with it.
            f.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    f.refreshReplyState();
                    f.refreshUnreadList();
                }
            });
        } else {
            UIHelpers.showMessageDialog(f.getActivity(), R.string.message_reply_error_title, R.string.message_reply_error_message, null);
        }
    }

    @Override
    public void onException(int statusCode, Exception e) {
        MessageDetailFragment f = callback.fragment;

        f.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.webView.setVisibility(View.VISIBLE);
            }
        });

        // With no exception object only the web view is shown again. Otherwise 403 maps to the
        // reply error, 400 to the missing-answer dialog, and any other code to the network error.
        if (e != null) {
            if (statusCode == 403) {
                UIHelpers.showMessageDialog(f.getActivity(), R.string.message_reply_error_title, R.string.message_reply_error_message, null);
            } else if (statusCode == 400) {
                UIHelpers.showMessageDialog(f.getActivity(), R.string.message_reply_missing_answer_title, R.string.message_reply_missing_answer_message, null);
            } else {
                UIHelpers.showMessageDialog(f.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
            }

            e.printStackTrace();
        }
    }
}
