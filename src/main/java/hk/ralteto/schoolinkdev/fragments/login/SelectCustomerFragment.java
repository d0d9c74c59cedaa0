package hk.ralteto.schoolinkdev.fragments.login;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.fragments.StartupFragment;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * The server's list of schools (/customers/select). A school's link carries its server address
 * ("serverURL"): the app then talks to that server and starts again with its school.
 */
public class SelectCustomerFragment extends BaseWebFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.select_customer_title);
        disableSlidingMenu();
        loadFromLink = true;
        webView.loadUrl(APIHttpClient.getAbsoluteUrl("/customers/select"));
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        // Every page start is checked. Only a URL carrying "serverURL" ends the selection; other
        // pages load as usual.
        String server = Uri.parse(url).getQueryParameter("serverURL");
        if (server == null) return;
        // Stopped so the school link itself never loads in the web view.
        view.stopLoading();
        PreferenceHelper.getSharedPreferences(getActivity()).edit().putString("serverURL", server).apply();
        // The stored customer ID and the cached customer are reset so StartupFragment starts again
        // for the new server's school.
        CustomerInfo.setDefaultCustomerID(application, 0);
        application.customer = null;
        switchFragment(new StartupFragment());
    }
}
