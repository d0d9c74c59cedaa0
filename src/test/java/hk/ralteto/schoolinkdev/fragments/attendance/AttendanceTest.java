/*
 * Covers the attendance screens: the menu entries for teachers and parents, the day pager and
 * timetable, the marking page and the other entry pages, a parent's view of a child's records, and
 * the check-in table. attendanceMenu waits until the menu list has an adapter, and
 * menuWithoutAwayOptions edits the seed before sign-in. Pages are checked by their loaded address
 * and then requested from the server, sometimes with form fields, to confirm that the stored marks
 * changed.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.selnonor.chw.R;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AttendanceTest extends StandInServerTest {

    /** Waits for the attendance menu to show its entries. */
    private AttendanceMainFragment attendanceMenu(BaseActionBarActivity activity) throws InterruptedException {
        AttendanceMainFragment menu = awaitContent(activity, AttendanceMainFragment.class);
        await(() -> menu.listView.getAdapter() != null);
        return menu;
    }

    @Test
    public void aTeacherOpensADaysLessonAndTheMarksTakenOnItsPageAreStored() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Attendance");
        AttendanceMainFragment menu = attendanceMenu(activity);
        // "Activities" ends the list only when the school has away options; the test without them
        // expects it gone.
        assertEquals("[Teaching classes, All classes, All groups, All user groups, All special days, Check-in records, Activities]", menu.items.toString());
        menu.listView.performItemClick(null, 0, 0);

        // the pager opens on today, which may have no lessons: the teacher swipes to the school year's first Monday
        AttendancePagerFragment pager = awaitContent(activity, AttendancePagerFragment.class);
        LocalDate start = new LocalDate(pager.startDate);
        // Joda numbers the days Monday 1 to Sunday 7, so (8 - day) % 7 is the number of days to
        // the next Monday: a Wednesday (3) gives 5, a Sunday (7) gives 1 and a Monday gives 0.
        int monday = (8 - start.getDayOfWeek()) % 7;
        String day = start.plusDays(monday).toString();
        // The pager page index is taken as the day offset from startDate; the wait below confirms
        // it by the page's calendarDate argument.
        pager.viewPager.setCurrentItem(monday);
        // A one-slot array lets the lambda below hand back the page it found.
        AttendanceTimetableFragment[] page = {null};
        await(() -> pager.getChildFragmentManager().getFragments().stream().anyMatch(f -> day.equals(f.getArguments().getString("calendarDate"))
                && (page[0] = (AttendanceTimetableFragment) f).getListAdapter() != null));
        TextView lesson = page[0].getListAdapter().getView(0, null, page[0].getListView()).findViewById(android.R.id.text2);
        assertEquals("3A Mathematics", lesson.getText().toString());
        page[0].getListView().performItemClick(null, 0, 0);

        String url = loadedPage(activity, AttendanceMarkingFragment.class);
        // The marking address carries the class group, the chosen date and the lesson's period.
        assertTrue(url, url.startsWith(server.baseUrl() + "/attendance/takeAttendance?access_token=")
                && url.endsWith("&userID=2&groupID=1&date=" + day + "&periodTime=08:30:00-09:10:00"));
        // Posting status[3] marks student 3 absent, and the next fetch must show that option
        // selected.
        fetch(url, "status[3]", "absent");
        assertTrue(fetch(url).contains("<option selected>absent</option>"));
    }

    @Test
    public void aTeacherWhoLeavesTheLessonsBeforeTheyArriveDoesNotCrashTheApp() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Attendance");
        AttendanceMainFragment menu = attendanceMenu(activity);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler printing = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions are both collected and passed on to the previous handler, so they
        // still print.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            crashes.add(error);
            printing.uncaughtException(thread, error);
        });
        // the lessons are answered once the teacher has gone back
        synchronized (server) {
            menu.listView.performItemClick(null, 0, 0);
            AttendancePagerFragment pager = awaitContent(activity, AttendancePagerFragment.class);
            await(() -> !pager.getChildFragmentManager().getFragments().isEmpty());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> APIHttpClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        // a callback's crash reaches the handler just after its call has ended
        Thread.sleep(200);
        // The previous handler is restored before asserting, so a failure does not leave the
        // collecting handler installed.
        Thread.setDefaultUncaughtExceptionHandler(printing);
        assertEquals("[]", crashes.toString());
    }

    /** Signs in at a school that has set no away options (and lets parents mark attendance, which has no settings for them). */
    private List<String> menuWithoutAwayOptions(String user, String password) throws Exception {
        changeSeed(seed -> {
            // Removing awayOptions drops the "Activities" entry, and the added permission lets the
            // user type edited here, parents, mark attendance.
            seed.remove("awayOptions");
            seed.getAsJsonArray("userTypes").get(0).getAsJsonObject().getAsJsonArray("permissions").add("markAttendance");
        });
        BaseActionBarActivity activity = signedIn(user, password);
        tapMenu(activity, "Attendance");
        return attendanceMenu(activity).items;
    }

    @Test
    public void withoutAwayOptionsATeacherSeesTheAttendanceEntries() throws Exception {
        assertEquals("[Teaching classes, All classes, All groups, All user groups, All special days, Check-in records]",
                menuWithoutAwayOptions("teacher", "teacher123").toString());
    }

    @Test
    public void withoutSettingsOrAwayOptionsAParentWhoMarksAttendanceSeesTheChildren() throws Exception {
        assertEquals("[Chan Tai Man, Chan Siu Man]", menuWithoutAwayOptions("parent", "parent123").toString());
    }

    @Test
    public void eachOfTheTeachersAttendanceEntriesLoadsItsPageWithTheToken() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        // screens and paths are matched by index; menu positions start at 1 because position 0 is
        // "Teaching classes".
        List<Class<? extends BaseWebFragment>> screens = Arrays.asList(AttendanceClassesFragment.class, AttendanceGroupsFragment.class,
                AttendanceUserGroupsFragment.class, AttendanceSpecialDayFragment.class, AttendanceRecordsFragment.class, AttendanceActivityFragment.class);
        List<String> paths = Arrays.asList("takeAttendanceClassesList?", "generalAttendance?", "userGroupAttendance?", "specialDay?",
                "studentRecordsClassesList?", "away?userID=2&");
        String classes = null;
        tapMenu(activity, "Attendance");
        for (int i = 0; i < screens.size(); i++) {
            attendanceMenu(activity).listView.performItemClick(null, i + 1, i + 1);
            String url = loadedPage(activity, screens.get(i));
            assertTrue(url, url.startsWith(server.baseUrl() + "/attendance/" + paths.get(i)) && url.contains("access_token=") && url.contains("userID=2"));
            String page = fetch(url);
            // Index 4 is the records entry, whose page is kept for the class check after the loop.
            if (i == 4) classes = page;
            // Going back returns to the menu, and attendanceMenu waits for it again in the next
            // round.
            activity.onBackPressed();
        }
        // the records page lists each of the teacher's classes with its students
        assertTrue(classes, classes.contains("<h2>3A</h2>") && classes.contains("5 Chan Tai Man</a>") && classes.contains("<h2>1B</h2>"));
    }

    @Test
    public void aParentPicksAChildAndSeesTheChildsRecords() throws Exception {
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Attendance");
        AttendanceMainFragment menu = attendanceMenu(activity);
        assertEquals("[Chan Tai Man, Chan Siu Man]", menu.items.toString());
        menu.listView.performItemClick(null, 0, 0);
        String url = loadedPage(activity, StudentRecordsFragment.class);
        // Position 0 is Chan Tai Man, whose records page is addressed with studentUserID 3.
        assertTrue(url, url.endsWith("&userID=1&studentUserID=3"));
        assertTrue(fetch(url).contains("<td>2025-03-03</td><td>08:30:00-09:10:00</td><td>3A</td><td>late</td>"));
    }

    @Test
    public void aParentGoesBackToAMonthAndSeesTheChildsCheckInTimes() throws Exception {
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Check-in records");
        CheckInRecordsFragment records = awaitContent(activity, CheckInRecordsFragment.class);
        await(() -> records.records != null);
        // Each press waits until the records object changes, so the next press does not happen
        // before the previous month has loaded.
        while (!records.monthText.getText().toString().equals("Mar 2025")) {
            Object shown = records.records;
            records.getView().findViewById(R.id.prevButton).performClick();
            await(() -> records.records != shown);
        }
        TableLayout table = records.tableLayout;
        // Three children with the first record at index 1 means two rows of check-in times for
        // March 2025.
        assertEquals(3, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("2025-03-03 07:55:12 15:40:03", ((TextView) first.getChildAt(0)).getText() + " " + ((TextView) first.getChildAt(1)).getText()
                + " " + ((TextView) first.getChildAt(2)).getText());
    }
}
