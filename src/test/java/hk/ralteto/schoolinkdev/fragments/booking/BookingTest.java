/*
 * Drives a signed-in teacher through the booking screens against a local test server: the menu,
 * the timetable and manage pages, the web form and the native request form. Most tests start from
 * bookingMenu, which opens the Booking side-menu entry and waits for its four rows. newRequest and
 * request build on it to fill the native form step by step, because some picks add rows that the
 * next pick needs, such as the resource and end period rows. Seed changes come before signing in,
 * and the BookingSettings change comes before the New booking row is tapped, so the screens read
 * them.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Switch;

import androidx.lifecycle.Lifecycle;

import com.google.gson.JsonParser;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.models.booking.BookingSettings;
import hk.selnonor.chw.LaunchActivity;
import hk.selnonor.chw.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends StandInServerTest {

    /**
     * Waiting for all four titles keeps the later lookups of rows by label from running before the
     * menu has loaded; a menu with a different number of rows holds every caller at this wait.
     */
    private BookingMainFragment bookingMenu(LaunchActivity activity) throws InterruptedException {
        tapMenu(activity, "Booking");
        BookingMainFragment menu = awaitContent(activity, BookingMainFragment.class);
        await(() -> menu.titles.size() == 4);
        return menu;
    }

    @Test
    public void theMenuShowsThePendingCountOnManageAndOpensTheTimetable() throws Exception {
        BookingMainFragment menu = bookingMenu(signedIn("teacher", "teacher123"));
        // The seeded data holds one booking pending approval, so the Manage bookings row carries a
        // count of 1, and the timetable must list that same booking.
        assertTrue(shows(row(menu.listView, "Manage bookings"), "1"));
        tapRow(menu.listView, "Booking timetable");
        BookingTimetableFragment timetable = awaitContent((LaunchActivity) menu.getActivity(), BookingTimetableFragment.class);
        String page = page(() -> timetable.webView);
        assertTrue(page, page.contains("<td>2025-03-10</td><td>08:30:00</td><td>09:10:00</td><td>Music room</td><td>Wong Ka Ho</td><td>pendingApproval</td>"));
    }

    @Test
    public void aTeacherApprovesThePendingBookingOnTheManagePage() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        tapRow(bookingMenu(activity).listView, "Manage bookings");
        ManageBookingFragment manage = awaitContent(activity, ManageBookingFragment.class);
        // The pattern captures an href in which approve=1 is followed by another parameter; the
        // first such link on the rendered manage page is the one used.
        Matcher approve = Pattern.compile("href=\"([^\"]*approve=1&[^\"]*)\"").matcher(page(() -> manage.webView));
        assertTrue(approve.find());
        // HTML writes & as &amp;, so the captured path is unescaped before it is appended to the
        // base URL; the response must show the choir practice as approved.
        assertTrue(fetch(server.baseUrl() + approve.group(1).replace("&amp;", "&")).contains("<td>Choir practice</td><td>approved</td>"));
        // Going back rebuilds the menu, and with the only pending booking approved its Manage
        // bookings row must no longer show 1.
        activity.onBackPressed();
        BookingMainFragment menu = awaitContent(activity, BookingMainFragment.class);
        await(() -> menu.titles.size() == 4);
        assertFalse(shows(row(menu.listView, "Manage bookings"), "1"));
    }

    @Test
    public void withMultipleBookingOnNewBookingOpensTheWebForm() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        BookingSettings settings = BookingSettings.bookingSettings();
        // The flag is saved before New booking is tapped, so that row opens the web form in place
        // of the native request form.
        settings.enableMultipleBooking = true;
        settings.save();
        tapRow(bookingMenu(activity).listView, "New booking");
        BookingNewFormFragment web = awaitContent(activity, BookingNewFormFragment.class);
        // The page is read only to wait for the web view to load; the assertion is on the URL,
        // which must carry the access token as a query parameter.
        page(() -> web.webView);
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(server.baseUrl() + "/booking/newForm?access_token="));
    }

    /** The teacher's new booking form with the resource type picked, once its resources are in. */
    private BookingNewRequestFragment newRequest(LaunchActivity activity, String type) throws InterruptedException {
        tapRow(bookingMenu(activity).listView, "New booking");
        BookingNewRequestFragment form = awaitContent(activity, BookingNewRequestFragment.class);
        // A set formManager marks the form as ready; picking the resource type before that could
        // find no row to pick.
        await(() -> form.formManager != null);
        pick(form.listView, "Resource type", type);
        await(() -> form.resourceRow != null);
        return form;
    }

    /** A teacher's new booking request for the music room in period 2 of the day, with the purpose given, sent on. */
    private BookingNewRequestFragment request(LaunchActivity activity, String purpose, LocalDate day) throws InterruptedException {
        BookingNewRequestFragment form = newRequest(activity, "Rooms");
        pick(form.listView, "Resource", "Music room");
        type(form.listView, "Purpose", purpose);
        type(form.listView, "Remarks", "Key from the office");
        pickDate(form.listView, "Date", day);
        pick(form.listView, "Time", "Timetable periods");
        // Choosing Timetable periods adds the period rows, so the test waits for endPeriodRow
        // before picking periods; Period 2 as both start and end gives the 09:10:00 to 09:50:00
        // slot checked in My bookings.
        await(() -> form.endPeriodRow != null);
        pick(form.listView, "Start period", "Period 2");
        pick(form.listView, "End period", "Period 2");
        // The toolbar action submits the form, and each caller checks what follows: an error
        // message or the next screen.
        tapAction(activity, R.id.actionButton);
        return form;
    }

    @Test
    public void aRequestWithoutAPurposeStaysOnTheFormAndSaysSo() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        // Next Monday keeps the date in the future and on a weekday whatever day the test runs;
        // with an empty purpose the form must not move on, so the content is still this fragment.
        BookingNewRequestFragment form = request(activity, "", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));
        awaitMessage(activity.getString(R.string.booking_error_no_purpose));
        assertSame(form, activity.getContent());
    }

    @Test
    public void aOneDayResourceAfterAConsecutiveBookingDropsTheConsecutiveRows() throws Exception {
        // Adds a Camera of resource type 2 with maxBookingDays 1 to the seed before signing in, so
        // it is listed under Equipment beside the Projector.
        changeSeed(seed -> seed.getAsJsonArray("bookingResources").add(JsonParser.parseString(
                "{\"resourceID\": 4, \"resourceTypeID\": 2, \"resourceName\": \"Camera\", \"maxBookingDays\": 1}")));
        BookingNewRequestFragment form = newRequest(signedIn("teacher", "teacher123"), "Equipment");
        pick(form.listView, "Resource", "Projector");
        ((Switch) formRow(form.listView, "Consecutive days").getChildAt(1)).setChecked(true);
        // The switch is the row's second child and is set directly. Switching to Camera, which
        // allows only one day, must then remove the row, so rowShowing returns -1.
        pick(form.listView, "Resource", "Camera");
        assertEquals(-1, rowShowing(form.listView, "Consecutive days"));
    }

    @Test
    public void withTheServerGoneTheFormSaysThePeriodsAndResourcesCouldNotLoad() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        BookingNewRequestFragment form = newRequest(activity, "Rooms");
        // The server stops after the Rooms resources have loaded. The periods fetch and the fetch
        // of the Equipment resources then both fail, and each must show the data load error.
        server.stop();
        pick(form.listView, "Time", "Timetable periods");
        awaitMessage(activity.getString(R.string.data_load_error_message));
        pick(form.listView, "Resource type", "Equipment");
        awaitMessage(activity.getString(R.string.data_load_error_message));
    }

    @Test
    public void theTeacherRequestsTheMusicRoomForAPeriodAndItShowsInMyBookings() throws Exception {
        LaunchActivity activity = signedIn("teacher", "teacher123");
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        request(activity, "Choir", monday);

        BookableResourcesFragment dates = awaitContent(activity, BookableResourcesFragment.class);
        await(() -> dates.formManager != null);
        // After the request is sent the app moves on to the bookable resources list, and row 1 of
        // its adapter must name the music room.
        assertTrue(shows(dates.listView.getAdapter().getView(1, null, dates.listView), "Music room"));
        // the teacher leaves the screen a moment: it pauses and resumes
        for (Lifecycle.State state : new Lifecycle.State[] {Lifecycle.State.STARTED, Lifecycle.State.RESUMED})
            activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(dates, state).commitNow();
        // The fragment's max lifecycle is stepped down to STARTED and back to RESUMED; the confirm
        // action must still work after that pause and resume.
        tapAction(activity, R.id.actionButton);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitMessage("Your booking request is waiting for approval.");
        tapRow(awaitContent(activity, BookingMainFragment.class).listView, "My bookings");
        MyBookingsFragment bookings = awaitContent(activity, MyBookingsFragment.class);
        String page = page(() -> bookings.webView);
        // The new booking lists the Monday and the Period 2 times, with Choir in the purpose
        // column, and stays pendingApproval because no one has approved it.
        assertTrue(page, page.contains("<td>" + monday + "</td><td>09:10:00</td><td>09:50:00</td><td>Music room</td><td>Choir</td><td>pendingApproval</td>"));
    }
}
