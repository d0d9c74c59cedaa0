/*
 * Signs in as a teacher and opens the substitutions screen from the Schedule menu. It then checks
 * that the screen's web page lists a 1B English substitution with Lee Wai Man.
 */
package hk.ralteto.schoolinkdev.fragments.schedule;

import static org.junit.Assert.assertTrue;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.selnonor.chw.LaunchActivity;

import org.junit.Test;

public class ScheduleTest extends StandInServerTest {

    @Test
    public void theTeachersSubstitutionsShowFromTheScheduleMenu() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Schedule");
        ScheduleMainFragment menu = awaitContent(activity, ScheduleMainFragment.class);
        tapRow(menu.listView, "My substitutions");
        MySubstitutionFragment substitutions = awaitContent(activity, MySubstitutionFragment.class);
        String page = page(() -> substitutions.webView);
        // The page text is the assertion message, so a failure prints what the screen actually
        // showed.
        assertTrue(page, page.contains("<td>1B</td><td>English</td><td>Lee Wai Man</td>"));
    }
}
