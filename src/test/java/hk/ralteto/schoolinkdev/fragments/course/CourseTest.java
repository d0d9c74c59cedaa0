/*
 * Drives the course screens end to end for the parent, student and teacher accounts. Each test
 * signs in, opens Courses from the side menu, clicks through lists, grids and pagers by position,
 * and checks the labels, counts and icons that the server's data produces. Fragments are fetched
 * with awaitContent and polled with await, because their lists fill asynchronously. The teacher
 * report test first writes attendance through AppManager.saveCourseAttendances, so its expected
 * percentages rely on that save succeeding before the report opens.
 */
package hk.ralteto.schoolinkdev.fragments.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.ralteto.schoolinkdev.StandInServerTest;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.fragments.course.mentor.MentorGroupSelectionFragment;
import hk.ralteto.schoolinkdev.fragments.course.mentor.MentorGroupStudentSelectionFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.CourseReportListItemFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.CourseReportMainFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.CourseUnitDetailPagerFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.teacher.TeacherCourseReportLessonDetails;
import hk.ralteto.schoolinkdev.fragments.course.report.teacher.TeacherCourseReportLessonOverViewFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.teacher.TeacherCourseReportMainFragment;
import hk.ralteto.schoolinkdev.fragments.course.user.SPCoursePagerFragment;
import hk.ralteto.schoolinkdev.fragments.course.user.SPCourseTimetableFragment;
import hk.ralteto.schoolinkdev.fragments.course.user.parent.ParentSelectStudentListFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.course.CourseAttendances;
import hk.ralteto.schoolinkdev.models.course.CourseScheduleMap;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;
import hk.selnonor.chw.R;

import org.junit.Test;

import java.util.ArrayList;

public class CourseTest extends StandInServerTest {

