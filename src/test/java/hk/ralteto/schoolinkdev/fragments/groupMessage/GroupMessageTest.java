/*
 * Checks that the announcements tab loads the parent's group message page and resets the
 * new-message count from 1 to 0.
 */
package hk.ralteto.schoolinkdev.fragments.groupMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import org.junit.Test;

public class GroupMessageTest extends StandInServerTest {

    @Test
    public void theAnnouncementsTabShowsThePageAndClearsTheNewCount() throws Exception {
        LaunchActivity activity = signedIn("parent", "parent123");
        assertEquals(1, AppUser.getDefaultUser().newGroupMessage);
        selectTab(activity, R.string.menu_announcement);
        String page = loadedPage(activity, GroupMessageWebFragment.class);
        // The page URL carries the user ID and an access token. fetch requests that URL so its
        // text can be checked.
        assertTrue(page, page.contains("/groupMessage/list?userID=1&access_token="));
        assertTrue(fetch(page).contains("Announcements"));
        assertEquals(0, AppUser.getDefaultUser().newGroupMessage);
    }
}
