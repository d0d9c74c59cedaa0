/*
 * Shows a web page for reordering a portfolio report's sections, and builds its address only once
 * an OAuth token is available.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.BaseBundle;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

public class ManageReportOrderFragment extends BaseOAuthWebFragment {
	public int loginUserId;
	public int viewUserId;

	@Override
	public final boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public final void loadPage(String oAuthToken) {
		// With a null token, nothing is loaded.
		if (oAuthToken != null) {
			BaseBundle args = getArguments();
			if (args != null) {
				// Without arguments, the IDs keep their previous field values, which are zero on
				// the first load.
				loginUserId = args.getInt("loginUserID");
				viewUserId = args.getInt("viewUserID");
			}

			StringBuilder baseUrl = new StringBuilder().append(OAuthManager.getBaseUrl(application));

			// For example, IDs 3 and 7 append
			// /portfolio/reorderReportSections?defaultUserID=3&userID=7&access_token= plus the
			// token to the base URL.
			String url = baseUrl.append(String.format("/portfolio/reorderReportSections?defaultUserID=%d&userID=%d&access_token=%s",
					loginUserId, viewUserId, oAuthToken)).toString();
			webView.loadUrl(url);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		setTitle(R.string.portfolio_manage_report_order);
	}
}
