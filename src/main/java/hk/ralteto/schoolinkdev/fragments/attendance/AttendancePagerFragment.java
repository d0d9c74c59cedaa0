/*
 * Pages through every day of the current school year, one timetable page per day, and opens on
 * today's page. onActivityCreated works out the first and last dates of the year as yyyy-MM-dd
 * strings, then attaches an adapter that derives both the page count and each page's date from
 * startDate, so page n is startDate plus n days.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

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
import hk.ralteto.schoolinkdev.ui.CenterablePageSlidingTabStrip;

import java.util.Calendar;

import org.joda.time.DateTime;

public class AttendancePagerFragment extends BaseFragment
{
  /**
   * Bounds of the school year as yyyy-MM-dd strings. Both are set before the adapter is created,
   * and the adapter reads them for its count, pages and titles.
   */
  public String endDate;
  public String startDate;
  public CenterablePageSlidingTabStrip tabStrip;
  public ViewPager viewPager;

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1.
    int month = calendar.get(Calendar.MONTH) + 1;
    int year = calendar.get(Calendar.YEAR);
    // The school year runs from 1 September to 31 August.
    this.startDate = String.format("%d-%02d-%02d", new Object[] { Integer.valueOf(month < 9 ? year - 1 : year), Integer.valueOf(9), Integer.valueOf(1) });
    this.endDate = String.format("%d-%02d-%02d", new Object[] { Integer.valueOf(month >= 9 ? year + 1 : year), Integer.valueOf(8), Integer.valueOf(31) });
    TimetablePageAdapter pageAdapter = new TimetablePageAdapter(getChildFragmentManager());
    this.viewPager.setAdapter(pageAdapter);
    this.tabStrip.setViewPager(this.viewPager);
    // Today's page index is its day offset from startDate, the same offset that getItem adds back
    // to build the page's date.
    this.viewPager.setCurrentItem(DateTimeHelper.getDateDiff(this.startDate, new DateTime().toString("yyyy-MM-dd")));
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The pager and tab strip are looked up here because onActivityCreated runs after onCreateView
    // and uses both fields.
    View view = inflater.inflate(R.layout.fragment_attendance_pager, null);
    this.viewPager = view.findViewById(R.id.pager);
    this.tabStrip = view.findViewById(R.id.tabs);
    return view;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.attendance_menu_teaching_classes);
  }

  /**
   * The state pager adapter builds each day's fragment on demand and may drop the fragments of
   * pages far from the current one.
   */
  public class TimetablePageAdapter extends FragmentStatePagerAdapter
  {
    public TimetablePageAdapter(FragmentManager manager)
    {
      super(manager);
    }

    @Override
    public final int getCount()
    {
      // The page count is whatever DateTimeHelper.getDateDiff reports for the two year bounds.
      return DateTimeHelper.getDateDiff(AttendancePagerFragment.this.startDate, AttendancePagerFragment.this.endDate);
    }

    @Override
    public final Fragment getItem(int position)
    {
      // Each page gets its date through the calendarDate argument, which
      // AttendanceTimetableFragment reads when it is created.
      String date = new DateTime(AttendancePagerFragment.this.startDate).plusDays(position).toString("yyyy-MM-dd");
      Bundle bundle = new Bundle();
      bundle.putString("calendarDate", date);
      AttendanceTimetableFragment timetableFragment = new AttendanceTimetableFragment();
      timetableFragment.setArguments(bundle);
      return timetableFragment;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
      return new DateTime(AttendancePagerFragment.this.startDate).plusDays(position).toString(DateTimeHelper.getCourseDateFormatter());
    }
  }
}
