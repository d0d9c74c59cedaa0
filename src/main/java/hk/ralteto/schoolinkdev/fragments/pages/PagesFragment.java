package hk.ralteto.schoolinkdev.fragments.pages;

import android.os.Bundle;

import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * One of the school's pages ("pageID"), its link loaded in the web view.
 */
public class PagesFragment extends BaseWebFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "pageID" reads as 0, and that value goes to Pages.findPage.
        showPage(getArguments().getInt("pageID"));
    }

    /** Looks the page up by its ID; other page screens override this with their own table. */
    public void showPage(int pageID) {
        Pages page = Pages.findPage(pageID);
        showPage(page.getPageTitle(), page.getPageLink());
    }

    public void showPage(String title, String link) {
        setTitle(title);
        // The flag is set before loadUrl, so it already holds when the page load begins.
        loadFromLink = true;
        webView.loadUrl(APIHttpClient.getAbsoluteUrl(link));
    }
}
