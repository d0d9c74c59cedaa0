/*
 * Checks that side-menu entries and home-grid items which open web-page screens load the school
 * server's module pages, with the access token and user id added to each address. open() waits
 * until a new BaseOAuthWebFragment replaces the previous content and reports the address it
 * loaded, and pages() runs open() over label and path pairs, checks each address and requests it
 * from the server. Some tests then post a form through the same address and read another page to
 * see the change.
 */
package hk.ralteto.schoolinkdev.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseOAuthWebFragment;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import schoolserver.SchoolServer;

/** The module screens the side menu opens as the school's web pages. */
public class ModulePagesTest extends StandInServerTest {

    /** Taps a side-menu row and returns the address of the page its screen then loads. */
    private String open(BaseActionBarActivity activity, String label) throws InterruptedException {
        // The previous content is kept so the await below can tell when a different screen has
        // replaced it.
        Fragment before = activity.getContent();
        tapMenu(activity, label);
        // The check that the view exists ensures the fragment's webView has been created before it
        // is read.
        await(() -> activity.getContent() != before && activity.getContent() instanceof BaseOAuthWebFragment && activity.getContent().getView() != null);
        BaseOAuthWebFragment page = (BaseOAuthWebFragment) activity.getContent();
        await(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    /** Opens each row's page and checks it is the given path, with the token, for the user; returns the addresses. */
    private String[] pages(BaseActionBarActivity activity, int userID, String... labelsAndPaths) throws Exception {
        // The arguments alternate label and path, so ten arguments give five addresses; an odd
        // last argument is dropped by the integer division.
        String[] urls = new String[labelsAndPaths.length / 2];
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i] = open(activity, labelsAndPaths[2 * i]);
            // The address is used as the failure message so a mismatch shows what was loaded; the
            // user id is matched with "&" because it follows the token.
            assertTrue(url, url.startsWith(server.baseUrl() + labelsAndPaths[2 * i + 1] + "?access_token=") && url.contains("&userID=" + userID));
            // Fetching the address checks that the page itself is served, not only that the screen
            // asked for it.
            fetch(url);
        }
        return urls;
    }

    @Test
    public void aParentsModulePagesOpenAndALeaveAppliedForShowsInTheRecords() throws Exception {
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        // "Leave application" and "Leave records" both open /leave/main, so urls[2] and urls[3]
        // point to the same page.
        String[] urls = pages(activity, 1, "Activities", "/activity/main", "Homework", "/homework/main", "Leave application", "/leave/main",
                "Leave records", "/leave/main", "Parenting", "/parenting/main");
        // The name-value pairs after the address go with the request, here a leave for student 4,
        // whose name appears in the record asserted next.
        fetch(urls[2], "studentUserID", "4", "date", "2025-04-02", "reason", "Family wedding");
        assertTrue(fetch(urls[3]).contains("<td>2025-04-02</td><td>Chan Siu Man</td><td>Family wedding</td><td>pendingApproval</td>"));
    }

    @Test
    public void aTeachersModulePagesOpenWithTheCustomMenuPage() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        // Teacher rows use user id 2; "Staff handbook" is the school's custom menu entry and opens
        // the shared custom page.
        String[] urls = pages(activity, 2, "ECA", "/eca/main", "Student Evaluation", "/spe/main", "Homework", "/homework/main",
                "Teacher Leave", "/teacherLeave/main", "Staff handbook", "/app/customMenuPage");
        // The custom entry's page is picked by the pageID added at the end of the address.
        assertTrue(urls[4], urls[4].endsWith("&pageID=11"));
        assertTrue(fetch(urls[4]).contains("Staff meetings are on the first Monday"));
    }

    @Test
    public void aHomeGridItemOfTheSchoolsApiOpensItsPageWithTheToken() throws Exception {
        // a school whose landing screen is the home grid
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SchoolServer.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("customer").addProperty("landingPage", "menu");
        // The edited seed is written under target/ and the new server is started from that file.
        server = SchoolServer.start(Files.write(Paths.get("target/seed-grid.json"), seed.toString().getBytes(StandardCharsets.UTF_8)));
        // The restarted server's base URL may differ, so the stored serverURL is updated so that
        // the app reaches it.
        PreferenceHelper.getSharedPreferences(app).edit().putString("serverURL", server.baseUrl()).commit();

        BaseActionBarActivity activity = signedIn("parent", "parent123");
        AppMenuFragment grid = awaitContent(activity, AppMenuFragment.class);
        await(() -> grid.menuGrid.getAdapter() != null && grid.menuGrid.getAdapter().getCount() == 3);
        // Position 2 is the third grid item, which opens AppMenuAPIFragment; a null view is enough
        // for performItemClick here.
        grid.menuGrid.performItemClick(null, 2, 2);
        AppMenuAPIFragment page = awaitContent(activity, AppMenuAPIFragment.class);
        await(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/app/notices?access_token=") && url.endsWith("&userID=1"));
        assertTrue(fetch(url).contains("<td>2025-02-03</td><td>School reopens</td>"));
    }
}
