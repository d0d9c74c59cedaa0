/*
 * Lists the default user's lessons for one date and opens the attendance-marking page for a tapped
 * lesson. The date comes from the calendarDate argument. onActivityCreated posts the user ID and
 * the date to the lessons endpoint, and the reply's lessons array is kept in the lessons field
 * that both the adapter and the click handler read. Tapping a lesson passes its get object as a
 * JSON string under item, the shape AttendanceMarkingFragment parses for groupID, date and
 * periodTime.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import okhttp3.FormBody;

public class AttendanceTimetableFragment extends BaseListFragment
{
  public String calendarDate;
  /**
   * Null until the request succeeds; the adapter counts null as zero rows.
   */
  public JsonArray lessons;
  public AppUser user;

  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    this.calendarDate = getArguments().getString("calendarDate");
    this.user = AppUser.getDefaultUser();
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("userID", Integer.toString(this.user.userID));
    builder.add("date", this.calendarDate);
    APIHttpClient.post("/api/getLessonsList", builder.build(), new APIHttpClient.ResponseHandler()
    {
      // A failed request leaves the list without an adapter, so no rows are shown.
      @Override
      public void onFailure(Exception e)
      {
      }

      @Override
      public void onSuccess(String response)
      {
        if (response != null)
        {
          // The reply must be a JSON object whose lessons member is an array; any other type fails
          // this cast.
          AttendanceTimetableFragment.this.lessons = (JsonArray) APIHttpClient.parseForJsonObject(response).get("lessons");
          // The adapter is set on the UI thread because this handler is not assumed to run there;
          // a page left before the reply has no activity, and nothing is shown.
          AttendanceTimetableFragment.this.runOnUiThread(new Runnable()
          {
            public void run()
            {
              AttendanceTimetableFragment.this.setListAdapter(new TimetableAdapter());
            }
          });
        }
      }
    });
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_course_timetable, null);
  }

  @Override
  public final void onListItemClick(ListView listView, View view, int position, long id)
  {
    super.onListItemClick(listView, view, position, id);
    // The position indexes lessons directly, because the adapter shows one row per array element
    // in array order.
    JsonElement lesson = this.lessons.get(position).getAsJsonObject().get("get").getAsJsonObject();
    Bundle bundle = new Bundle();
    bundle.putString("item", lesson.toString());
    AttendanceMarkingFragment markingFragment = new AttendanceMarkingFragment();
    markingFragment.setArguments(bundle);
    pushFragment(markingFragment);
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    setTitle(R.string.attendance_menu_teaching_classes);
  }

  public class TimetableAdapter extends BaseAdapter
  {
    @Override
    public final int getCount()
    {
      JsonArray lessons = AttendanceTimetableFragment.this.lessons;
      // Zero rows while no reply has arrived.
      if (lessons == null)
        return 0;
      return lessons.size();
    }

    @Override
    public final Object getItem(int position)
    {
      return AttendanceTimetableFragment.this.lessons.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      // Rows are inflated once and then reused; the holder stored in the row's tag saves the view
      // lookups on reuse.
      if (convertView == null)
      {
        convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_attendance_timetable, parent, false);
        holder = new ViewHolder();
        holder.titleView = convertView.findViewById(android.R.id.text1);
        holder.subtitleView = convertView.findViewById(android.R.id.text2);
        holder.arrow = convertView.findViewById(R.id.arrow);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      // The arrow style is applied on every bind, whether or not the row was reused.
      UIHelpers.setArrowStyle(holder.arrow, getContext());
      JsonObject lesson = ((JsonElement)getItem(position)).getAsJsonObject();
      // Each lesson needs a period object with name, startTime and endTime, plus a name of its
      // own. For example, a period named P1 from 08:30 to 09:10 shows P1 and 08:30 - 09:10 on two
      // title lines.
      JsonObject period = lesson.get("period").getAsJsonObject();
      String periodName = period.get("name").getAsString();
      String startTime = period.get("startTime").getAsString();
      String endTime = period.get("endTime").getAsString();
      holder.titleView.setText(periodName + "\n" + startTime + " - " + endTime);
      holder.subtitleView.setText(lesson.get("name").getAsString());
      return convertView;
    }
  }

  /**
   * Holds the child views of one row, cached in the row's tag.
   */
  public static class ViewHolder
  {
    public ImageView arrow;
    public TextView titleView;
    public TextView subtitleView;
  }
}
