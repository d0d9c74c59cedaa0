package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;

/**
 * The recipients of a message who have not replied yet.
 */
public class ViewNonReplyFragment extends MessageStatusWebFragment {

    public ViewNonReplyFragment() {
        // Needs a "messageID" argument, which MessageStatusWebFragment puts in the page's query.
        super("/message/nonReplies", R.string.message_detail_view_non_reply);
    }
}
