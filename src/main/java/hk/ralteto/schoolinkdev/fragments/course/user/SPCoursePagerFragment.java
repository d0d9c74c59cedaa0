/*
 * Pages through the days of the active semester for a user, with one SPCourseTimetableFragment per
 * day. onActivityCreated picks the user from the "appUser" argument or falls back to the default
 * user, then reads the semester bounds. It attaches the adapter and opens the page for today. Page
 * index p stands for startDate plus p days in getItem, and getPageTitle uses the same mapping.
 */
package hk.ralteto.schoolinkdev.fragments.course.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.CourseSemesters;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;
import hk.ralteto.schoolinkdev.models.course.TimetableDays;
import hk.ralteto.schoolinkdev.ui.CenterablePageSlidingTabStrip;

import org.joda.time.DateTime;

public class SPCoursePagerFragment extends BaseFragment {
    public CenterablePageSlidingTabStrip tabs;
    public ViewPager pager;
    public String startDate, endDate;
    /**
     * Set in onActivityCreated, which runs before onResume on first display, so onResume can read
     * user.userID.
     */
    public AppUser user;

    public SPCoursePagerFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Viewing one's own timetable shows the plain title; another user's timetable gets " - "
        // and that user's name appended.
        if (AppUser.getDefaultUser().userID == user.userID) {
            setTitle(R.string.course_timetable);
        }else{
            setTitle(getString(R.string.course_timetable) + " - " + user.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_attendance_pager, null);

        pager = (ViewPager) view.findViewById(R.id.pager);
        tabs = (CenterablePageSlidingTabStrip) view.findViewById(R.id.tabs);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When arguments are present they must hold an AppUser under "appUser"; otherwise user
        // would be null here.
        if (getArguments() != null) {
            user = (AppUser) getArguments().getSerializable("appUser");
        }else{
            user = AppUser.getDefaultUser();
        }

        CourseSemesters semester = CourseSemesters.getActiveSemester();

        // With no active semester the pager gets no adapter and shows nothing.
        if (null != semester) {
            startDate = semester.startDate;
            endDate = semester.endDate;

            // The day offset from startDate to today uses the same "yyyy-MM-dd" form as the
            // semester dates.
            int days = DateTimeHelper.getDateDiff(startDate, new DateTime().toString("yyyy-MM-dd"));

            // Setup page and sliding tab
            CourseTimetablePageAdapter adapter = new CourseTimetablePageAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);

            tabs.setViewPager(pager);

            // The offset is used as the page index, matching getItem's startDate plus position
            // days.
            pager.setCurrentItem(days);
        }

    }

    public class CourseTimetablePageAdapter extends FragmentStatePagerAdapter {

        public CourseTimetablePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the helper's day difference between the semester start and end
            // dates.
            return DateTimeHelper.getDateDiff(startDate, endDate);
        }

        @Override
        public Fragment getItem(int position) {
            DateTime startDT = new DateTime(startDate);
            // Page p's date, formatted "yyyy-MM-dd", is what the child fragment uses to find its
            // SemesterCalendars entry.
            String calendarDate = startDT.plusDays(position).toString("yyyy-MM-dd");
            int userID = user.userID;

            SPCourseTimetableFragment frag = new SPCourseTimetableFragment();
            Bundle bundle = new Bundle();
            bundle.putString("calendarDate", calendarDate);
            bundle.putInt("userID", userID);
            frag.setArguments(bundle);

            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DateTime startDT = new DateTime(startDate);
            // A date with no calendar entry is titled "Holiday"; otherwise the day name comes from
            // the timetable day the calendar points to.
            SemesterCalendars calendar = SemesterCalendars.findCalendar(startDT.plusDays(position).toString("yyyy-MM-dd"));
            String dayName = "";
            if (null != calendar) {
                // The calendar holds its IDs as strings; non-numeric values throw
                // NumberFormatException.
                TimetableDays timetableDay = TimetableDays.findTimetableDays(Integer.parseInt(calendar.timetableID), Integer.parseInt(calendar.dayID));
                dayName = timetableDay.dayName;
            } else
                dayName = "Holiday";

            String pageTitle = startDT.plusDays(position).toString(DateTimeHelper.getCourseDateFormatter()) + " " + dayName;
            return pageTitle;
        }
    }

}
