/*
 * Turns the JSON array of the user's replies into MessageReplies objects, stores them on the
 * fragment, and builds the question list through $4$1 on the UI thread. A failed fetch hides the
 * progress and offers the network retry dialog instead.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.message.MessageReplies;

import java.util.ArrayList;

/**
 * Takes the user's replies to the questions, then builds the question list on the UI thread.
 */
class FlexibleMessageDetailFragment$4 implements AppManager.GetJsonCallback {
    public final FlexibleMessageDetailFragment fragment;

    public FlexibleMessageDetailFragment$4(FlexibleMessageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonElement result) {
        // A new list replaces fragment.replies, so a second fetch does not add to the first; the
        // result must be a JSON array, or getAsJsonArray throws.
        ArrayList replies = new ArrayList();
        for (JsonElement reply : result.getAsJsonArray()) {
            replies.add(new Gson().fromJson(reply, MessageReplies.class));
        }
        // Assigned before $4$1 is posted, so the UI-thread step finds the replies in place.
        fragment.replies = replies;
        fragment.runOnUiThread(new FlexibleMessageDetailFragment$4$1(this));
    }

    @Override
    public void onFailure(Exception e) {
        fragment.hideProgress();
        fragment.showNetworkRetryDialog();
    }
}
