/*
 * Builds the attendance menu as a list and sends each tap to the matching screen. For a user who
 * can mark attendance, onActivityCreated first fetches the attendance setting and then the away
 * options, adding a menu label for each enabled flag. The success and failure paths of both
 * requests end in populateList on the UI thread. populateList then appends every related user's
 * name after those labels, so items holds menu labels first and user names last, and onItemClick
 * relies on that order to map a position back to a user. If the finished list is empty, the
 * default user's own records open instead.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.CommonListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttendanceMainFragment extends BaseCommonListFragment
{
  /**
   * The default user, set in onActivityCreated. Its userID is sent with both requests and opens
   * its own records when the list ends up empty.
   */
  public AppUser user;
  /**
   * Row labels in display order: attendance menu labels in the order they were fetched, then the
   * related users' names.
   */
  public ArrayList<String> items;
  /**
   * Filled by populateList, in the same order as the trailing names in items.
   */
  public List<AppUser> relatedUsers;

  /**
   * Appends each related user's name to items and, once the iterator is done, shows the list with
   * an arrow adapter if it has any rows. Otherwise it breaks out of the loop to the records screen
   * below.
   */
  public final void populateList()
  {
    this.relatedUsers = AppUser.getRelatedUsers();
    Iterator iterator = this.relatedUsers.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // This check runs only after every name has been added, so it counts menu labels and names
        // together.
        if (this.items.size() <= 0)
          break;
        this.listView.setAdapter(new CommonListArrowAdapter(getActivity(), this.items));
        return;
      }
      this.items.add(((AppUser)iterator.next()).getName());
    }
    // Nothing to choose from: open the default user's own records directly.
    Bundle bundle = new Bundle();
    bundle.putInt("studentUserID", this.user.userID);
    StudentRecordsFragment recordsFragment = new StudentRecordsFragment();
    recordsFragment.setArguments(bundle);
    switchFragment(recordsFragment);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.user = AppUser.getDefaultUser();
    this.items = new ArrayList();
    // Users who cannot mark attendance skip both requests, and their list holds only related
    // users.
    if (this.user.canMarkAttendance())
    {
      showProgress();
      // Each true setting flag adds one menu label. If the setting request fails, the away options
      // are still requested, so the activity entry can appear without any of the other entries.
      AppManager.getAttendanceSetting(this.user.userID, new AppManager.GetJsonCallback()
      {
        @Override
        public final void onFailure(Exception e)
        {
          AttendanceMainFragment.this.hideProgress();
          AppManager.getAwayOptions(AttendanceMainFragment.this.user.userID, new AppManager.GetJsonCallback()
          {
            @Override
            public final void onFailure(Exception error)
            {
              AttendanceMainFragment.this.hideProgress();
              AttendanceMainFragment.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  AttendanceMainFragment.this.populateList();
                }
              });
            }

            @Override
            public final void onSuccess(JsonElement awayOptions)
            {
              System.out.println(awayOptions);
              AttendanceMainFragment.this.hideProgress();
              if (awayOptions != null)
              {
                JsonObject options = awayOptions.getAsJsonObject();
                // The activity label is added only when the reply has a canView member and it is
                // true.
                if (options.get("canView").getAsBoolean())
                  AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_activity));
              }
              AttendanceMainFragment.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  AttendanceMainFragment.this.populateList();
                }
              });
            }
          });
        }

        @Override
        public final void onSuccess(JsonElement element)
        {
          AttendanceMainFragment.this.hideProgress();
          // A null reply adds no labels but still goes on to request the away options.
          if (element != null)
          {
            JsonObject setting = element.getAsJsonObject();
            // Labels are added in a fixed order: teaching classes, all classes, all groups, user
            // groups, special day, check records. The activity label from the away options is
            // added later, after all of them.
            if (APIHelper.isTrue(setting.get("takeBySchedule")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_teaching_classes));
            if (APIHelper.isTrue(setting.get("takeByClass")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_all_classes));
            if (APIHelper.isTrue(setting.get("takeByGroup")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_all_groups));
            if (APIHelper.isTrue(setting.get("takeByUserGroup")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_all_user_groups));
            if (APIHelper.isTrue(setting.get("takeBySpecialDay")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_all_special_day));
            if (APIHelper.isTrue(setting.get("viewClassAttendanceRecord")))
              AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_check_records));
          }
          AppManager.getAwayOptions(AttendanceMainFragment.this.user.userID, new AppManager.GetJsonCallback()
          {
            @Override
            public final void onFailure(Exception error)
            {
              AttendanceMainFragment.this.hideProgress();
              AttendanceMainFragment.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  AttendanceMainFragment.this.populateList();
                }
              });
            }

            @Override
            public final void onSuccess(JsonElement awayOptions)
            {
              System.out.println(awayOptions);
              AttendanceMainFragment.this.hideProgress();
              if (awayOptions != null)
              {
                JsonObject options = awayOptions.getAsJsonObject();
                if (options.get("canView").getAsBoolean())
                  AttendanceMainFragment.this.items.add(AttendanceMainFragment.this.getString(R.string.attendance_menu_activity));
              }
              AttendanceMainFragment.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  AttendanceMainFragment.this.populateList();
                }
              });
            }
          });
        }
      });
      // Returning here means populateList runs only from the callbacks, after the fetched labels
      // are already in items.
      return;
    }
    populateList();
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Rows are matched to screens by comparing label text, so each string checked here must be the
    // same resource the callbacks added.
    if (this.user.canMarkAttendance())
    {
      String item = this.items.get(position);
      if (item.equals(getString(R.string.attendance_menu_teaching_classes)))
      {
        pushFragment(new AttendancePagerFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_all_classes)))
      {
        pushFragment(new AttendanceClassesFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_all_groups)))
      {
        pushFragment(new AttendanceGroupsFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_all_user_groups)))
      {
        pushFragment(new AttendanceUserGroupsFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_check_records)))
      {
        pushFragment(new AttendanceRecordsFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_activity)))
      {
        pushFragment(new AttendanceActivityFragment());
        return;
      }
      if (item.equals(getString(R.string.attendance_menu_all_special_day)))
      {
        pushFragment(new AttendanceSpecialDayFragment());
        return;
      }
      // Related users are listed after the attendance menu entries.
      AppUser relatedUser = this.relatedUsers.get(position - (this.items.size() - this.relatedUsers.size()));
      Bundle bundle = new Bundle();
      bundle.putInt("studentUserID", relatedUser.userID);
      StudentRecordsFragment recordsFragment = new StudentRecordsFragment();
      recordsFragment.setArguments(bundle);
      pushFragment(recordsFragment);
      return;
    }
    // Without marking rights, items holds only the related users' names, so the position indexes
    // relatedUsers directly.
    AppUser relatedUser = this.relatedUsers.get(position);
    Bundle bundle = new Bundle();
    bundle.putInt("studentUserID", relatedUser.userID);
    StudentRecordsFragment recordsFragment = new StudentRecordsFragment();
    recordsFragment.setArguments(bundle);
    pushFragment(recordsFragment);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.menu_attendance);
  }
}
