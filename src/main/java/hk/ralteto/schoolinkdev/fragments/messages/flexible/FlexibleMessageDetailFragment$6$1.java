/*
 * Handles the server's answer to a simple reply confirmed from the read button, following the same
 * steps as the flexible reply handler but without any payment branch. Both methods post a
 * follow-up Runnable to the fragment's runOnUiThread, send an analytics event with category
 * "Message", and pick a dialog from the status code and the JSON "success" flag. The event value
 * is 1 only for a 200 response whose "success" is true.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class FlexibleMessageDetailFragment$6$1 implements APIHttpClient.FutureCallback {
    public final FlexibleMessageDetailFragment$6 outer;

    public FlexibleMessageDetailFragment$6$1(FlexibleMessageDetailFragment$6 outer) {
        this.outer = outer;
    }

    @Override
    public void onException(int statusCode, Exception e) {
        // Posted before any dialog, and posted even when the exception argument is null.
        this.outer.fragment.runOnUiThread(new FlexibleMessageDetailFragment$6$1$1(this));
        // With an exception, 403 shows the refused-reply dialog, 400 the missing-answer dialog and
        // any other code a network error. The analytics event below is sent even without an
        // exception.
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
        Tracker tracker = FlexibleMessageDetailFragment.getReplyExceptionTracker(this.outer.fragment);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", "Message");
        eventBuilder.set("&ea", "Reply");
        eventBuilder.setValue(0);
        tracker.send(eventBuilder.build());
    }

    @Override
    public void onGetData(int statusCode, Object data) {
        // Assumes the client hands over a Gson JsonObject; it is read only for status 200.
        JsonObject object = (JsonObject) data;
        this.outer.fragment.runOnUiThread(new FlexibleMessageDetailFragment$6$1$2(this));
        if (statusCode == 200) {
            // A true "success" logs value 1 and shows the fixed success text. The third callback
            // object runs when that dialog is dismissed.
            if (object.get("success").getAsBoolean()) {
                Tracker tracker = FlexibleMessageDetailFragment.getReplySuccessTracker(this.outer.fragment);
                HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                eventBuilder.set("&ec", "Message");
                eventBuilder.set("&ea", "ReplyResult");
                eventBuilder.setValue(1);
                tracker.send(eventBuilder.build());
                UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_success_title, R.string.message_reply_success_message, new FlexibleMessageDetailFragment$6$1$3(this));
                return;
            }
            // Status 200 with "success" false is logged as a rejected reply with value 0 and shown
            // as a refused reply.
            Tracker tracker = FlexibleMessageDetailFragment.getReplyRejectedTracker(this.outer.fragment);
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.set("&ec", "Message");
            eventBuilder.set("&ea", "ReplyResult");
            eventBuilder.setValue(0);
            tracker.send(eventBuilder.build());
            UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.message_reply_error_title, R.string.message_reply_error_message, null);
            return;
        }
        // Every non-200 status ends here as a network error, with no look at the body.
        Tracker tracker = FlexibleMessageDetailFragment.getReplyStatusFailTracker(this.outer.fragment);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", "Message");
        eventBuilder.set("&ea", "ReplyResult");
        eventBuilder.setValue(0);
        tracker.send(eventBuilder.build());
        UIHelpers.showMessageDialog(this.outer.fragment.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
    }
}
