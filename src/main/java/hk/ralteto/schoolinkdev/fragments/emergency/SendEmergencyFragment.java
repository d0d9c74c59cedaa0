/*
 * Lets the default user report an emergency by choosing a floor, a location on that floor and a
 * situation, then sending it. onActivityCreated shows progress and requests floors and situations,
 * passing SendEmergencyFragment$4, the parent of the form-building SendEmergencyFragment$4$1. A
 * floor change in onValueChanged drops any location row and requests that floor's locations
 * through SendEmergencyFragment$3, the parent of the row-building SendEmergencyFragment$3$1. The
 * options menu action reads the form values and sends the chosen location and situation IDs
 * through EmergencyManager, and SendEmergencyFragment$5 reports the result.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormRowValueChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFormFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.EmergencyManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.emergency.EmergencyFloorType;
import hk.ralteto.schoolinkdev.models.emergency.EmergencyLocationType;
import hk.ralteto.schoolinkdev.models.emergency.EmergencySituationType;

import java.util.ArrayList;
import java.util.Map;

public class SendEmergencyFragment extends BaseFormFragment implements OnFormRowClickListener, OnFormRowValueChangedListener {
    public ArrayList<EmergencySituationType> situations;
    public ArrayList<EmergencyFloorType> floors;
    public ArrayList<EmergencyLocationType> locations;

    public SectionDescriptor section;
    public RowDescriptor   situationRow;
    public RowDescriptor   floorRow;
    /**
     * Null until a floor's locations arrive, and null again after each floor change removes the
     * row.
     */
    public RowDescriptor   locationRow;

    /**
     * Set in onActivityCreated; its userID is used for every request made here.
     */
    public AppUser currentUser;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        currentUser = AppUser.getDefaultUser();

        showProgress();
        EmergencyManager.getFloorsAndSituations(currentUser.userID, new SendEmergencyFragment$4(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.emergency, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionButton) {
            Map<String, Object> formValues = formDescriptor.getFormValues();
            try {
                // A missing location or situation makes get return null. The call on it then
                // throws, which leads to the dialog below.
                int selectedLocationID = ((EmergencyLocationType) formValues.get("location")).getLocationID();
                int selectedSituationID = ((EmergencySituationType) formValues.get("situation")).getSituationID();
                // The userID is sent as text, built by appending an empty string to it.
                EmergencyManager.sendEmergency(currentUser.userID + "", selectedLocationID, selectedSituationID, new SendEmergencyFragment$5(this));
            } catch (NullPointerException ex) {
                UIHelpers.showMessageDialog(getActivity(), R.string.menu_emergency, R.string.emergency_have_null_block, new SendEmergencyFragment$6());
            }
        }

        // Reached for every item, including after a send attempt, so other menu actions still go
        // through the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFormRowClick(FormItemDescriptor formItemDescriptor) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The emergency menu is shown only while this fragment is resumed: it is enabled in
        // onResume and turned off here.
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_emergency);
        setHasOptionsMenu(true);
    }

    @Override
    public void onValueChanged(RowDescriptor rowDescriptor, Value oldValue, Value newValue) {
        String tag = rowDescriptor.getTag();
        // Location changes are not written to values. Floor and situation changes are, and a null
        // new value removes the tag.
        if (!tag.equals("location")) {
            if (newValue == null) {
                values.remove(tag);
            } else {
                values.put(tag, newValue);
            }
        }
        if (tag.equals("floor")) {
            // The old location row is cleared and removed first, so a location from the previous
            // floor does not stay in the form. Switching floors, for example, removes the row, and
            // SendEmergencyFragment$3$1 later inserts a fresh one at index 1.
            if (locationRow != null) {
                locationRow.setValue(new Value(""));
                section.removeRow(locationRow);
                locationRow = null;
            }
            // A cleared floor has no locations to load.
            EmergencyFloorType selectedFloor = (EmergencyFloorType) formDescriptor.getFormValues().get("floor");
            if (selectedFloor != null) {
                EmergencyManager.getLocations(selectedFloor.getFloorID(), new SendEmergencyFragment$3(this));
            }
        }
    }

}
