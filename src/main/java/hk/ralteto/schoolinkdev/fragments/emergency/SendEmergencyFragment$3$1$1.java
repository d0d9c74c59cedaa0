/*
 * Feeds the location picker from the locations list that SendEmergencyFragment$3 stores on the
 * fragment, reached through parent.parent.fragment; locations() rereads that field on every call,
 * so a newer floor's list replaces the old one without a new delegate.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import java.util.ArrayList;

import hk.ralteto.schoolinkdev.models.emergency.EmergencyLocationType;

/**
 * The locations of the chosen floor.
 */
class SendEmergencyFragment$3$1$1 implements SelectorPickerDelegate {
    public final SendEmergencyFragment$3$1 parent;

    public SendEmergencyFragment$3$1$1(SendEmergencyFragment$3$1 parent) {
        this.parent = parent;
    }

    private ArrayList<EmergencyLocationType> locations() {
        return parent.parent.fragment.locations;
    }

    @Override
    public int getTotalCount() {
        return locations().size();
    }

    @Override
    public Object getItem(int position) {
        return locations().get(position);
    }

    @Override
    public String getText(int position) {
        return locations().get(position).locationName;
    }
}