    /** The row labels a list shows. */
    private static String rows(ListView list, int id) {
        // Builds each row view afresh through the adapter, reads the TextView with the given id
        // and joins the texts with ", ". Two rows "A" and "B" give "A, B", and an empty adapter
        // gives "". Every row must contain a TextView with that id.
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.append(i == 0 ? "" : ", ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText());
        return labels.toString();
    }

    /**
     * Returns the course menu only once its list has an adapter, so callers can click rows by
     * position straight away instead of hitting an empty list.
     */
    private static CourseMainFragment courseMenu(BaseActionBarActivity activity) throws InterruptedException {
        CourseMainFragment menu = awaitContent(activity, CourseMainFragment.class);
        await(() -> menu.listView.getAdapter() != null);
        return menu;
    }

    @Test
    public void aParentPicksAChildAndSeesTheLessonsAndCheckInOfASchoolDay() throws Exception {
        // The parent's account lists two children, and clicking position 0 picks the first of
        // them.
        BaseActionBarActivity activity = signedIn("parent", "parent123");
        tapMenu(activity, "Courses");
        ParentSelectStudentListFragment children = awaitContent(activity, ParentSelectStudentListFragment.class);
        assertEquals("Chan Tai Man, Chan Siu Man", rows(children.listView, android.R.id.text1));
        children.listView.performItemClick(null, 0, 0);

        CourseMainFragment menu = courseMenu(activity);
        // The parent's menu lists the timetable first, so position 0 opens the timetable pager.
        assertEquals("[Timetable, Course attendance]", menu.items.toString());
        menu.listView.performItemClick(null, 0, 0);

        SPCoursePagerFragment pager = awaitContent(activity, SPCoursePagerFragment.class);
        // Moves the pager to page 30. The test then polls for the child page whose calendarDate
        // argument matches and whose attendance and check-in caches are both filled.
        pager.pager.setCurrentItem(30);
        // A one-element array lets the lambda below hand out the matching page, because a lambda
        // may only capture effectively final locals.
        SPCourseTimetableFragment[] page = {null};
        // The assignment sits behind the date test, so when the poll succeeds page[0] holds the
        // page that met every condition. Every child fragment needs arguments here, or
        // getArguments().getString throws.
        await(() -> pager.getChildFragmentManager().getFragments().stream().anyMatch(f -> "2025-03-03".equals(f.getArguments().getString("calendarDate"))
                && (page[0] = (SPCourseTimetableFragment) f).attendanceCache.size() > 0 && page[0].checkInCache.size() > 0));
        // the list as laid out shows the day's check-in and check-out times
        assertEquals("07:55 15:40", page[0].timeToSchoolText.getText() + " " + page[0].timeToLeaveText.getText());
        ListView periods = page[0].timetableList;
        // Each period row's text1 holds the period name and its time span on two lines.
        assertEquals("Period 1\n08:30 - 09:10, Recess\n09:10 - 09:30, Period 2\n09:30 - 10:10", rows(periods, android.R.id.text1));
        // the lessons stay through a garbage collection
        System.gc();
        // The row is built only after the collection, so the lesson name, room and mark are read
        // from whatever the fragment still holds.
        View lesson = periods.getAdapter().getView(0, null, periods);
        assertEquals("MA101 - Mathematics Room 301", ((TextView) lesson.findViewById(android.R.id.text2)).getText() + " " + ((TextView) lesson.findViewById(R.id.roomName)).getText());
        // Robolectric records the resource a drawable was created from, so the attendance mark is
        // compared with tick_blue by resource id.
        assertEquals(R.drawable.tick_blue, shadowOf(((android.widget.ImageView) lesson.findViewById(R.id.attendance_mark)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStudentSeesTheAttendanceOfEachCourseUnitAndItsLessons() throws Exception {
        BaseActionBarActivity activity = signedIn("student", "student123");
        tapMenu(activity, "Courses");
        // Position 1 of the student's menu leads to the course report grid.
        courseMenu(activity).listView.performItemClick(null, 1, 1);
        CourseReportMainFragment report = awaitContent(activity, CourseReportMainFragment.class);
        // Polls the grid until both of the student's course units are present.
        await(() -> report.gridView.getAdapter().getCount() == 2);
        // The unit code is read from the first child of the grid cell view.
        assertEquals("MA101", ((TextView) ((ViewGroup) report.gridView.getAdapter().getView(0, null, report.gridView)).getChildAt(0)).getText().toString());
        report.gridView.performItemClick(null, 0, 0);

        CourseUnitDetailPagerFragment pager = awaitContent(activity, CourseUnitDetailPagerFragment.class);
        // The same one-element array holds the first child page once that page has a view.
        CourseReportListItemFragment[] unit = {null};
        await(() -> !pager.getChildFragmentManager().getFragments().isEmpty() && (unit[0] = (CourseReportListItemFragment) pager.getChildFragmentManager().getFragments().get(0)).getView() != null);
        // The expected text puts 1 attended hour of 2 course hours beside 50.00%, which agrees
        // with 1 / 2. The share of the term is a separate figure.
        assertEquals("MA101\nMathematics 1 of 2: 50.00% now, 5.00% of the term", unit[0].titleText.getText() + " " + unit[0].totalAttendanceHours.getText() + " of "
                + unit[0].totalCourseHours.getText() + ": " + unit[0].averagePercentage.getText() + " now, " + unit[0].totalPercentage.getText() + " of the term");
        // There is one row per lesson date, and the hour counts 1 and 0 follow in the same order.
        assertEquals("2025-03-03, 2025-03-04", rows(unit[0].listView, R.id.date));
        assertEquals("1, 0", rows(unit[0].listView, R.id.hourCount));
    }

    @Test
    public void marksSavedForALessonShowInTheTeachersReport() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Courses");
        CourseMainFragment menu = courseMenu(activity);
        // The teacher's menu lists reports first and mentor groups second, which matches the
        // positions clicked here and in the mentor test.
        assertEquals("[Class attendance reports, Mentor groups]", menu.items.toString());

        // both students of MA101 Group A on time on 4 March, as the course's saving call sends them
        CourseScheduleMap lesson = new CourseScheduleMap();
        // Only the identifiers are set: the saving call finds the lesson by mapID and the calendar
        // entry by calendarID.
        lesson.mapID = 21;
        SemesterCalendars day = new SemesterCalendars();
        day.calendarID = "12";
        ArrayList<CourseAttendances> marks = new ArrayList<>();
        // Students 3 and 4 are the two children, and each mark carries only its userID.
        for (int student : new int[] {3, 4}) {
            CourseAttendances mark = new CourseAttendances();
            mark.userID = student;
            marks.add(mark);
        }
        // An array lets the anonymous callback record success. The failure branch does nothing, so
        // a failed save leaves the await below polling.
        boolean[] saved = {false};
        AppManager.saveCourseAttendances(lesson, day, marks, new AppManager.CompletionCallback() {
            public void onSuccess() {
                saved[0] = true;
            }

            public void onFailure() {
            }
        });
        await(() -> saved[0]);

        menu.listView.performItemClick(null, 0, 0);
        TeacherCourseReportMainFragment reports = awaitContent(activity, TeacherCourseReportMainFragment.class);
        await(() -> reports.getListAdapter() != null);
        // Two teaching groups are listed, and position 0 opens the MA101 group the marks were
        // saved for.
        assertEquals("MA101 Group A, EN101 Group A", rows(reports.getListView(), android.R.id.text1));
        reports.getListView().performItemClick(null, 0, 0);
        TeacherCourseReportLessonOverViewFragment lessons = awaitContent(activity, TeacherCourseReportLessonOverViewFragment.class);
        // Each lesson row shows its attendance share in text2. The second row, at 100%, is opened
        // next.
        assertEquals("50%, 100%", rows(lessons.lessonList, android.R.id.text2));
        lessons.lessonList.performItemClick(null, 1, 1);
        TeacherCourseReportLessonDetails details = awaitContent(activity, TeacherCourseReportLessonDetails.class);
        // items may still be null when the fragment first appears, so the test polls until it is
        // set.
        await(() -> details.items != null);
        // Each student adds a number and the drawable name of its mark, in list order.
        assertEquals("[1, tick_green, 2, tick_green]", details.items.toString());
    }

    @Test
    public void aMentorPicksAGroupAndAStudentAndSeesTheStudentsReport() throws Exception {
        BaseActionBarActivity activity = signedIn("teacher", "teacher123");
        tapMenu(activity, "Courses");
        // Position 1 of the teacher's menu opens mentor group selection.
        courseMenu(activity).listView.performItemClick(null, 1, 1);
        MentorGroupSelectionFragment groups = awaitContent(activity, MentorGroupSelectionFragment.class);
        await(() -> groups.listView.getAdapter() != null);
        assertEquals("Mentor group 1", rows(groups.listView, android.R.id.text1));
        groups.listView.performItemClick(null, 0, 0);
        MentorGroupStudentSelectionFragment students = awaitContent(activity, MentorGroupStudentSelectionFragment.class);
        assertEquals("Chan Tai Man, Chan Siu Man", rows(students.listView, android.R.id.text1));
        students.listView.performItemClick(null, 1, 1);
        CourseReportMainFragment report = awaitContent(activity, CourseReportMainFragment.class);
        // Picking position 1 opens the report for user 4, the second child, and not for the
        // signed-in teacher.
        assertEquals(4, report.user.userID);
        // That student's grid holds a single unit.
        await(() -> report.gridView.getAdapter().getCount() == 1);
        assertEquals("MA101", ((TextView) ((ViewGroup) report.gridView.getAdapter().getView(0, null, report.gridView)).getChildAt(0)).getText().toString());
    }
}
