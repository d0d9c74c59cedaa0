package hk.ralteto.schoolinkdev.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import hk.ralteto.schoolinkdev.managers.OAuthManager;

/**
 * Web screen whose page needs an OAuth access token: the token is requested each time the view
 * is created and handed to loadPage on the UI thread. When isRefreshEnabled, pulling the page
 * down fetches a fresh token and loads the page again.
 */
public class BaseOAuthWebFragment extends BaseWebFragment implements OAuthManager.OAuthListener {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is set up or requested for a fragment that is no longer added.
        if (!isAdded()) return;
        if (isRefreshEnabled()) {
            refreshControl.setEnabled(true);
            // Pulling down requests a new token; loading the page with it ends the refresh.
            refreshControl.setOnRefreshListener(this::requestAccessToken);
        }
        requestAccessToken();
    }

    private void requestAccessToken() {
        OAuthManager.requestAccessToken(getActivity(), this);
    }

    @Override
    public void onAccessTokenReceived(final String accessToken) {
        // The token may arrive off the UI thread, so the page loads there; a null webView means
        // the view is gone and nothing loads.
        runOnUiThread(() -> {
            if (webView == null) return;
            refreshControl.setRefreshing(false);
            loadPage(accessToken);
        });
    }

    /** Loads the page with the token, which is null when none could be had. */
    public void loadPage(String accessToken) {
    }

    public boolean isRefreshEnabled() {
        return true;
    }
}
