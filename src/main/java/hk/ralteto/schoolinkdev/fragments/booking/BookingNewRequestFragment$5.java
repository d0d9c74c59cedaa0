/*
 * Handles the resource-list request that onResourceTypeSelected starts. On success it refills the
 * fragment's shared resources list with an "any" entry first, then passes row creation to a
 * Runnable through runOnUiThread. On failure it only hides progress and shows an error dialog, so
 * the form is left without a resource row.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quemb.qmbform.descriptor.RowDescriptor;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.booking.BookingResourceTypes;
import hk.ralteto.schoolinkdev.models.booking.BookingResources;

class BookingNewRequestFragment$5 implements AppManager.GetJsonCallback {
   public BookingNewRequestFragment$5(BookingNewRequestFragment fragment, BookingResourceTypes resourceType, RowDescriptor resourceTypeRow) {
      this.fragment = fragment;
      this.resourceType = resourceType;
      this.resourceTypeRow = resourceTypeRow;
   }

   /**
    * A failure hides the progress indicator and says the data could not be loaded.
    */
   @Override
   public final void onFailure(Exception exception) {
      this.fragment.hideProgress();
      UIHelpers.showMessageDialog(this.fragment.getActivity(), R.string.error_title, R.string.data_load_error_message, null);
   }

   @Override
   public final void onSuccess(JsonElement element) {
      BookingNewRequestFragment fragment = this.fragment;
      fragment.resources.clear();
      BookingResources resource = new BookingResources();
      // ID -1 marks the entry that stands for any resource of this type. Its label is the type
      // name filled into the booking_any format string.
      resource.resourceID = -1;
      resource.resourceName = String.format(fragment.getString(R.string.booking_any), this.resourceType.getName());
      fragment.resources.add(resource);

      JsonArray array = element.getAsJsonArray();
      for(int i = 0; i < array.size(); ++i) {
         // Gson maps each array element field by field onto BookingResources. Each one is appended
         // after the "any" entry, which therefore stays at index 0.
         resource = new Gson().fromJson(array.get(i), BookingResources.class);
         fragment.resources.add(resource);
      }

      fragment.hideProgress();
      fragment.runOnUiThread(new BookingNewRequestFragment$5$1(this));
   }

   public final BookingNewRequestFragment fragment;
   public final BookingResourceTypes resourceType;
   public final RowDescriptor resourceTypeRow;
}
