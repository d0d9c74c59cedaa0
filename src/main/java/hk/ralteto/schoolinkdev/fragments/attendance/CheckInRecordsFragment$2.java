/*
 * Rebuilds the owning fragment's check-in table from its records list. It clears the table, adds a
 * header row of three localized column titles, adds one date, check-in and check-out row per
 * record, then hides the progress indicator.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.CheckInRecords;

import java.util.ArrayList;

class CheckInRecordsFragment$2 implements Runnable {
    public final CheckInRecordsFragment fragment;

    public CheckInRecordsFragment$2(CheckInRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Clearing first keeps rows from an earlier month from piling up under the new ones.
        fragment.tableLayout.removeAllViews();

        // Add the header row
        fragment.addRecordRow(fragment.getString(R.string.attendance_record_date), fragment.getString(R.string.attendance_go_to_school_time), fragment.getString(R.string.attendance_leave_school_time));

        // Add the attendance data
        ArrayList records = fragment.records;
        int size = records.size();
        for (int i = 0; i < size; i++) {
            CheckInRecords record = (CheckInRecords) records.get(i);
            fragment.addRecordRow(record.checkInDate, record.checkInTime, record.checkOutTime);
        }
        fragment.hideProgress();
    }
}
