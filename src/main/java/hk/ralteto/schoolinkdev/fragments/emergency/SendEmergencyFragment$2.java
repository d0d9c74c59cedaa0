/*
 * Feeds the situation picker straight from the fragment's situations list, which
 * SendEmergencyFragment$4 fills from the "situations" array of the options reply; the row text is
 * situationName.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

/**
 * The kinds of emergency to pick from.
 */
class SendEmergencyFragment$2 implements SelectorPickerDelegate {
    public final SendEmergencyFragment fragment;

    public SendEmergencyFragment$2(SendEmergencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getTotalCount() {
        return fragment.situations.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.situations.get(position);
    }

    @Override
    public final String getText(int position) {
        return fragment.situations.get(position).situationName;
    }
}
