/*
 * Lets the user confirm a booking request across several dates. When the activity is created it
 * reads the BookingRequestForm from the arguments, or from saved state on recreation, and fetches
 * the bookable dates with a BookableResourcesFragment$1 callback. BookableResourcesFragment$1$1
 * then builds the form. The confirm action validates the form and, if every required row holds a
 * resource, asks for confirmation and hands over to BookableResourcesFragment$3. The request is
 * written to the instance state, so a recreated fragment fetches the same dates again.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.interfaces.MultiValueListener;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFormFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.BookingManager;
import hk.ralteto.schoolinkdev.models.booking.BookingRequestForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookableResourcesFragment extends BaseFormFragment implements MultiValueListener {
    public BookingRequestForm request;
    public SectionDescriptor datesSection;
    public ArrayList bookableDates;

    /**
     * Registers this fragment as the multi-value listener, so delete buttons on date rows reach
     * onDeleteButtonClicked. Labels are black, and white on disabled rows, which have a red
     * background.
     */
    @Override
    public HashMap getFormStyles() {
        HashMap styles = super.getFormStyles();
        styles.put("FORM_MULTI_VALUE_LISTENER", this);
        styles.put("FORM_COLOR_LABEL", Color.BLACK);
        styles.put("FORM_COLOR_LABEL_DISABLED", Color.WHITE);
        return styles;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state overrides the arguments because it is read second. If neither holds a form,
        // no fetch is made and no form is built.
        if (getArguments().containsKey("form"))
            request = (BookingRequestForm) getArguments().getSerializable("form");
        if (savedInstanceState != null)
            request = (BookingRequestForm) savedInstanceState.getSerializable("form");
        if (request != null) {
            showProgress(false);
            // The list is replaced before each fetch, so dates from an earlier request do not
            // carry over.
            bookableDates = new ArrayList<>();
            BookingManager.getBookableDates(request.toJson(), new BookableResourcesFragment$1(this));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.booking, menu);
        menu.findItem(R.id.actionButton).setTitle(R.string.booking_confirm);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The confirm menu is hidden while the fragment is paused. It shows again on resume if the
        // form offered it, that is, with at least one bookable date.
        setMenuVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This restores the menu hidden in onPause.
        setMenuVisibility(true);

        setTitle(R.string.booking_confirm_booking);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionButton) {
            // Only the first validation error is reported. Its row tag, the date string the row
            // was created with, fills the message.
            List<RowValidationError> list = formDescriptor.getFormValidation(getActivity()).getRowValidationErrors();
            if (list.size() > 0) {
                RowValidationError error = list.get(0);
                FormItemDescriptor itemDescriptor = error.getRowDescriptor();
                UIHelpers.showMessageDialog(getActivity(), getString(R.string.error_title), String.format(getString(R.string.booking_error_select_resource), itemDescriptor.getTag()), null);
            }
            else {
                UIHelpers.showConfirmDialog(getActivity(), R.string.booking_confirm, R.string.booking_confirm_message, new BookableResourcesFragment$3(this));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putSerializable("form", request);
    }

    @Override
    public void onDeleteButtonClicked(RowDescriptor rowDescriptor, Runnable callback) {
        // A row with no value is removed at once. Otherwise the form's callback runs only if the
        // user confirms the delete dialog, whose message names the row's date tag.
        if (rowDescriptor.getValue() == null)
            callback.run();
        else {
            String copy = String.format(getString(R.string.confirm_delete_message_parameter), rowDescriptor.getTag());
            UIHelpers.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_title), copy, callback);
        }
    }
}
