package hk.ralteto.schoolinkdev.fragments.calendar;

import static org.junit.Assert.assertEquals;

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
        await(() -> !calendar.itemsByDate.isEmpty() && calendar.caldroidFragment.getLeftArrowButton() != null);
        // back from this month to March 2025, as a user taps the calendar's arrow
        for (int n = LocalDate.now().getYear() * 12 + LocalDate.now().getMonthValue() - (2025 * 12 + 3); n > 0; n--) {
            calendar.caldroidFragment.getLeftArrowButton().performClick();
            await(() -> true);
        }
        await(() -> rowShowing(calendar.listView, "Sports Day") >= 0);
        assertEquals(1, calendar.listView.getCount());
    }
}
