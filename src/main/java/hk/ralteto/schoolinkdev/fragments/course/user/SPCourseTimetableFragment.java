/*
 * Shows one day's timetable periods for a user, with an attendance mark, course unit and room for
 * each period, plus check-in and check-out times. onActivityCreated reads "calendarDate", builds
 * the time parsers and the two caches, and calls loadTimetable. loadTimetable resolves the
 * calendar to a timetable, a timetable day and its periods, then collects the schedule IDs. If
 * there are any, it sends two independent requests, and each callback fills its cache and attaches
 * a new adapter to redraw. getView reads periods, timetables and both caches at draw time, so rows
 * update as each response lands.
 */
package hk.ralteto.schoolinkdev.fragments.course.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.OnCompleteListener;
import hk.ralteto.schoolinkdev.models.CheckInRecords;
import hk.ralteto.schoolinkdev.models.course.CourseSchedules;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;
import hk.ralteto.schoolinkdev.models.course.TimetableDays;
import hk.ralteto.schoolinkdev.models.course.TimetablePeriods;
import hk.ralteto.schoolinkdev.models.course.Timetables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SPCourseTimetableFragment  extends BaseFragment {
    public View rootView;
    public ListView timetableList;
    /**
     * Null when no calendar entry matches the date; getCount then returns 0.
     */
    public SemesterCalendars semesterCalendar;
    /**
     * Null when either the calendar or the timetable is missing, which also makes getCount return
     * 0.
     */
    public List<TimetablePeriods> periods;
    public TextView timeToSchoolText;
    public TextView timeToLeaveText;
    public LinearLayout viewBar;
    /**
     * Cleared at the start of each load so repeated loads do not send duplicate IDs.
     */
    public ArrayList<Integer> courseScheduleIds;
    public Timetables timetables;
    /**
     * The parser reads period times in "HH:mm:ss" and the formatter shows them as "HH:mm"; e.g.
     * "08:30:00" becomes "08:30".
     */
    public DateTimeFormatter timeParser, timeFormatter;

    /**
     * Keyed "map_" plus courseScheduleID, the same key getView builds per row; entries survive
     * reloads and are overwritten by later responses.
     */
    public HashMap<String, JsonObject> attendanceCache;
    /**
     * Holds at most one entry per date, keyed "key_" plus the calendarDate argument.
     */
    public HashMap<String, CheckInRecords> checkInCache;

    public SPCourseTimetableFragment() {
    }

    /**
     * On first display onActivityCreated has already called loadTimetable, so the day is loaded
     * both there and here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Re-layout listview
        CourseTimetableAdapter adapter = new CourseTimetableAdapter();
        timetableList.setAdapter(adapter);

        // Re-query data
        loadTimetable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_attendance_timetable, null);
        timetableList = rootView.findViewById(android.R.id.list);
        timeToSchoolText = (TextView) rootView.findViewById(R.id.tv_timeToSchoolData);
        timeToLeaveText = (TextView) rootView.findViewById(R.id.tv_timeToLeaveData);
        viewBar = (LinearLayout) rootView.findViewById(R.id.ll_viewbar);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // calendarDate is the "yyyy-MM-dd" string set by the pager.
        semesterCalendar = SemesterCalendars.findCalendar(arguments.getString("calendarDate"));
        timeParser = DateTimeFormat.forPattern("HH:mm:ss").withLocale(Locale.ENGLISH);
        timeFormatter = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.ENGLISH);
        courseScheduleIds = new ArrayList<>();

        // Attendance and check-in records cached by key to match item views in the AdapterView
        attendanceCache = new HashMap<>();
        checkInCache = new HashMap<>();

        timetableList.setClickable(false);

        // Query timetable date
        loadTimetable();
    }

    /**
     * Rebuilds periods and the schedule ID list, redraws, and requests attendance and check-in
     * data only when at least one period has a schedule.
     */
    public void loadTimetable() {
        // Clear all loaded CourseScheduleIds since re-query the timetable date
        courseScheduleIds.clear();

        if (null != semesterCalendar) {
            timetables = Timetables.findTimetables(semesterCalendar.calendarDate);

            if (null != timetables) {
                // The calendar's timetableID and dayID are strings; non-numeric values throw
                // NumberFormatException.
                TimetableDays day = TimetableDays.findTimetableDays(Integer.parseInt(semesterCalendar.timetableID), Integer.parseInt(semesterCalendar.dayID));

                periods = TimetablePeriods.findPeriods(day.dayID);

                for (int i = 0; i < periods.size(); i++) {
                    TimetablePeriods period = periods.get(i);

                    // Only periods with a schedule add an ID; each row looks up its own schedule.
                    CourseSchedules courseSchedule = CourseSchedules.findSchedule(timetables, period, day.dayID);
                    if (null != courseSchedule) {
                        courseScheduleIds.add(courseSchedule.courseScheduleID);
                    }
                }

            } else
                periods = null;

        } else
            periods = null;

        CourseTimetableAdapter adapter = new CourseTimetableAdapter();
        // Rows show the periods with "-" placeholders until the responses arrive.
        timetableList.setAdapter(adapter);  // Relayout the listview with an adapter with empty checked course

        // With no scheduled periods no request is made, so the check-in and check-out times stay
        // "-".
        if (courseScheduleIds.size() > 0) {

            int userID = getArguments().getInt("userID");
            // calendarID is parsed from its string form; the callback keys each schedule's
            // attendance JSON for getView.
            AppManager.getCourseSchedules(userID, courseScheduleIds, Integer.parseInt(semesterCalendar.calendarID), new OnCompleteListener<List<CourseSchedules>>() {
                @Override
                public void onComplete(boolean result, List<CourseSchedules> model, Exception error) {
                    if (result && error == null) {
                        for (CourseSchedules schedule : model) {
                            String cacheKey = "map_" + schedule.courseScheduleID;

                            // Cached into the hashmap
                            attendanceCache.put(cacheKey, schedule.attendance);
                        }

                        // Force re-render
                        CourseTimetableAdapter adapter = new CourseTimetableAdapter();
                        // A new adapter makes the ListView rebuild every row against the updated
                        // cache.
                        timetableList.setAdapter(adapter);
                    }
                }
            });


            // This request runs independently of the schedule request; either may finish first,
            // and each redraws on its own.
            AppManager.getCheckInRecords(userID, semesterCalendar.convert2JavaCalendar(),
                    new OnCompleteListener<CheckInRecords>() {
                @Override
                public void onComplete(boolean result, CheckInRecords model, Exception error) {
                    if (result && null == error) {
                        // The key uses the same calendarDate argument that getView reads back.
                        checkInCache.put("key_" + getArguments().getString("calendarDate"), model);
                        timetableList.setAdapter(new CourseTimetableAdapter());
                    } else {
                        // Only this request reports failures in a dialog; a failed attendance
                        // request leaves its rows blank with no message.
                        if(null != error)
                            showDialog("", error.getMessage());
                        else
                            showDialog("", getString(R.string.data_proccess_error));
                    }
                }
            });

        }


    }

    public class CourseTimetableAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows when the calendar or the periods are missing, so getItem is never asked
            // for a null periods list.
            if (null == semesterCalendar)
                return 0;
            else if (null != periods)
                return periods.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return periods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater mInflater = getActivity().getLayoutInflater();
                convertView = mInflater.inflate(R.layout.listitem_course_attendance_timeable, parent, false);
                holder = new ViewHolder();
                holder.periodText = (TextView) convertView.findViewById(android.R.id.text1);
                holder.courseText = (TextView) convertView.findViewById(android.R.id.text2);
                holder.attendanceMark = (ImageView) convertView.findViewById(R.id.attendance_mark);
                holder.roomNameText = convertView.findViewById(R.id.roomName);


                // The header bar is shown as soon as any row is inflated.
                viewBar.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TimetablePeriods period = ((TimetablePeriods) getItem(position));
            // The schedule is looked up again per row; a period with no schedule uses the key
            // "map_0".
            CourseSchedules schedule = CourseSchedules.findSchedule(timetables, period, period.dayID);
            String refKey = "map_" + (schedule == null ? 0 : schedule.courseScheduleID);

            // Joda's parseDateTime throws IllegalArgumentException if a time is not in "HH:mm:ss"
            // form.
            AbstractInstant startTime = timeParser.parseDateTime(period.startTime);
            AbstractInstant endTime = timeParser.parseDateTime(period.endTime);

            holder.periodText.setText(period.periodName + "\n" + startTime.toString(timeFormatter) + " - " + endTime.toString(timeFormatter));

            // Only "normal" periods show a mark, course and room; every other type is greyed out
            // with blanks, and a null periodType throws here.
            if (period.periodType.equals("normal")) {
                holder.attendanceMark.setVisibility(View.VISIBLE);
                viewBar.setVisibility(View.VISIBLE);
                holder.periodText.setTextColor(Color.BLACK);
                if (attendanceCache.containsKey(refKey)) {
                    JsonObject jObj = attendanceCache.get(refKey);
                    // Set status mark according to attendance status
                   if(jObj.has("attendance") && jObj.get("attendance").getAsInt() == 0) {
                       holder.attendanceMark.setImageResource(R.drawable.tick_blue);
                   } else if (jObj.has("attendance") && jObj.get("attendance").getAsInt() == 1) {
                       holder.attendanceMark.setImageResource(R.drawable.tick_green);
                   } else if (jObj.has("attendance") && jObj.get("attendance").getAsInt() == 2) {
                       holder.attendanceMark.setImageResource(R.drawable.tick_yellow);
                   } else if (jObj.has("attendance") && jObj.get("attendance").getAsInt() == 3) {
                       holder.attendanceMark.setImageResource(R.drawable.tick_red);
                   } else {
                       holder.attendanceMark.setImageResource(R.drawable.no_record);
                   }


                    // Gson's get returns null for an absent member, so a response without
                    // courseUnit or room throws on the chained call.
                    String courseUnitCode = jObj.get("courseUnit").getAsJsonObject().get("courseUnitCode").getAsString();
                    String courseUnitName = jObj.get("courseUnit").getAsJsonObject().get("courseUnitName").getAsString();
                    String roomName = jObj.get("room").getAsJsonObject().get("roomName").getAsString();
                    holder.courseText.setText(courseUnitCode + " - " + courseUnitName);
                    holder.roomNameText.setText(roomName);
                } else {
                    holder.courseText.setText("-");
                    holder.roomNameText.setText("");
                }

                String calendarKey = "key_" + getArguments().getString("calendarDate");
                // Every normal row writes the same check-in and check-out values into the shared
                // header views.
                if (checkInCache.containsKey(calendarKey)) {
                    CheckInRecords checkInRecords = checkInCache.get(calendarKey);
                    // A null time shows "-"; otherwise "HH:mm:ss" shows as "HH:mm".
                    String checkInTime = checkInRecords.checkInTime == null ? "-" : checkInRecords.checkInTime.substring(0, checkInRecords.checkInTime.length() - 3);
                    timeToSchoolText.setText(checkInTime);

                    // As with check-in, the last three characters are cut, e.g. "17:05:30" shows
                    // "17:05"; a string shorter than three characters makes substring throw.
                    String checkOutTime = checkInRecords.checkOutTime == null ? "-" : checkInRecords.checkOutTime.substring(0, checkInRecords.checkOutTime.length() - 3);
                    timeToLeaveText.setText(checkOutTime);
                }else{
                    timeToSchoolText.setText("-");
                    timeToLeaveText.setText("-");
                }


            } else {
                holder.periodText.setTextColor(Color.GRAY);
                holder.courseText.setText("");
                holder.roomNameText.setText("");
                // Resource ID 0 clears the mark so a recycled row does not keep an earlier
                // period's tick.
                holder.attendanceMark.setImageResource(0);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView periodText;
        public TextView courseText;
        public TextView roomNameText;
        public ImageView attendanceMark;
    }
}
