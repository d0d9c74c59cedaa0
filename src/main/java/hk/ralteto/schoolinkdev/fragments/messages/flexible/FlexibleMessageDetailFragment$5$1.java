/*
 * Handles the server's answer to a reply submission started through the outer confirm object. Both
 * methods first post a follow-up Runnable to the fragment's runOnUiThread, then log an analytics
 * event with category "Message" and show a dialog chosen by the status code and the JSON "success"
 * flag. A successful reply whose answers hit a payment item opens a payment web page instead of a
 * dialog. The tracker getters all return the same fragment tracker, so only the call site tells
 * the outcomes apart.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.fragments.messages.payment.MessagePaymentWebFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class FlexibleMessageDetailFragment$5$1 implements APIHttpClient.FutureCallback {
    public final FlexibleMessageDetailFragment$5 outer;

    public FlexibleMessageDetailFragment$5$1(FlexibleMessageDetailFragment$5 outer) {
        this.outer = outer;
    }

    @Override
    public void onException(int statusCode, Exception e) {
        // The posted Runnable runs whether or not an exception object was passed.
        this.outer.fragment.runOnUiThread(new FlexibleMessageDetailFragment$5$1$1(this));
        // Dialogs are chosen only when an exception is present: 403 means the reply was refused,
        // 400 means an answer is missing, and any other code is shown as a network error. The
        // event below is sent in every case.
        if (e != null) {
            if (statusCode == 403) {
                UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_error_title, R.string.message_reply_error_message, null);
            } else if (statusCode == 400) {
                UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_missing_answer_title, R.string.message_reply_missing_answer_message, null);
            } else {
                UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
            }
            e.printStackTrace();
        }
        Tracker tracker = FlexibleMessageDetailFragment.getPaymentReplyExceptionTracker(this.outer.fragment);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", "Message");
        eventBuilder.set("&ea", "Reply");
        // Value 0 marks a failed reply under the "Reply" action, while the outcomes in onGetData
        // use the "ReplyResult" action.
        eventBuilder.setValue(0);
        tracker.send(eventBuilder.build());
    }

    @Override
    public void onGetData(int statusCode, Object data) {
        // The cast assumes the client delivers a Gson JsonObject; the "success" member is read
        // only when the status is 200.
        JsonObject object = (JsonObject) data;
        this.outer.fragment.runOnUiThread(new FlexibleMessageDetailFragment$5$1$2(this));
        if (statusCode == 200) {
            if (object.get("success").getAsBoolean()) {
                Tracker tracker = FlexibleMessageDetailFragment.getPaymentReplySuccessTracker(this.outer.fragment);
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.set("&ec", "Message");
                eventBuilder.set("&ea", "ReplyResult");
                eventBuilder.setValue(1);
                tracker.send(eventBuilder.build());
                // When the outer object found a payment answer, the message is passed under
                // "message" to a payment web fragment and no success dialog is shown.
                if (this.outer.isPaymentQuestions) {
                    Messages message = this.outer.fragment.message;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message", message);
                    Fragment paymentFragment = new MessagePaymentWebFragment();
                    paymentFragment.setArguments(bundle);
                    this.outer.fragment.pushFragment(paymentFragment);
                    return;
                } else {
                    // The success text changes when modifyBeforeDeadline is set, and the third
                    // Runnable-style callback handles the dialog's dismissal.
                    UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_success_title, this.outer.fragment.message.modifyBeforeDeadline ? R.string.message_reply_success_message2 : R.string.message_reply_success_message, new FlexibleMessageDetailFragment$5$1$3(this));
                    return;
                }
            }
            // Reached when the status is 200 but "success" is false: the reply is logged as
            // rejected with value 0.
            Tracker tracker = FlexibleMessageDetailFragment.getPaymentReplyRejectedTracker(this.outer.fragment);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.set("&ec", "Message");
            eventBuilder.set("&ea", "ReplyResult");
            eventBuilder.setValue(0);
            tracker.send(eventBuilder.build());
            UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_error_title, R.string.message_reply_error_message, null);
            return;
        }
        // Any status other than 200 is logged with value 0 and shown as a network error, whatever
        // the body holds.
        Tracker tracker = FlexibleMessageDetailFragment.getPaymentReplyStatusFailTracker(this.outer.fragment);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", "Message");
        eventBuilder.set("&ea", "ReplyResult");
        eventBuilder.setValue(0);
        tracker.send(eventBuilder.build());
        UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
    }
}
