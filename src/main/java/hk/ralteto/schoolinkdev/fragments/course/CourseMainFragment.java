/*
 * Builds the course menu for a user: the default user, or the one found by the "userID" argument.
 * It asks AppManager for the active semester and then for all courses, and however either step
 * ends it builds the menu on the UI thread, so a failed load still shows a menu. The rows depend
 * on the user's abilities, and a tap opens the matching screen with the user passed as "appUser".
 */
package hk.ralteto.schoolinkdev.fragments.course;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.CommonListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.fragments.course.mentor.MentorGroupSelectionFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.CourseReportMainFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.teacher.TeacherCourseReportMainFragment;
import hk.ralteto.schoolinkdev.fragments.course.user.SPCoursePagerFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;

/**
 * The course menu of the default user, or of the related user "userID": a student's timetable and
 * attendance report, a teacher's class reports and mentor groups. The active semester and the
 * courses are loaded first.
 */
public class CourseMainFragment extends BaseCommonListFragment {
    public AppUser user;
    public final ArrayList<String> items = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any arguments bundle makes this a related user, even one without "userID", where getInt
        // falls back to 0.
        user = getArguments() != null ? AppUser.findUser(getArguments().getInt("userID")) : AppUser.getDefaultUser();
        showProgress();
        // The two loads run in sequence: courses are fetched only after the semester load
        // succeeds.
        AppManager.getActiveSemester(new AppManager.CompletionCallback() {
            @Override
            public void onSuccess() {
                AppManager.getAllCourses(new AppManager.CompletionCallback() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(CourseMainFragment.this::loadMenuItems);
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(CourseMainFragment.this::loadMenuItems);
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(CourseMainFragment.this::loadMenuItems);
            }
        });
    }

    public void loadMenuItems() {
        // a menu left before its courses came shows nothing
        if (!isAdded()) return;
        hideProgress();
        // Cleared first so a second call doesn't add the rows twice.
        items.clear();
        // For example, a default user who can both take courses and mark attendance gets four
        // rows; a related user never gets the teacher rows, whatever they can do.
        if (user.canTakeCourse()) {
            items.add(getString(R.string.course_timetable));
            items.add(getString(R.string.course_attendance));
        }
        if (user.isDefault && user.canMarkAttendance()) {
            items.add(getString(R.string.course_teacher_attendance));
            items.add(getString(R.string.course_mentor));
        }
        listView.setAdapter(new CommonListArrowAdapter(getActivity(), items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice compares the row text with the same strings loadMenuItems adds, so the two
        // must stay in step; any text other than the first three opens the mentor groups.
        String item = items.get(position);
        Fragment fragment;
        if (item.equals(getString(R.string.course_timetable))) {
            fragment = new SPCoursePagerFragment();
        } else if (item.equals(getString(R.string.course_attendance))) {
            fragment = new CourseReportMainFragment();
        } else if (item.equals(getString(R.string.course_teacher_attendance))) {
            fragment = new TeacherCourseReportMainFragment();
        } else {
            fragment = new MentorGroupSelectionFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("appUser", user);
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A related user's title is the course menu string, a space, a dash, a space and the
        // user's name.
        setTitle(user.isDefault ? getString(R.string.menu_course) : getString(R.string.menu_course) + " - " + user.getName());
    }
}
