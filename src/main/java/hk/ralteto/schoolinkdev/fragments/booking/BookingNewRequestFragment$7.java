/*
 * Callback for the periods request sent by loadPeriods. It hides progress in both outcomes. An
 * empty array shows a no-period error instead of pickers; any other array is handed to a Runnable
 * that builds the period rows.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

class BookingNewRequestFragment$7 implements AppManager.GetJsonCallback {
   public BookingNewRequestFragment$7(BookingNewRequestFragment fragment) {
      this.fragment = fragment;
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
      fragment.hideProgress();
      JsonArray array = element.getAsJsonArray();
      // With zero periods for the date, no period rows are built, so the form offers no start or
      // end period.
      if(array.size() == 0) {
         UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.booking_error_no_period, null);
      } else {
         fragment.runOnUiThread(new BookingNewRequestFragment$7$1(this, array));
      }

   }

   public final BookingNewRequestFragment fragment;
}
