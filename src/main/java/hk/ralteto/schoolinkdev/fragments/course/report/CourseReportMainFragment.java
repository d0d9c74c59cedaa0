/*
 * Shows a grid of bar charts, one per course unit, comparing punctual lessons with the rest of the
 * lessons held, for the user passed in the arguments or else the default user. Each onResume
 * clears the data, reattaches the adapter over chartItems and fetches the report JSON again. Gson
 * parses that JSON into reports, and the reports are turned into chart items. Tapping a chart
 * hands the whole report list and the tapped index to the detail pager.
 */
package hk.ralteto.schoolinkdev.fragments.course.report;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.JsonRequestCallback;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReport;
import hk.ralteto.schoolinkdev.ui.ChartItem;
import hk.ralteto.schoolinkdev.ui.MultiBarChartItem;

import java.util.ArrayList;
import java.util.List;

public class CourseReportMainFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public AppUser user;

    public GridView gridView;
    public ArrayList reports;

    /**
     * One final list that the adapter wraps, so the callback refills it in place and then notifies
     * the adapter.
     */
    public final ArrayList chartItems = new ArrayList();
    public int[] colors;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            user = (AppUser) getArguments().getSerializable("appUser");
        } else {
            user = AppUser.getDefaultUser();
        }

        // The arrow colour and a tint of it, passed to every chart item along with its two bar
        // entries.
        colors = new int[]{
                UIHelpers.getArrowColor(getContext()),
                UIHelpers.getTintColor(UIHelpers.getArrowColor(getContext()), 4)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_report_main, container, false);

        gridView = (GridView) view.findViewById(R.id.attendanceReportGrid);
        gridView.setOnItemClickListener(this);

        reports = new ArrayList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Compares by userID, so a user restored from the arguments matches the default user even
        // if it is a different object.
        if (AppUser.getDefaultUser().userID == user.userID) {
            setTitle(R.string.course_attendance);

        } else {
            setTitle(getString(R.string.course_attendance) + " - " + user.getName());
        }

        // hideProgress runs first in the callback, so the spinner goes away on both success and
        // failure; a failed request leaves the grid empty.
        showProgress();

        reports.clear();
        chartItems.clear();

        gridView.setAdapter(new ChartDataAdapter(getActivity(), 0, chartItems));

        AppManager.getAttendanceReport(user.userID, new JsonRequestCallback() {
            @Override
            public void callback(Exception ex, String url, Object result) {
                hideProgress();

                if (ex != null) {
                    return;
                }

                String json = (String) result;

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                ArrayList aryReports = gson.fromJson(json, new TypeToken<ArrayList<CourseAttendanceReport>>() {
                }.getType());

                // Because the list is cleared again inside the callback, overlapping requests from
                // two resumes do not pile up data: whichever response arrives last replaces it.
                reports.clear();
                reports.addAll(aryReports);

                chartItems.clear();

                for (int i = 0; i < reports.size(); i++) {
                    CourseAttendanceReport report = (CourseAttendanceReport) reports.get(i);

                    // Prepare the array with label and value pair
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    // Bar 0 is lessons attended punctually and bar 1 is the rest of the lessons
                    // held so far; for example, 8 punctual out of 10 gives bars of 8 and 2.
                    entries.add(new BarEntry(0, report.punctualCount));
                    entries.add(new BarEntry(1, report.currentLessonCount - report.punctualCount));

                    chartItems.add(new MultiBarChartItem(
                            report.courseUnitCode,
                            entries,
                            colors
                    ));
                }

                ((ArrayAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("userID", user.userID);
        bundle.putInt("startPosition", position);
        // The whole list is passed so the pager can page across every unit, starting at the tapped
        // one. Grid positions match list indices because both are built in the same loop.
        bundle.putSerializable("jsonObject", reports);

        Fragment newFragment = new CourseUnitDetailPagerFragment();
        newFragment.setArguments(bundle);

        pushFragment(newFragment);
    }

    // custom chart item adapter
    public class ChartDataAdapter extends ArrayAdapter<ChartItem> {
        public ChartDataAdapter(Context context, int resource, List<ChartItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getItemViewType(int position) {
            // All chart items share one view type
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each ChartItem builds its own view from the recycled convertView; the adapter only
            // sets a white background on it.
            ChartItem ci = getItem(position);

            View view = ci.getView(getContext(), convertView);
            view.setBackgroundColor(Color.WHITE);

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }
}
