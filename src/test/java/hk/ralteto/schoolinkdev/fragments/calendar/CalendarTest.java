/*
 * Checks the parent's calendar in two seeded set-ups: a native month calendar whose event list
 * follows the month shown, and a web calendar page whose links must keep working when the app
 * starts in Chinese. Both tests add a Calendar entry to the side-menu seed before signing in, so
 * the menu offers it.
 */
package hk.ralteto.schoolinkdev.fragments.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.selnonor.chw.LaunchActivity;

import org.junit.Test;

import java.time.LocalDate;

public class CalendarTest extends StandInServerTest {

    @Test
    public void theCalendarListsTheEventsOfTheMonthShown() throws Exception {
        changeSeed(seed -> seed.getAsJsonArray("mobileSideMenu").add(JsonParser.parseString("{\"menuID\": 44, \"menuType\": 4, \"title\": \"Calendar\", \"pageID\": 0}")));
        LaunchActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Calendar");
        CalendarMainFragment calendar = awaitContent(activity, CalendarMainFragment.class);
        // The test waits for both the loaded events and the left arrow, since stepping months
        // needs the button to exist.
        await(() -> !calendar.itemsByDate.isEmpty() && calendar.caldroidFragment.getLeftArrowButton() != null);
        // back from this month to March 2025, as a user taps the calendar's arrow
        for (int n = LocalDate.now().getYear() * 12 + LocalDate.now().getMonthValue() - (2025 * 12 + 3); n > 0; n--) {
            // n counts the months from now back to March 2025, with each month numbered as year ×
            // 12 + month. A run in June 2025 gives 2025×12+6 − (2025×12+3) = 3 clicks.
            calendar.caldroidFragment.getLeftArrowButton().performClick();
            await(() -> true);
        }
        await(() -> rowShowing(calendar.listView, "Sports Day") >= 0);
        // March 2025 holds only Sports Day in the seed, so the list has exactly one row.
        assertEquals(1, calendar.listView.getCount());
    }

    @Test
    public void theCalendarPageInAChineseOfAnotherRegionKeepsItsLinks() throws Exception {
        changeSeed(seed -> {
            seed.getAsJsonArray("mobileSideMenu").add(JsonParser.parseString("{\"menuID\": 44, \"menuType\": 4, \"title\": \"Calendar\", \"pageID\": 0}"));
            JsonObject customer = seed.getAsJsonObject("customer");
            customer.addProperty("calendarType", "web");
            customer.addProperty("appDefaultLanguage", "zh-HK");
            customer.addProperty("calendarContent", "<a href=\"/calendar/view/en/2025\">Calendar</a>");
        });
        signedIn("parent", "parent123");
        // the next start is in the school's language
        LaunchActivity activity = launch();
        tapMenu(activity, "Calendar");
        CalendarWebFragment page = awaitContent(activity, CalendarWebFragment.class);
        // The seeded link's /en/ segment must be dropped when the page is shown in zh-HK, so
        // /calendar/view/en/2025 becomes /calendar/view/2025.
        assertTrue(shadowOf(page.webView).getLastLoadDataWithBaseURL().data.contains("href=\"/calendar/view/2025\""));
    }
}
