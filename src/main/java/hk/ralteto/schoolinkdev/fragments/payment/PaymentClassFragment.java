/*
 * Loads the class payment web page into webView for the default user, passing the access token and
 * that user's ID as query parameters on the OAuth base URL. A null token loads nothing, and
 * isRefreshEnabled reports false.
 */
package hk.ralteto.schoolinkdev.fragments.payment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class PaymentClassFragment extends BaseOAuthWebFragment {


	@Override
	public boolean isRefreshEnabled(){return false;};
	
	@Override
	public void loadPage(String accessToken) {
		if (accessToken != null) {
			AppUser user = AppUser.getDefaultUser();
			String url = String.format(OAuthManager.getBaseUrl(application) + "/payment/class?access_token=%s&userID=%d", accessToken,
					user.userID);
			webView.loadUrl(url);
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();	
			
		setTitle(R.string.menu_account_balance);
	}
	
}
