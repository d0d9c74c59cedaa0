/*
 * Shows one month of a student's check-in and check-out times as a three-column table. monthOffset
 * counts months from the current one. The previous and next buttons shift it, relabel the month,
 * show progress and call loadRecords, which asks AppManager for that month's records and passes a
 * CheckInRecordsFragment$1 callback. CheckInRecordsFragment$2 then fills the table one row at a
 * time through addRecordRow. The table and month label are looked up in onViewCreated, so every
 * method that touches them depends on that having run.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseRecordsFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CheckInRecordsFragment extends BaseRecordsFragment implements View.OnClickListener {
    public TableLayout tableLayout;
    public TextView monthText;
    public ArrayList records;
    public String year;

    /**
     * Months relative to the current date: 0 is this month and -1 is last month. It has no bound,
     * and Calendar.add carries across years, so an offset of -2 in January gives November of the
     * previous year.
     */
    public int monthOffset = 0;
    /**
     * Set from userIds when a student is chosen with a valid index; until then it keeps its
     * default of 0.
     */
    public int userId;

    @Override
    public void onStudentSelected(int studentIndex) {
        // An index of -1 keeps the previous userId, but the records are still reloaded for it.
        if (studentIndex != -1)
            userId = (Integer) userIds.get(studentIndex);
        loadRecords();
    }

    /**
     * Builds one TableRow of three centered 16dp text cells in date, check-in, check-out order and
     * appends it to tableLayout at full width. The header row and every record row are made this
     * way.
     */
    public final void addRecordRow(String date, String checkIn, String checkOut) {
        TableRow row = new TableRow(getActivity());
        row.setPadding(10, 10, 10, 10);

        TextView dateText = new TextView(getActivity());
        dateText.setText(date); // First column
        dateText.setGravity(Gravity.CENTER);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView checkInText = new TextView(getActivity());
        checkInText.setText(checkIn); // Second column
        checkInText.setGravity(Gravity.CENTER);
        checkInText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        TextView checkOutText = new TextView(getActivity());
        checkOutText.setText(checkOut); // Third column
        checkOutText.setGravity(Gravity.CENTER);
        checkOutText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

        row.addView(dateText);
        row.addView(checkInText);
        row.addView(checkOutText);

        tableLayout.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The month is worked out again from the current date on each call, so a load always matches
     * the label set by updateMonthLabel for the same offset.
     */
    public final void loadRecords() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthOffset);

        AppManager.getCheckInRecords(userId, c, new CheckInRecordsFragment$1(this));
    }

    /**
     * Labels the month with its short English name followed by the year, and stores the year as a
     * decimal string in the year field.
     */
    public final void updateMonthLabel() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, monthOffset);
        String monthOfYear = String.format("%02d", cal.get(Calendar.MONTH) + 1);
        year = Integer.toString(cal.get(Calendar.YEAR));

        monthText.setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " " + year);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No load starts here; records are requested by onStudentSelected or by the month buttons.
        updateMonthLabel();
        showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_attendance_record);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tableLayout = v.findViewById(R.id.tableLayout);
        Button prevButton = v.findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        Button nextButton = v.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        monthText = v.findViewById(R.id.monthText);
    }

    @Override
    public void onClick(View v) {
        // Both buttons follow the same order: move the offset, relabel, show progress, then
        // request. The table rebuild hides the progress again once it has run.
        if (v.getId() == R.id.prevButton) {
            monthOffset--;
            updateMonthLabel();
            showProgress();
            loadRecords();
        } else if (v.getId() == R.id.nextButton) {
            monthOffset++;
            updateMonthLabel();
            showProgress();
            loadRecords();
        }
    }
}
