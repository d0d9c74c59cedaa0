/*
 * Once resources have loaded, this Runnable inserts the required resource picker into the general
 * section. It adds a destination text row when the chosen resource type asks for one. It then
 * replays a previously chosen resource so that the rows depending on it are rebuilt.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.RowDescriptor;

import hk.selnonor.chw.R;

class BookingNewRequestFragment$5$1 implements Runnable {
   public BookingNewRequestFragment$5$1(BookingNewRequestFragment$5 parent) {
      this.parent = parent;
   }

   @Override
   public final void run() {
      BookingNewRequestFragment fragment = this.parent.fragment;
      fragment.resourceRow = RowDescriptor.newInstance("resourceID", "selectorPickerDialog", fragment.getString(R.string.booking_resource), fragment.getFormValue("resourceID"));
      fragment.resourceRow.setRequired(true);
      // Index 1 places the picker straight after the resource-type row, which buildForm adds
      // first. The destination row then goes at index 2, just below it.
      fragment.generalSection.addRow(fragment.resourceRow, 1);
      fragment.resourceRow.setDataSource(new BookingNewRequestFragment$5$1$1(this));
      if(this.parent.resourceType.hasDestinationField()) {
         fragment.destinationRow = RowDescriptor.newInstance("destination", "textInline", fragment.getString(R.string.booking_destination), fragment.getFormValue("destination"));
         fragment.generalSection.addRow(fragment.destinationRow, 2);
      }

      if(fragment.values.containsKey("resourceID")) {
         fragment.onResourceSelected(this.parent.resourceTypeRow, fragment.getFormValue("resourceID"));
      }

   }

   public final BookingNewRequestFragment$5 parent;
}
