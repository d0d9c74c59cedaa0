/*
 * Opens the server page named by the "path" argument in the web view, with the OAuth access token
 * added to its query; nothing loads while the token is null.
 */
package hk.ralteto.schoolinkdev.fragments;

import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;
import hk.ralteto.schoolinkdev.managers.OAuthManager;

/**
 * The server page ("path") a web-view notification names.
 */
public class PushWebViewFragment extends BaseOAuthWebFragment {

    @Override
    public void loadPage(String accessToken) {
        if (accessToken != null) {
            String path = (String) getArguments().getSerializable("path");
            // "?" starts a new query, and "&" extends one already in path.
            webView.loadUrl(OAuthManager.getBaseUrl(application) + path + (path.contains("?") ? "&" : "?") + "access_token=" + accessToken);
        }
    }
}
