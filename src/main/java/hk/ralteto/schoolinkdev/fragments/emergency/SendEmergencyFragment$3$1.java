/*
 * Runnable that rebuilds the location picker row of SendEmergencyFragment, reaching the fragment
 * through its SendEmergencyFragment$3 parent. It relies on section and situationRow having been
 * created when the form was built.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.quemb.qmbform.descriptor.RowDescriptor;

import hk.selnonor.chw.R;

class SendEmergencyFragment$3$1 implements Runnable {
    public final SendEmergencyFragment$3 parent;
    public SendEmergencyFragment$3$1(SendEmergencyFragment$3 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        final SendEmergencyFragment fragment = this.parent.fragment;
        fragment.locationRow = RowDescriptor.newInstance("location", "selectorPickerDialog", fragment.getString(R.string.emergency_classroom), fragment.getFormValue("location"));
        fragment.locationRow.setDataSource(new SendEmergencyFragment$3$1$1(this));
        fragment.situationRow.setRequired(true);
        // Index 1 puts the location row after the floor row and before the situation row, which
        // were added at 0 and 1 when the form was built.
        fragment.section.addRow(fragment.locationRow, 1);
    }
}
