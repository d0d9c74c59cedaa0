package hk.ralteto.schoolinkdev.fragments.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.fragments.login.InformationFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import com.google.gson.JsonParser;

import org.junit.Test;

/** The school's pages: public ones before login, startup pages on the login screen, and the side menu's. */
public class PagesTest extends StandInServerTest {

    /**
     * Asks the adapter for the row at position with no view to reuse and reads its
     * android.R.id.text1 TextView, so it only works for row layouts that hold that id.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes position as both the position and the row id, so a click listener sees an id
        // equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theInformationImageListsThePublicPages() throws Exception {
        // The customer is changed before launch, so the first screen is already built with
        // loginPageType 2; the test expects that to be the information screen.
        changeCustomer(customer -> customer.addProperty("loginPageType", 2));
        LaunchActivity activity = launch();
        InformationFragment information = awaitContent(activity, InformationFragment.class);
        // Waits until Pages.findAllPages(true) returns at least one page before tapping the image,
        // so the public list opened next is not built empty.
        await(() -> Pages.findAllPages(true).size() > 0);
        information.informationImage.performClick();
        ListView pages = awaitContent(activity, PublicPageListFragment.class).listView;
        // The seed has one public page, "About the school", which has "Admissions" beneath it.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals("About the school", row(pages, 0));
        tap(pages, 0);
        PageListFragment subPages = awaitContent(activity, PageListFragment.class);
        assertEquals("Admissions", row(subPages.listView, 0));
    }

    @Test
    public void aStartupPageOpensFromTheLoginScreen() throws Exception {
        LaunchActivity activity = launch();
        LoginFragment login = awaitContent(activity, LoginFragment.class);
        // With the default seed there is one startup button, "About the school".
        await(() -> login.startupPages.getChildCount() == 1);
        Button page = (Button) login.startupPages.getChildAt(0);
        assertEquals("About the school", page.getText().toString());
        page.performClick();
        StartupPageFragment shown = awaitContent(activity, StartupPageFragment.class);
        // The loaded URL is the server's base URL followed by that page's link "/pages/1".
        assertEquals(server.baseUrl() + "/pages/1", shadowOf(shown.webView).getLastLoadedUrl());
    }

    @Test
    public void aStartupPageListsTheSubPagesOfItsSubPages() throws Exception {
        // Adds startup pages 4, 5 and 6, each the child of the one before, with 4 at the top
        // (parent 0). The format reuses the page id through %1$s, so page 4 gets the link
        // "/pages/4".
        changeSeed(seed -> {
            String[][] pages = {{"4", "0", "Visiting us"}, {"5", "4", "Getting here"}, {"6", "5", "Bus routes"}};
            for (String[] page : pages)
                seed.getAsJsonArray("pages").add(JsonParser.parseString(String.format("{\"pageID\": %s, \"parentPageID\": %s, \"pageTitle\": \"%s\", "
                        + "\"pageLink\": \"/pages/%1$s\", \"openInApp\": true, \"isStartup\": true}", page[0], page[1], page[2])));
        });
        LaunchActivity activity = launch();
        LoginFragment login = awaitContent(activity, LoginFragment.class);
        // Two buttons, not four: pages 5 and 6 are startup pages too but get no button, because
        // they sit under page 4.
        await(() -> login.startupPages.getChildCount() == 2);
        // Child 1 is the new "Visiting us" button, after the default page's button at child 0.
        login.startupPages.getChildAt(1).performClick();
        StartupPageListFragment visiting = awaitContent(activity, StartupPageListFragment.class);
        assertEquals("Getting here", row(visiting.listView, 0));
        tap(visiting.listView, 0);
        // Waits for a different StartupPageListFragment than visiting. The next list has the same
        // class, so awaiting by class could return the old screen, and the new one's view must
        // exist before its list is read.
        await(() -> activity.getContent() != visiting && activity.getContent().getView() != null);
        // "Bus routes" is page 6, under "Getting here", so a startup list goes down to the
        // sub-pages of its sub-pages.
        assertEquals("Bus routes", row(((StartupPageListFragment) activity.getContent()).listView, 0));
    }

    @Test
    public void aSideMenuPageListsItsPagesAndShowsOne() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        runStartedServices(3000);
        tapMenu(activity, "About the school");
        PageListFragment list = awaitContent(activity, PageListFragment.class);
        assertEquals("Admissions", row(list.listView, 0));
        tap(list.listView, 0);
        PagesFragment page = awaitContent(activity, PagesFragment.class);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/pages/2", url);
        assertTrue(fetch(url).contains("Apply in September"));
    }
}
