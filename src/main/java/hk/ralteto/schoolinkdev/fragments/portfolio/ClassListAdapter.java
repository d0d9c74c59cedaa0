/*
 * Shows each Classes object of the list by its className, with the row look of
 * ObjectListArrowAdapter.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import androidx.fragment.app.FragmentActivity;

import hk.ralteto.schoolinkdev.adapters.ObjectListArrowAdapter;
import hk.ralteto.schoolinkdev.models.account.Classes;

import java.util.ArrayList;

/** Rows of class names. */
class ClassListAdapter extends ObjectListArrowAdapter {

    public ClassListAdapter(FragmentActivity activity, ArrayList classes) {
        super(activity, classes);
    }

    @Override
    public String getLabel(Object object) {
        // Every item must be a Classes, or the cast throws.
        return ((Classes) object).className;
    }
}
