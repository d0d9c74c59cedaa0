/*
 * Shows a month calendar with a list of that month's events beneath it. onActivityCreated embeds a
 * Caldroid calendar, attaches the list adapter and fetches /api/getCalendars. The response is
 * grouped into itemsByDate under month id strings. The adapter looks up the list under
 * getCurrentMonthKey each time it is asked, so both a finished fetch and a month change only need
 * notifyDataSetChanged. listView is assigned in onViewCreated, which the fragment lifecycle runs
 * before onActivityCreated sets the adapter on it.
 */
package hk.ralteto.schoolinkdev.fragments.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import cz.msebera.android.httpclient.Header;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.models.CalendarItem;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarMainFragment extends BaseFragment {

    public ListView listView;
    public CaldroidFragment caldroidFragment;
    /**
     * Maps a month key string to a List of CalendarItem. Only the fetch callback fills it, and a
     * month with no entry shows an empty list.
     */
    public HashMap itemsByDate;
    public CalendarMainAdapter adapter = null;

    // Key of the month shown in the calendar, as "year-MM"
    public final String getCurrentMonthKey() {
        // The month is zero-padded, so month 3 gives a key ending in "-03" and months 10 to 12
        // keep their two digits. The list shows events only when this key equals a month "id"
        // string from the response.
        return String.format("%s-", caldroidFragment.getYear()) + String.format("%02d", caldroidFragment.getMonth());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.calendar_title);
        this.itemsByDate = new HashMap();
        this.caldroidFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the +1 turns it into the 1-based month that is
        // passed to the calendar.
        args.putInt("month", calendar.get(Calendar.MONTH) + 1);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        args.putBoolean("squareTextViewCell", false);
        this.caldroidFragment.setArguments(args);
        // the event list follows the month the calendar shows
        this.caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
            }

            @Override
            public void onChangeMonth(int month, int year) {
                // getCount recomputes the month key on every call, so notifying the adapter is
                // enough to switch the list to the new month's events.
                adapter.notifyDataSetChanged();
            }
        });
        // Places the calendar in the R.id.calendar1 container of this fragment's layout. commit
        // schedules the transaction and does not run it at once.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, this.caldroidFragment);
        t.commit();
        this.adapter = new CalendarMainAdapter();
        this.listView.setAdapter(this.adapter);
        APIHttpClient.getJsonObject("/api/getCalendars",
            new JsonHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    try
                    {
                        // Expected shape: EventsByMonths.Month is an array of month objects, each
                        // with an "id" and a "Day" array of objects that hold eventDate and
                        // eventName. A missing key throws JSONException.
                        JSONArray monthSubItems = (JSONArray)((JSONObject)response.get("EventsByMonths")).get("Month");
                        int i = 0;
                        for (int n = monthSubItems.length(); i < n; i++)
                        {
                            JSONObject monthItem = (JSONObject)monthSubItems.get(i);
                            List items = new ArrayList();
                            JSONArray monthItems = (JSONArray)monthItem.get("Day");
                            int j = 0;
                            for (int m = monthItems.length(); j < m; j++)
                            {
                                JSONObject subItem = (JSONObject)monthItems.get(j);
                                CalendarItem item = new CalendarItem();
                                item.calendarDate = subItem.getString("eventDate");
                                item.calendarEvent = subItem.getString("eventName");
                                items.add(item);
                            }
                            
                            // A month id that repeats replaces the earlier list, so the last
                            // occurrence wins.
                            CalendarMainFragment.this.itemsByDate.put(monthItem.getString("id"), items);
                        }
                        // Both views are redrawn once, after every month has been stored.
                        CalendarMainFragment.this.caldroidFragment.refreshView();
                        
                        CalendarMainFragment.this.adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e)
                    {
                        // On a parse error, months stored before the failure stay in the map, but
                        // neither refresh call runs.
                        e.printStackTrace();
                    }
                }
            });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout params of the inflated layout are not applied.
        return inflater.inflate(R.layout.fragment_calendar, null);
    }

    public void onResume() {
    	super.onResume();
        setTitle(R.string.calendar_title);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be set before onActivityCreated, which calls setAdapter on this list.
        this.listView = view.findViewById(android.R.id.list);
    }

    public class CalendarMainAdapter
        extends BaseAdapter
    {
        public int getCount()
        {
            String key = CalendarMainFragment.this.getCurrentMonthKey();
            // A month missing from the response gives a count of 0, so getView is never asked for
            // rows of that month.
            if (CalendarMainFragment.this.itemsByDate.containsKey(key)) {
                return ((List)CalendarMainFragment.this.itemsByDate.get(key)).size();
            }
            return 0;
        }

        public Object getItem(int position)
        {
            // Returns the position rather than the event; getView reads the event straight from
            // itemsByDate.
            return Integer.valueOf(position);
        }

        public long getItemId(int position)
        {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null)
            {
                convertView = CalendarMainFragment.this.getActivity().getLayoutInflater().inflate(R.layout.listitem_calendar, parent, false);

                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(android.R.id.text1);
                holder.dateView = convertView.findViewById(R.id.calendarDate);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            // The list is fetched again under the current key. getCount has already confirmed that
            // this key exists for any position it reports.
            CalendarItem item = (CalendarItem)((List)CalendarMainFragment.this.itemsByDate.get(CalendarMainFragment.this.getCurrentMonthKey())).get(position);
            holder.titleView.setText(item.calendarEvent);
            holder.dateView.setText(item.calendarDate);
            return convertView;
        }
    }

    /**
     * Holds the title and date views of one row, stored as that row's tag.
     */
    public static class ViewHolder
    {

        public TextView titleView;
        public TextView dateView;
    }
}
