/*
 * Parses the message's questions, sets them on the fragment and then requests the user's replies,
 * whose answer FlexibleMessageDetailFragment$4 handles. On failure it asks the fragment to fetch
 * again with one more attempt counted, until triedTimes reaches 3. At that point it hides the
 * progress and shows the retry dialog.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;

import java.util.ArrayList;

/**
 * Takes the message's questions, then loads the user's replies to them. A failed load is tried
 * again up to three times before the retry dialog shows.
 */
class FlexibleMessageDetailFragment$1 implements AppManager.GetJsonCallback {
    public final FlexibleMessageDetailFragment fragment;
    /**
     * Attempt number of the request this callback answers; each retry passes it on plus one.
     */
    public final int triedTimes;

    public FlexibleMessageDetailFragment$1(FlexibleMessageDetailFragment fragment, int triedTimes) {
        this.fragment = fragment;
        this.triedTimes = triedTimes;
    }

    @Override
    public void onSuccess(JsonElement result) {
        ArrayList questions = new ArrayList();
        // The result must be a JSON array, and each element becomes one MessageQuestions.
        for (JsonElement question : result.getAsJsonArray()) {
            questions.add(new Gson().fromJson(question, MessageQuestions.class));
        }
        fragment.questions = questions;
        // Replies are requested only after questions are set, keyed by the message's statusID; the
        // progress stays shown here.
        AppManager.getMessageReplies(fragment.message.statusID, new FlexibleMessageDetailFragment$4(fragment));
    }

    @Override
    public void onFailure(Exception e) {
        // Example: a failure at triedTimes 2 starts attempt 3. If that one fails too, this branch
        // is skipped and the retry dialog shows.
        if (triedTimes < 3) {
            fragment.fetchReplyData(triedTimes + 1);
        } else {
            fragment.hideProgress();
            fragment.showNetworkRetryDialog();
        }
    }
}
