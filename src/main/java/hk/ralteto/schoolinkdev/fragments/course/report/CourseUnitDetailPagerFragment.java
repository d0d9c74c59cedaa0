/*
 * Pages through the attendance reports, one course unit per page, opening at the index given in
 * startPosition. onCreateView resolves the user and reads the report list from the arguments. That
 * has to happen before onActivityCreated builds the adapter, because the page count and each
 * page's data come from that list.
 */
package hk.ralteto.schoolinkdev.fragments.course.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReport;

import java.util.ArrayList;

public class CourseUnitDetailPagerFragment extends BaseFragment {
    public ViewPager pager;

    public AppUser user;
    public ArrayList reports;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_report_pager, null);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setClickable(false);

        // Select user record
        int userID = getArguments().getInt("userID");

        // A negative userID selects the default user; otherwise the user is looked up by id, and
        // onResume allows for that lookup returning null.
        if (userID < 0) {
            user = AppUser.getDefaultUser();

        } else {
            user = AppUser.findUser(getArguments().getInt("userID"));
        }

        reports = (ArrayList) getArguments().getSerializable("jsonObject");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager makes the page fragments belong to this fragment.
        // FragmentStatePagerAdapter may drop and recreate pages, so each page is rebuilt from its
        // own arguments.
        CourseUnitDetailPageAdapter adapter = new CourseUnitDetailPageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        pager.setCurrentItem(getArguments().getInt("startPosition"));

    }

    @Override
    public void onResume() {
        super.onResume();

        if (user != null) {
            if (AppUser.getDefaultUser().userID == user.userID) {
                setTitle(R.string.course_attendance);
            } else {
                setTitle(getString(R.string.course_attendance) + " - " + user.getName());
            }
        } else {
            setTitle(R.string.course_attendance);
        }

    }

    public class CourseUnitDetailPageAdapter extends FragmentStatePagerAdapter {
        public CourseUnitDetailPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        /**
         * Each page gets its index, the total count and its own report; with 3 reports, page 1
         * receives position 1 and max 3, which decide its arrows.
         */
        @Override
        public Fragment getItem(int position) {
            CourseAttendanceReport report = (CourseAttendanceReport) reports.get(position);
            int max = reports.size();

            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("max", max);
            bundle.putSerializable("jsonObject", report);

            Fragment newFragment = new CourseReportListItemFragment();
            newFragment.setArguments(bundle);

            return newFragment;
        }
    }
}
