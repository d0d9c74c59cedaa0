package hk.ralteto.schoolinkdev.fragments.pages;

import hk.ralteto.schoolinkdev.models.StartupPage;

/**
 * A startup page ("pageID"), shown before login like the school's pages.
 */
public class StartupPageFragment extends PagesFragment {

    @Override
    public void showPage(int pageID) {
        // This is the same lookup, using the StartupPage table. "pageID" is 0 when absent.
        StartupPage page = StartupPage.findPage(pageID);
        showPage(page.getPageTitle(), page.getPageLink());
    }
}
