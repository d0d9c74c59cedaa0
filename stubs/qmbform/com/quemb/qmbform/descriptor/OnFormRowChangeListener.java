// Stand-in for QMBForm's OnFormRowChangeListener (the app's fork): told when rows are added, removed or given a value.
package com.quemb.qmbform.descriptor;

public interface OnFormRowChangeListener {

    void onRowAdded(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor);

    void onRowRemoved(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor);

    void onRowChanged(RowDescriptor rowDescriptor, SectionDescriptor sectionDescriptor);
}
