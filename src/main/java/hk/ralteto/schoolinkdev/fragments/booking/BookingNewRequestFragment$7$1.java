/*
 * Turns the periods JSON returned for the chosen date into BookingPeriods objects. It then appends
 * required start-period and end-period pickers to the date-and-time section. Both pickers are
 * built from the same list, so they offer the same choices. Nothing is added when the array is
 * empty.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.quemb.qmbform.descriptor.RowDescriptor;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.booking.BookingPeriods;

import java.util.ArrayList;

class BookingNewRequestFragment$7$1 implements Runnable {
   @Override
   public final void run() {
      BookingNewRequestFragment fragment = this.parent.fragment;
      JsonArray array = this.periodArray;
      // The callback posts this Runnable only for a non-empty array. This check still keeps an
      // empty list from producing pickers with no choices.
      if(array.size() > 0) {
         ArrayList periodList = new ArrayList();

         for(int i = 0; i < array.size(); ++i) {
            BookingPeriods period = new Gson().fromJson(array.get(i), BookingPeriods.class);
            periodList.add(period);
         }

         fragment.startPeriodRow = RowDescriptor.newInstance("startPeriodID", "selectorPickerDialog", fragment.getString(R.string.booking_start_period), fragment.getFormValue("startPeriodID"));
         fragment.startPeriodRow.setDataSource(new BookingNewRequestFragment$8(periodList));
         fragment.startPeriodRow.setRequired(true);
         // The start row is appended before the end row. updateScheduleRows calls removeTimeRows
         // before another load, which drops both rows by reference so stale pickers do not pile
         // up.
         fragment.dateTimeSection.addRow(fragment.startPeriodRow);
         fragment.endPeriodRow = RowDescriptor.newInstance("endPeriodID", "selectorPickerDialog", fragment.getString(R.string.booking_end_period), fragment.getFormValue("endPeriodID"));
         fragment.endPeriodRow.setDataSource(new BookingNewRequestFragment$9(periodList));
         fragment.endPeriodRow.setRequired(true);
         fragment.dateTimeSection.addRow(fragment.endPeriodRow);
      }

   }

   public final BookingNewRequestFragment$7 parent;
   public final JsonArray periodArray;

   public BookingNewRequestFragment$7$1(BookingNewRequestFragment$7 parent, JsonArray periodArray) {
      this.parent = parent;
      this.periodArray = periodArray;
   }
}
