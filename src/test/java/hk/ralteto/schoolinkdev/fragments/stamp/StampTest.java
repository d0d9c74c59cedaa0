/*
 * Drives the stamp menu as a teacher and as a parent, and checks which web page each row loads. A
 * teacher's menu has three rows, and each opens its own StampWebFragment subclass at a path that
 * carries an access token and the signed-in user's ID. A parent's rows are the children, and each
 * opens StampRecordsFragment for that child's ID. Two tests first edit the seed data with
 * changeSeed to show how the parent's permissions change the menu. The open helper waits for the
 * list's adapter before it clicks, so the click is not made before the rows are filled.
 */
package hk.ralteto.schoolinkdev.fragments.stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;

import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class StampTest extends StandInServerTest {

    /** Waits for the stamp menu's rows, taps one and returns the address its page loads. */
    private String open(BaseActionBarActivity activity, int row, Class<? extends StampWebFragment> screen) throws InterruptedException {
        StampMainFragment menu = awaitContent(activity, StampMainFragment.class);
        // The menu fragment can appear before its rows are loaded, and a click made earlier would
        // land on an empty list.
        await(() -> menu.listView.getAdapter() != null);
        // The row index serves as both position and id, and no row view is passed.
        menu.listView.performItemClick(null, row, row);
        return loadedPage(activity, screen);
    }

    @Test
    public void aTeacherOpensEachStampPageAndStampsGivenThereCount() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Stamps");
        assertEquals("[Students' stamp records, Give stamps, Exchange rewards]", awaitContent(activity, StampMainFragment.class).menuItems.toString());
        List<Class<? extends StampWebFragment>> screens = Arrays.asList(StampSearchStudentsFragment.class, StampCreateStampsFragment.class, StampExchangeStampsFragment.class);
        List<String> paths = Arrays.asList("/stamp/searchStudents", "/stamp/createStamps", "/stamp/exchangeStamps");
        String[] urls = new String[3];
        // Each pass checks one row and then backs out to the menu, so the next call to open finds
        // StampMainFragment again.
        for (int i = 0; i < 3; i++) {
            urls[i] = open(activity, i, screens.get(i));
            // The token changes from run to run, so only the prefix up to "?access_token=" and the
            // user ID at the end are checked. The teacher's ID is 2.
            assertTrue(urls[i], urls[i].startsWith(server.baseUrl() + paths.get(i) + "?access_token=") && urls[i].endsWith("&userID=2"));
            activity.onBackPressed();
        }
        // Student 3, Chan Tai Man, starts with the 1 stamp the parent test reads as "Balance: 1".
        // Giving 5 more makes 6, and the search page at urls[0] then shows that total.
        assertTrue(fetch(urls[1], "studentUserID", "3", "stamps", "5", "reason", "Tidy desk").contains("Chan Tai Man now has 6 stamps."));
        assertTrue(fetch(urls[0]).contains("3A Chan Tai Man</a> (6)"));
    }

    @Test
    public void aParentPicksAChildAndSeesTheChildsStamps() throws Exception {
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Stamps");
        // The children are listed in this order, so row 1 is Chan Tai Man, user 3, and row 2 is
        // user 4.
        assertEquals("[Chan Mei Ling, Chan Tai Man, Chan Siu Man]", awaitContent(activity, StampMainFragment.class).menuItems.toString());
        String url = open(activity, 1, StampRecordsFragment.class);
        assertTrue(url, url.endsWith("&userID=3"));
        assertTrue(fetch(url).contains("Balance: 1"));
    }

    @Test
    public void aParentWhoTakesNoStampsGoesStraightToTheOnlyChildsStamps() throws Exception {
        // Removes takeStamp from the seed's first user type and relates the first user to user 3
        // only. With that setup, tapping Stamps should load StampRecordsFragment straight away,
        // with no row to pick.
        changeSeed(seed -> {
            seed.getAsJsonArray("userTypes").get(0).getAsJsonObject().getAsJsonArray("permissions").remove(new JsonPrimitive("takeStamp"));
            seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("relatedUserIDs", "3");
        });
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Stamps");
        String url = loadedPage(activity, StampRecordsFragment.class);
        assertTrue(url, url.endsWith("&userID=3"));
    }

    @Test
    public void aParentWhoTakesStampsButMakesNoPaymentsOpensEachChildsStamps() throws Exception {
        // Removing only makePayment still leaves the list of children, so each row must be opened
        // on its own.
        changeSeed(seed -> seed.getAsJsonArray("userTypes").get(0).getAsJsonObject().getAsJsonArray("permissions").remove(new JsonPrimitive("makePayment")));
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Stamps");
        assertEquals("[Chan Mei Ling, Chan Tai Man, Chan Siu Man]", awaitContent(activity, StampMainFragment.class).menuItems.toString());
        assertTrue(open(activity, 1, StampRecordsFragment.class).endsWith("&userID=3"));
        // Returns to the menu so the second open can find StampMainFragment.
        activity.onBackPressed();
        assertTrue(open(activity, 2, StampRecordsFragment.class).endsWith("&userID=4"));
    }
}
