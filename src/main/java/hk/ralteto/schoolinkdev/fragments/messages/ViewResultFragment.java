package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;

/**
 * The replies of each recipient of a message.
 */
public class ViewResultFragment extends MessageStatusWebFragment {

    public ViewResultFragment() {
        // Needs a "messageID" argument, which MessageStatusWebFragment puts in the page's query.
        super("/message/results", R.string.message_detail_view_result);
    }
}
