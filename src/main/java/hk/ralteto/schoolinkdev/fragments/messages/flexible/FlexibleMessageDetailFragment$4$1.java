/*
 * Builds the reply area of a flexible message once its questions are ready, working entirely
 * through fields of the fragment held by the outer object. It shows the views tagged "reply",
 * shows or hides the expiry date, and decides whether the question list and send button can be
 * used. It then creates a QuestionAdapter over the fragment's questions and replies and restores
 * any answers kept earlier. Finally it attaches the adapter to the list and hides the progress
 * indicator.
 */
package hk.ralteto.schoolinkdev.fragments.messages.flexible;

import android.view.View;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.QuestionAdapter;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.HashMap;

class FlexibleMessageDetailFragment$4$1 implements Runnable {
    public final FlexibleMessageDetailFragment$4 outer;

    public FlexibleMessageDetailFragment$4$1(FlexibleMessageDetailFragment$4 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        FlexibleMessageDetailFragment fragment = this.outer.fragment;
        UIHelpers.showViewsByTag(fragment.container, "reply");
        String expiryDateString = fragment.message.expiryDate;
        if (expiryDateString != null && !expiryDateString.isEmpty()) {
            fragment.expiryDateView.setText(fragment.getString(R.string.message_expiry_date) + " " + fragment.message.getExpiryDate(fragment.getString(R.string.expiry_date_format)));
        } else {
            fragment.expiryDateView.setVisibility(View.GONE);
        }
        // A user who cannot reply to this message type gets a disabled list, and the send button
        // is left untouched.
        if (!fragment.defaultUser.canReplyMessage(fragment.message.messageTypeID)) {
            fragment.questionListView.setEnabled(false);
        } else {
            // A message that already has the user's replies stays answerable only if it is
            // editable and not expired. One without replies only needs to be unexpired.
            boolean enableReply;
            if (fragment.message.hasUserReplies()) {
                enableReply = fragment.message.isEditable() && !fragment.message.isActualExpired();
            } else {
                enableReply = !fragment.message.isActualExpired();
            }
            // Every case first resets to a disabled list and a visible, disabled button with no
            // listener, and the branches below only enable what applies.
            fragment.questionListView.setEnabled(false);
            fragment.sendReplyButton.setVisibility(View.VISIBLE);
            fragment.sendReplyButton.setEnabled(false);
            fragment.sendReplyButton.setOnClickListener(null);
            if (enableReply) {
                fragment.questionListView.setEnabled(true);
                // With a completed message the button is enabled and clicks go to the fragment's
                // onClick send branch. Otherwise the button is hidden, though the list stays
                // editable.
                if (fragment.message.isCompleted()) {
                    fragment.sendReplyButton.setEnabled(true);
                    fragment.sendReplyButton.setOnClickListener(fragment);
                } else {
                    fragment.sendReplyButton.setVisibility(View.GONE);
                }
            } else if (fragment.message.hasUserReplies()) {
                fragment.sendReplyButton.setText(R.string.message_item_replied);
                fragment.sendReplyButton.setAlpha(0.3f);
            } else {
                fragment.sendReplyButton.setText(R.string.message_expired);
                fragment.sendReplyButton.setBackgroundColor(0xffE1E1E1);
            }
        }
        // The payment flag comes from the message's owner, looked up by message.userID, not from
        // the default user.
        fragment.adapter = new QuestionAdapter(fragment.getActivity(), fragment.questionListView, fragment.questions, fragment.replies, AppUser.findUser(fragment.message.userID).canMakePayment());
        fragment.adapter.attachListener = fragment;
        // Answers from saved instance state are applied first and those kept in onPause second, so
        // the later set wins. Each source is cleared after use so a second run of this setup does
        // not reapply stale values.
        if (fragment.savedState != null && fragment.savedState.containsKey("replyValues")) {
            fragment.adapter.setAnswers((HashMap) fragment.savedState.getSerializable("replyValues"));
            fragment.savedState = null;
        }
        if (fragment.savedReplyValues != null) {
            fragment.adapter.setAnswers(fragment.savedReplyValues);
            fragment.savedReplyValues = null;
        }
        fragment.questionListView.setAdapter(fragment.adapter);
        fragment.hideProgress();
    }
}
