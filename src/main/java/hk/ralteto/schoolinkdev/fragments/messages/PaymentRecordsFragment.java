package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;

/**
 * The payments made for a message's payment items.
 */
public class PaymentRecordsFragment extends MessageStatusWebFragment {

    public PaymentRecordsFragment() {
        // Needs a "messageID" argument, which MessageStatusWebFragment puts in the page's query.
        super("/message/paymentRecords", R.string.message_detail_view_payment_records);
    }
}
