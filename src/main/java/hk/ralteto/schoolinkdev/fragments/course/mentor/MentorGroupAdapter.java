/*
 * Adapts a list of mentor groups to arrow rows, labelling each with its groupName; every element
 * must be a MentorGroup or the cast in getLabel fails.
 */
package hk.ralteto.schoolinkdev.fragments.course.mentor;

import androidx.fragment.app.FragmentActivity;

import hk.ralteto.schoolinkdev.adapters.ObjectListArrowAdapter;
import hk.ralteto.schoolinkdev.models.course.MentorGroup;

import java.util.ArrayList;

/** Rows of mentor group names. */
class MentorGroupAdapter extends ObjectListArrowAdapter {

    public MentorGroupAdapter(FragmentActivity activity, ArrayList groups) {
        super(activity, groups);
    }

    @Override
    public String getLabel(Object group) {
        return ((MentorGroup) group).groupName;
    }
}
