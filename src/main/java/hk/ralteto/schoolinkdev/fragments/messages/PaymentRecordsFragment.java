package hk.ralteto.schoolinkdev.fragments.messages;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

/**
 * The payments made for a message's payment items ("messageID"), a web page.
 */
public class PaymentRecordsFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        if (accessToken != null) {
            webView.loadUrl(OAuthManager.getBaseUrl(application) + String.format("/message/paymentRecords?messageID=%d&userID=%d&access_token=%s",
                    getArguments().getInt("messageID"), AppUser.getDefaultUser().userID, accessToken));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.message_detail_view_payment_records);
    }
}
