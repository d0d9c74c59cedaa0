/*
 * Loads the payment history web page into webView for the user named by the "userID" argument,
 * passing the access token and that user's ID as query parameters on the OAuth base URL. When
 * loadPage gets a null token nothing loads, and isRefreshEnabled reports false.
 */
package hk.ralteto.schoolinkdev.fragments.payment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;
import hk.ralteto.schoolinkdev.models.AppUser;

public class PaymentBalanceFragment extends BaseOAuthWebFragment {

	public AppUser user;
	@Override
	public boolean isRefreshEnabled(){return false;};
	
	@Override
	public void loadPage(String accessToken) {
		if (accessToken != null) {
			user = AppUser.findUser(getArguments().getInt("userID"));
			String url = String.format(OAuthManager.getBaseUrl(application) + "/payment/history?access_token=%s&userID=%d", accessToken,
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
