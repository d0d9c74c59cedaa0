/*
 * Feeds the floor picker from the fragment's floors list, read afresh on each call, so that list
 * must be filled, as SendEmergencyFragment$4 does, before the picker asks; each row shows
 * floorName.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

/**
 * The floors to pick from.
 */
class SendEmergencyFragment$1 implements SelectorPickerDelegate {
    public final SendEmergencyFragment fragment;

    public SendEmergencyFragment$1(SendEmergencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getTotalCount() {
        return fragment.floors.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.floors.get(position);
    }

    @Override
    public final String getText(int position) {
        return fragment.floors.get(position).floorName;
    }
}
