package hk.ralteto.schoolinkdev.fragments;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Shows the school's "about" page from the getAppInfo response inside the base web view.
 */
public class AboutSchoolFragment extends BaseWebFragment {
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.about_our_school);
		
		APIHttpClient.getJsonObject("/api/getAppInfo", new APIHttpClient.FutureCallback() {
																	 
			@Override
			public void onGetData(int responseCode, Object data) {
				if (responseCode == 200) {
					
					// A missing "webpageInfo" key or a non-object payload throws here and is
					// reported as a load error instead of crashing.
					try {
						JsonObject result = (JsonObject)data;
						JsonElement content = result.get("webpageInfo");
						// Relative links and images in the returned HTML resolve against the
						// endpoint's CMS user folder, so the base URL must keep the trailing
						// slash.
						String html = content.getAsString();
						runOnUiThread(() -> webView.loadDataWithBaseURL(APIHttpClient.getAbsoluteUrl("/Modules/App/CMS/user/"), html, "text/html; charset=UTF-8", "UTF-8", ""));
					} catch (Exception e) {
						UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.data_load_error_message, null);
					}
				} else
					UIHelpers.showMessageDialog(getActivity(), R.string.error_title, R.string.data_load_error_message, null);
				
				// The progress indicator is hidden on every outcome, success or failure, so it
				// never stays on screen.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideProgress();
					}
				});
			}
			
			@Override
			public void onException(int responseCode, Exception e) {
				e.printStackTrace();
				
				if (responseCode == 403)
					UIHelpers.showMessageDialog(getActivity(), R.string.session_expired_title, R.string.session_expired_message, null);
				else
					UIHelpers.showMessageDialog(getActivity(), R.string.network_error_title, R.string.network_error_message, null);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						hideProgress();
					}
				});
			}
		});
	}	
	
}
