/*
 * Runnable that builds the emergency form for SendEmergencyFragment and binds it to the fragment's
 * list view, reaching the fragment through its SendEmergencyFragment$4 parent. It creates the form
 * descriptor and a single section, then adds a required floor picker and a required situation
 * picker. It then sets up a FormManager that reports row clicks and value changes back to the
 * fragment. The section and situationRow it stores are used later by SendEmergencyFragment$3$1,
 * which runs only after a floor change on the floor row created here.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;

import hk.selnonor.chw.R;

class SendEmergencyFragment$4$1 implements Runnable {
    public final SendEmergencyFragment$4 parent;
    public SendEmergencyFragment$4$1(SendEmergencyFragment$4 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        final SendEmergencyFragment fragment = this.parent.fragment;
        fragment.formDescriptor = FormDescriptor.newInstance();
        fragment.formDescriptor.setCellConfig(fragment.getFormStyles());
        System.out.println("it works");
        fragment.section = SectionDescriptor.newInstance("emergency",
                fragment.getString(R.string.menu_emergency));
        fragment.formDescriptor.addSection(fragment.section);

        fragment.floorRow = RowDescriptor.newInstance("floor", "selectorPickerDialog",
                fragment.getString(R.string.emergency_location),
                fragment.getFormValue("floor"));
        fragment.floorRow.setDataSource(new SendEmergencyFragment$1(fragment));
        fragment.floorRow.setRequired(true);
        // The floor row is added first, so it sits at index 0 and the situation row at index 1.
        fragment.section.addRow(fragment.floorRow);

        fragment.situationRow = RowDescriptor.newInstance("situation", "selectorPickerDialog",
                fragment.getString(R.string.emergency_situation),
                fragment.getFormValue("situation"));
        fragment.situationRow.setDataSource(new SendEmergencyFragment$2(fragment));
        fragment.situationRow.setRequired(true);
        fragment.section.addRow(fragment.situationRow);

        fragment.formManager = new FormManager();
        // The fragment is registered as both listeners, so floor and situation changes reach its
        // onValueChanged.
        fragment.formManager.setup(fragment.formDescriptor, fragment.listView, fragment.getActivity(), false);
        fragment.formManager.setOnFormRowClickListener(fragment);
        fragment.formManager.setOnFormRowValueChangedListener(fragment);
        // Ends the progress indicator that onActivityCreated showed before requesting floors and
        // situations.
        fragment.hideProgress();
    }
}
