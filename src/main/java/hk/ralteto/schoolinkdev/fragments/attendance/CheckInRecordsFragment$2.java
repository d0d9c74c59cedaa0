package hk.ralteto.schoolinkdev.fragments.attendance;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.CheckInRecords;

import java.util.ArrayList;

/**
 * Rebuilds the whole table from fragment.records and then hides the spinner.
 */
class CheckInRecordsFragment$2 implements Runnable {
    public final CheckInRecordsFragment fragment;

    public CheckInRecordsFragment$2(CheckInRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CheckInRecordsFragment recordData = fragment;
        // Old rows are cleared first, so switching months never leaves rows from the previous
        // month.
        recordData.tableLayout.removeAllViews();

        // Add the header row
        recordData.addRecordRow(recordData.getString(R.string.attendance_record_date), recordData.getString(R.string.attendance_go_to_school_time), recordData.getString(R.string.attendance_leave_school_time));

        // Add the attendance data
        ArrayList records = recordData.records;
        // With an empty list, only the header row is shown.
        int size = records.size();
        for (int i = 0; i < size; i++) {
            CheckInRecords record = (CheckInRecords) records.get(i);
            recordData.addRecordRow(record.checkInDate, record.checkInTime, record.checkOutTime);
        }
        recordData.hideProgress();
    }
}
