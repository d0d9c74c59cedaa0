package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;

/**
 * How often each answer to a message's questions was chosen.
 */
public class ReplyStatisticsFragment extends MessageStatusWebFragment {

    public ReplyStatisticsFragment() {
        // Needs a "messageID" argument, which MessageStatusWebFragment puts in the page's query.
        super("/message/statistics", R.string.message_detail_view_reply_statistics);
    }
}
